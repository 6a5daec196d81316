/*
 * Drops every setPressed call, so touches and parent propagation leave this layout's pressed state
 * unchanged.
 */
package com.melnotec.utils.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UnpressableLinearLayout extends LinearLayout {

	public UnpressableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    public void setPressed(boolean pressed) {
    }
}
