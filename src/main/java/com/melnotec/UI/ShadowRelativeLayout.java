/*
 * A LinearLayout that paints a 5 dp gradient shadow, from translucent black to transparent, across
 * the top of its content after drawing its children, so the shadow overlays them.
 */
package com.melnotec.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.util.LiquidApplication;

public class ShadowRelativeLayout extends LinearLayout {
    private final Paint shadowPaint = new Paint();
    float shadowHeight;

    public ShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShadow();
    }

    private void initShadow() {

        // One dp in pixels, so the band is 5 dp tall; at density 2 it spans 10 px.
        shadowHeight = LiquidApplication.density;

        Shader shadowGradient = new LinearGradient(
                0, 0, 0, 5*shadowHeight, 0x88000000, 0x00000000,
                Shader.TileMode.CLAMP );

        shadowPaint.setDither(true);
        shadowPaint.setShader(shadowGradient);

    }

    /** Draws the shadow gradient along the top edge. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the shadow rectangle covers their top edge.
        super.dispatchDraw(canvas);

        canvas.drawRect(
                0, 0,
                getWidth(), 5*shadowHeight, shadowPaint);
    }
}
