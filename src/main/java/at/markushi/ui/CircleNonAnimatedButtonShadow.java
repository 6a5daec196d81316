/*
 * Draws a round button: a translucent halo ring, a filled face with a drop shadow, a white border
 * and an optional centered text in a font loaded from assets. init reads colors, sizes, text and
 * font from XML and builds the paints and two animators. onSizeChanged fixes the geometry that
 * onDraw and the animators use. Each setPressed call runs progressAnimator, which shrinks the halo
 * offset from ringWidth to 0. When it ends, it flips direction and starts layerAnimator, which
 * sweeps its value from one side of the face to the other.
 */
package at.markushi.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.Keep;

import androidx.collection.LruCache;

import com.melnotec.R;

public class CircleNonAnimatedButtonShadow extends View {
   /**
    * Shared by all instances and keyed by font name, so each asset font is loaded once while at
    * most 12 stay cached.
    */
   private static final LruCache<String, Typeface> FONT_CACHE = new LruCache<>(12);
   private float animationLayerProgress;
   private float animationProgress;
   private Paint borderPaint;
   private int centerX;
   private int centerY;
   private int colorValue;
   private float density;
   private Paint fillPaint;
   /**
    * Toggled at the end of every progress animation to choose which way the layer sweep runs.
    */
   private boolean flipped;
   private int innerRadius;
   private final Paint innerShadowPaint;
   private ObjectAnimator layerAnimator;
   private int outerRadius;
   private boolean outlined;
   private Paint ringPaint;
   private int ringWidth;
   private boolean shadowEnabled;
   private Paint shadowPaint;
   private boolean pressed;
   private int pressedColor;
   private ObjectAnimator progressAnimator;
   private String text;
   private TextPaint textPaint;
   private float textSize;

   public CircleNonAnimatedButtonShadow(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.pressed = false;
      this.flipped = false;
      this.colorValue = Color.BLACK;
      this.shadowEnabled = false;
      this.outlined = false;
      this.textSize = 3.0F;
      this.text = "R";
      this.innerShadowPaint = new Paint();
      this.init(context, attrs);
   }

   private int brighten(int color, int amount) {
      // Adds the same amount to each color channel and caps it at 255, keeping alpha: (255, 250,
      // 100, 20) plus 10 becomes (255, 255, 110, 30).
      return Color.argb(Math.min(255, Color.alpha(color)), Math.min(255, Color.red(color) + amount), Math.min(255, Color.green(color) + amount), Math.min(255, Color.blue(color) + amount));
   }

   private void init(Context context, AttributeSet attrs) {
      try {
         // A software layer lets the shadow layer set on innerShadowPaint render; a VerifyError
         // here is ignored and setup continues.
         this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      } catch (VerifyError ignored) {
      }

      this.setFocusable(true);
      this.setClickable(true);
      this.density = this.getResources().getDisplayMetrics().density;
      this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.fillPaint.setStyle(Paint.Style.FILL);
      this.shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.shadowPaint.setStyle(Paint.Style.STROKE);
      this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.borderPaint.setStyle(Paint.Style.STROKE);
      this.borderPaint.setColor(Color.WHITE);
      this.borderPaint.setStrokeWidth(this.density);
      this.ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      // The dip value is density * 1, so the result is density squared in pixels, e.g. 4 px at
      // density 2, unless XML strokeWidth overrides it.
      this.ringWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.density * 1.0F, this.getResources().getDisplayMetrics());
      int color = Color.BLACK;
      int ringColor = Color.BLACK;
      if (attrs != null) {
         TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
         color = array.getColor(R.styleable.CircleButton_color, Color.BLACK);
         ringColor = array.getColor(R.styleable.CircleButton_ringColor, Color.BLACK);
         this.shadowEnabled = array.getBoolean(R.styleable.CircleButton_shadowEnabled, this.shadowEnabled);
         this.outlined = array.getBoolean(R.styleable.CircleButton_outlined, this.outlined);
         this.ringWidth = (int)array.getDimension(R.styleable.CircleButton_strokeWidth, this.ringWidth);
         // Text color falls back to the fill color when no textColor attribute is given.
         int textColor = array.getColor(R.styleable.CircleButton_textColor, color);
         this.textSize = array.getDimension(R.styleable.CircleButton_textSize, this.textSize * this.density);
         if (array.hasValue(R.styleable.CircleButton_text)) {
            this.text = array.getString(R.styleable.CircleButton_text);
         }

         try {
            String font = array.getString(R.styleable.CircleButton_font);
            // textPaint is created only when a font name is given outside edit mode; otherwise it
            // stays null and onDraw draws no text.
            if (!this.isInEditMode() && !TextUtils.isEmpty(font) && font != null) {
               LruCache<String, Typeface> cache = FONT_CACHE;
               Typeface typeface = cache.get(font);
               if (typeface == null) {
                  String tag = this.getClass().getName();
                  StringBuilder message = new StringBuilder();
                  message.append("creating from assets ");
                  message.append(String.format("fonts/%s.ttf", font));
                  Log.i(tag, message.toString());
                  // On a cache miss the typeface is read from assets at fonts/<name>.ttf; any
                  // exception is printed and the button is built without text, and the attribute
                  // array is recycled either way.
                  typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", font));
                  cache.put(font, typeface);
               }

               this.textPaint = new TextPaint();
               this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
               this.textPaint.setTypeface(typeface);
               this.textPaint.setTextAlign(Paint.Align.CENTER);
               this.textPaint.setLinearText(true);
               this.textPaint.setColor(textColor);
               this.textPaint.setTextSize(this.textSize);
            }
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            array.recycle();
         }
      }

      // Outlined buttons draw the ring as a hairline of one density unit; otherwise it is a filled
      // disc.
      if (this.outlined) {
         this.ringPaint.setStyle(Paint.Style.STROKE);
         this.ringPaint.setStrokeWidth(this.density);
      } else {
         this.ringPaint.setStyle(Paint.Style.FILL);
      }

      this.setColors(color, ringColor);
      this.shadowPaint.setStrokeWidth(this.ringWidth);
      int duration = this.getResources().getInteger(17694720);
      // Property names resolve by reflection to setAnimationProgress and
      // setAnimationlayerProgress, which is why those setters are kept.
      this.progressAnimator = ObjectAnimator.ofFloat(this, "animationProgress", new float[]{0.0F, 0.0F});
      this.progressAnimator.setDuration(duration);
      // centerY and outerRadius are still 0 here, but these values are replaced in onAnimationEnd
      // before this animator is ever started.
      this.layerAnimator = ObjectAnimator.ofFloat(this, "animationlayerProgress", new float[]{this.centerY - (this.outerRadius - this.ringWidth + this.density), 0.0F});
      // The layer sweep lasts twice as long as the halo animation.
      this.layerAnimator.setDuration(duration * 2L);
      this.layerAnimator.setInterpolator(new AccelerateInterpolator(0.05F));
   }

   private void startAnimation() {
      // Runs the halo offset from ringWidth back to 0, so the halo shrinks from its widest back to
      // innerRadius.
      this.progressAnimator.setFloatValues(new float[]{this.ringWidth, 0.0F});
      // Clearing first keeps a single listener, so repeated presses never chain several end
      // handlers.
      this.progressAnimator.removeAllListeners();
      this.progressAnimator.addListener(new Animator.AnimatorListener() {
         public void onAnimationCancel(final Animator animator) {
         }

         public void onAnimationEnd(final Animator animator) {
            final CircleNonAnimatedButtonShadow shadow = CircleNonAnimatedButtonShadow.this;
            shadow.flipped = !shadow.flipped;
            CircleNonAnimatedButtonShadow.this.layerAnimator.removeAllListeners();
            // Move the layer across the circle, alternating direction on every press
            if (CircleNonAnimatedButtonShadow.this.flipped) {
               // Sweeps between the points one face radius above and below the center; e.g.
               // centerY 50, outerRadius 50, ringWidth 4, density 2 give 98 to 2 when flipped and
               // 2 to 98 otherwise.
               shadow.layerAnimator.setFloatValues(new float[] { shadow.centerY + (shadow.outerRadius - shadow.ringWidth + shadow.density), shadow.centerY - (shadow.outerRadius - shadow.ringWidth + shadow.density) });
            } else {
               shadow.layerAnimator.setFloatValues(new float[] { shadow.centerY - (shadow.outerRadius - shadow.ringWidth + shadow.density), shadow.centerY + (shadow.outerRadius - shadow.ringWidth + shadow.density) });
            }

            CircleNonAnimatedButtonShadow.this.layerAnimator.start();
            CircleNonAnimatedButtonShadow.this.progressAnimator.removeAllListeners();
         }

         public void onAnimationRepeat(final Animator animator) {
         }

         public void onAnimationStart(final Animator animator) {
         }
      });
      this.progressAnimator.start();
   }

   public float getAnimationProgress() {
      return this.animationProgress;
   }

   public float getAnimationlayerProgress() {
      return this.animationLayerProgress;
   }

   public void setColors(final int colorValue, final int color) {
      this.colorValue = colorValue;
      // The pressed color is the fill color brightened by 10 on each channel.
      this.pressedColor = this.brighten(colorValue, 10);
      this.fillPaint.setColor(this.colorValue);
      this.shadowPaint.setColor(1728053247);
      this.borderPaint.setColor(Color.WHITE);
      this.borderPaint.setStyle(Paint.Style.STROKE);
      this.ringPaint.setColor(color);
      // Lowers the halo alpha to 75 after the color set above.
      this.shadowPaint.setAlpha(75);
      this.invalidate();
   }

   protected void onDraw(final Canvas canvas) {
      // Drawn in order: halo ring behind, then the face with its drop shadow 10 px down, the white
      // border, and the text on top.
      this.innerShadowPaint.setColor(this.colorValue);
      this.innerShadowPaint.setAlpha(255);
      this.innerShadowPaint.setShadowLayer(8.0f, 0.0f, 10.0f, 788529152);
      canvas.drawCircle(this.centerX, this.centerY, this.innerRadius + this.animationProgress, this.shadowPaint);
      // The face radius is outerRadius - ringWidth + 1.1 * density, e.g. 50 - 4 + 2.2 = 48.2 at
      // density 2.
      canvas.drawCircle(this.centerX, this.centerY, this.outerRadius - this.ringWidth + this.density * 1.1f, this.innerShadowPaint);
      canvas.drawCircle(this.centerX, this.centerY, this.outerRadius - this.ringWidth + this.density * 1.1f, this.borderPaint);
      if (this.textPaint != null) {
         // ascent is negative, so this centers the glyphs vertically: ascent -30 and descent 8 put
         // the baseline at centerY + 11.
         canvas.drawText(this.text, this.centerX, (int)(this.centerY - (this.textPaint.descent() + this.textPaint.ascent()) / 2.0f), this.textPaint);
      }
      super.onDraw(canvas);
   }

   protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      this.centerX = width / 2;
      this.centerY = height / 2;
      this.outerRadius = Math.min(width, height) / 2;
      // The halo starts one and a half ring widths inside the edge: outerRadius 50 and ringWidth 4
      // give 50 - 4 - 2 = 44.
      this.innerRadius = this.outerRadius - this.ringWidth - this.ringWidth / 2;
      this.animationLayerProgress = this.centerY + (this.outerRadius - this.ringWidth + this.density * 1.0f);
   }

   @Keep
   public void setAnimationProgress(final float progress) {
      this.animationProgress = progress;
      this.invalidate();
   }

   @Keep
   public void setAnimationlayerProgress(final float progress) {
      this.animationLayerProgress = progress;
      this.invalidate();
   }

   public void setPressed(final boolean pressed) {
      super.setPressed(pressed);
      // Flips on every call, independent of the pressed argument.
      this.pressed ^= true;
      // Guards calls that arrive before init has created the paint.
      if (this.fillPaint != null) {
         this.fillPaint.setColor(pressed ? this.pressedColor : this.colorValue);
      }
      // Both press and release call this, so each one restarts the halo animation and the
      // following layer sweep.
      this.startAnimation();
   }
}
