/*
 * A ViewPager that can be locked against touch. While setLock(true) is in effect, both touch
 * handlers skip ViewPager entirely and report the event as unhandled, so swipes do not page. Any
 * exception thrown inside ViewPager's touch handling is caught and also reported as unhandled.
 */
package com.melnotec.utils.layouts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

  /**
   * Set by setLock. It starts false, so a new pager swipes normally.
   */
  private boolean _locked = false;

  public MyViewPager(Context context, AttributeSet set) {
    super(context, set);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    boolean x = false;
    try {
      if (!_locked) {
        if (super.onInterceptTouchEvent(event)) {
          x = true;
        }
      }
    } catch (Exception ignored) {

    }
    return x;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean x = false;
    try {
      if (!_locked) {
        if (super.onTouchEvent(event)) {
          x = true;
        }
      }
    } catch (Exception ignored) {

    }
    return x;
  }

  public void setLock(boolean locked) {
    _locked = locked;
  }
}
