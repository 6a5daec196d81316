/*
 * Draws a checkbox as a circle outline in one color, with a smaller filled disc inside it when
 * checked. The constructor reads the color and stroke width from XML attributes. onSizeChanged
 * derives the center and radius, and onDraw uses them on every redraw.
 */
package at.markushi.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

import com.melnotec.R;

public class CircleAnimatedCheckBox extends CheckBox {
   private Paint fillPaint;
   private int strokeWidth;
   private int centerX;
   private int centerY;
   private int radius;
   private Paint strokePaint;

   public CircleAnimatedCheckBox(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.init(context, attrs);
   }

   private void init(Context context, AttributeSet attrs) {
      this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.fillPaint.setStyle(Paint.Style.FILL);
      this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.strokePaint.setStyle(Paint.Style.STROKE);
      // Default stroke of 4dp converted to pixels, e.g. 8 px at density 2; an XML strokeWidth
      // attribute replaces it.
      this.strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, this.getResources().getDisplayMetrics());
      int color = Color.BLACK;
      if (attrs != null) {
         TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
         color = array.getColor(R.styleable.CircleButton_color, Color.BLACK);
         this.strokeWidth = (int)array.getDimension(R.styleable.CircleButton_strokeWidth, this.strokeWidth);
         array.recycle();
      }

      this.setColor(color);
      this.strokePaint.setStrokeWidth(this.strokeWidth);
   }

   protected void onDraw(Canvas canvas) {
      canvas.drawCircle(this.centerX, this.centerY, this.radius - 3, this.strokePaint);
      if (this.isChecked()) {
         // The disc sits inside the ring with a gap of four stroke widths: radius 34 and stroke 4
         // give 34 - 16 - 3 = 15.
         canvas.drawCircle(this.centerX, this.centerY, this.radius - this.strokeWidth * 4 - 3, this.fillPaint);
      }

   }

   protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      this.centerX = width / 2;
      this.centerY = height / 2;
      // Leaves room for the stroke plus a 2 px margin: a 100x80 view with a 4 px stroke gives 40 -
      // 2 - 4 = 34.
      this.radius = Math.min(width, height) / 2 - 2 - this.strokeWidth;
   }

   public void setChecked(boolean checked) {
      super.setChecked(checked);
   }

   public void setColor(int color) {
      this.fillPaint.setColor(color);
      this.strokePaint.setColor(color);
   }
}
