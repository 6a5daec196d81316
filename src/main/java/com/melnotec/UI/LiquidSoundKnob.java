/*
 * Draws a circular knob whose value runs from 0 to 100 across a configurable sweep, with numbered
 * major ticks, minor ticks lit up to the current value, a glowing active arc, a thumb drawable and
 * an indicator line. The constructor reads styled attributes once, then builds the paints and
 * per-tick cosine and sine tables. onMeasure then derives the radius, arc bounds and thumb bounds
 * from the width, so drawing and touch handling both depend on it having run. Touches inside a
 * ring around the centre become an angle and then a value, which updateProgress stores before
 * redrawing and notifying the listener.
 */
package com.melnotec.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.AttrIds;

/**
 * LiquidSoundKnob - A circular knob control
 * 
 * Features:
 * - Gradient thumb drawable
 * - Scale ticks with numbers, an active arc and an indicator line
 * - Precomputed trigonometric tables for ticks
 */
public class LiquidSoundKnob extends View {

  /**
   * Callbacks for value changes and for the start and end of a touch drag; onProgressChanged gets
   * fromUser true for touches and false for setProgress.
   */
  public interface ProgressListener {
    void onProgressChanged(LiquidSoundKnob seekArc, int progress, boolean fromUser);
    void onStartTrackingTouch(LiquidSoundKnob seekArc);
    void onStopTrackingTouch(LiquidSoundKnob seekArc);
  }

  // ============================================================================
  // STATE
  // ============================================================================
  private int progress = -1;
  /**
   * Both are set to half the measured width in onMeasure; the view is square, so this point is the
   * centre used for touch distances and angles.
   */
  private int centerX, centerY;
  /**
   * Inner bound of the touch ring, derived from radius by setTouchInSide.
   */
  private float touchRadius;
  
  // ============================================================================
  // CONFIGURATION - RING
  // ============================================================================
  private float arcStrokeWidth = 1.5f;
  /**
   * Degrees added to startAngle to place progress 0; with the defaults 40 and 180, progress 0 lies
   * at canvas angle 130 degrees, lower left.
   */
  private int startOffset = 40;
  private int sweepAngle = 280;             // Arc sweep (0-360)
  private int startAngle = 180;
  /**
   * When true the touch ring reaches in to a quarter of the radius, otherwise it starts at the
   * radius itself.
   */
  private boolean touchInside = true;
  /**
   * False mirrors the drawing horizontally in onDraw and negates the touch x offset in touchAngle,
   * so both stay in step.
   */
  private boolean clockwise = true;
  
  // Radius calculated from the measured width
  private int radius = 0;
  /**
   * Degrees of sweep covered by the current value, kept in step by updateProgress; e.g. 50 with a
   * 280 degree sweep gives 140.
   */
  private float progressAngle = 0;
  /**
   * Square holding the arc, set in onMeasure; its centre is the origin for ticks, thumb angle,
   * indicator and label.
   */
  private final RectF arcBounds = new RectF();
  
  // ============================================================================
  // CONFIGURATION - COLORS AND PAINTS
  // ============================================================================
  private Paint arcPaint;                // Active arc and indicator
  private Paint tickPaint;
  private Paint numberPaint;
  private Paint labelPaint;
  private String label;
  
  // Colors themes
  private int inactiveColor = 0xFF989898;  // Inactive (grey)
  private int activeColor = 0xFFFF0000;     // Active (red)
  private float numberTextSize = 8f;
  private float labelTextSize = 8f;

  
  // ============================================================================
  // CONFIGURATION - THUMB
  // ============================================================================
  private PillShadowDrawable thumb;
  private float touchMargin = 20f;
  
  // ============================================================================
  // PAINTS
  // ============================================================================
  private float glowRadius = 1.25f;
  private float tickStrokeWidth = 1.5f;
  private float minorTickStrokeWidth = 0.5f;
  private float activeStrokeWidth = 1.5f;   // Active arc stroke width
  private float indicatorStrokeWidth = 1.5f;
  
  // ============================================================================
  // STATE
  // ============================================================================
  private boolean pressed = false;

  /**
   * 1 normally, 2 while a touch is held on the ring; multiplies the arc and indicator stroke
   * widths in onDraw.
   */
  private int strokeScale = 1;

  
  // ============================================================================
  // LABEL CACHING
  // ============================================================================
  private float labelOffsetX;
  /**
   * Negative half-widths that centre the tick numbers: "0" uses its own width, every other number
   * the width of "10".
   */
  private float zeroLabelOffset;
  private float tenLabelOffset;
  
  // ============================================================================
  // TRIGONOMETRIC TABLES
  // ============================================================================
  private float[] cosTable;
  /**
   * Cosine and sine of each of the 11 major tick angles, indexed by tick number 0 to 10 and filled
   * once at the end of initFromAttributes.
   */
  private float[] sinTable;

  private ProgressListener listener;
  
  // ============================================================================
  // CONSTRUCTOR
  // ============================================================================
  public LiquidSoundKnob(Context context, AttributeSet attrs) {
    super(context, attrs);
    initFromAttributes(context, attrs);
  }
  
  // ============================================================================
  // UTILITY METHODS
  // ============================================================================
  private float degreesPerUnit() {
    // Returns value units per degree: with the default 280 degree sweep it is about 0.357, so 140
    // degrees maps to 50.
    return 100.0F / sweepAngle;
  }
  
  /**
   * Rounds the angle to a value and returns -1 for anything outside 0 to 100, which updateProgress
   * ignores; e.g. -40 degrees gives -14, hence -1.
   */
  private int angleToProgress(double angle) {
    int progress = (int) Math.round(degreesPerUnit() * angle);
    if (progress < 0) {
      return -1;
    } else {
      return progress > 100 ? -1 : progress;
    }
  }
  
  /**
   * Converts a touch point into degrees past the progress-0 position: atan2 gives the canvas
   * angle, then 90 is added, startAngle subtracted, the result wrapped into 0 to 360 and
   * startOffset subtracted. With defaults, a touch straight above the centre is -90 degrees,
   * giving -180, then 180 after wrapping, then 140, which is value 50.
   */
  private double touchAngle(float x, float y) {
    float clockwiseX = clockwise ? x - centerX : -(x - centerX);
    double touchAngle = Math.toDegrees(Math.atan2(y - centerY, clockwiseX) + 1.5707963267948966 - Math.toRadians(startAngle));
    if (touchAngle < 0.0D) {
      touchAngle += 360.0F;
    }
    // Subtracted after wrapping, so results range from -startOffset to just under 360 minus
    // startOffset, and the gap before progress 0 comes out negative.
    touchAngle -= startOffset;
    return touchAngle;
  }
  
  // ============================================================================
  // INITIALIZATION
  // ============================================================================
  private void initFromAttributes(Context context, AttributeSet attrs) {
    // Density scales the dp defaults below into pixels.
    float density = getResources().getDisplayMetrics().density;
    try {
      // A software layer keeps the BlurMaskFilter glow set on the arc paint drawn where the
      // hardware pipeline ignores mask filters; a VerifyError from this call is swallowed.
      setLayerType(View.LAYER_TYPE_SOFTWARE, arcPaint);
    } catch (VerifyError ignored) {}
    TypedArray a;

    // Try to read XML attributes - these may not exist in the XML
    // We'll validate and use defaults if needed
    a = context.obtainStyledAttributes(attrs, AttrIds.sliderAttrs);

      // ================================================================
      // Core knob configuration (defaults ALWAYS preserved if missing)
      // ================================================================
      inactiveColor = a.getColor(
        22,
        inactiveColor
      );

      // The integer arguments are indices into AttrIds.sliderAttrs; each getter falls back to the
      // current field value when the attribute is absent.
      activeColor = a.getColor(
        14,
        activeColor
      );

      // Dimension defaults are dp values times density, truncated to whole pixels, and the getter
      // returns whole pixels too; e.g. 1.5 dp at density 2 gives 3.
      arcStrokeWidth = a.getDimensionPixelSize(
        16,
        (int)(arcStrokeWidth * density)
      );

      activeStrokeWidth = a.getDimensionPixelSize(
        15,
        (int)(activeStrokeWidth * density)
      );

      startOffset = a.getInt(
        18,
        startOffset
      );

      sweepAngle = a.getInt(
        19,
        sweepAngle
      );

      startAngle = a.getInt(
        17,
        startAngle
      );

      clockwise = a.getBoolean(
        9,
        clockwise
      );

      touchInside = a.getBoolean(
        23,
        touchInside
      );

      // ================================================================
      // Thumb configuration (ALL defaults preserved)
      // ================================================================
      glowRadius = a.getDimensionPixelSize(
        8,
        (int)(glowRadius * density)
      );

      numberTextSize = a.getDimensionPixelSize(
        20,
        (int)(numberTextSize * density)
      );

      labelTextSize = a.getDimensionPixelSize(
        21,
        (int)(labelTextSize * density)
      );

      // The touch margin comes from a dimension resource, not from an attribute, so XML cannot
      // change it.
      touchMargin = getResources().getDimension(com.melnotec.R.dimen._20sdp);


      // ================================================================
      // Tick configuration (ALL defaults preserved)
      // ================================================================
      tickStrokeWidth = a.getDimensionPixelSize(
        12,
        (int)(tickStrokeWidth * density)
      );

      minorTickStrokeWidth = a.getDimensionPixelSize(
        13,
        (int)(minorTickStrokeWidth * density)
      );

      indicatorStrokeWidth = a.getDimensionPixelSize(
        11,
        (int)(indicatorStrokeWidth * density)
      );

      // ================================================================
      // Gradient configuration (ALL defaults preserved)
      // ================================================================
      int color1 = a.getColor(
        0,
        0xFAFAFAFA
      );

      int color2 = a.getColor(
        2,
        0xFAFAFAFA
      );

      int color3 = a.getColor(
        4,
        0xFFFFFFFF
      );

      int color4 = a.getColor(
        6,
        0xFF000000
      );

      float offset1 = a.getFloat(
        1,
        0.0f
      );

      float offset2 = a.getFloat(
        3,
        0.5f
      );

      float offset3 = a.getFloat(
        5,
        0.93f
      );

      float offset4 = a.getFloat(
        7,
        1.0f
      );

      // ================================================================
      // Optional label (does NOT affect defaults)
      // ================================================================
      label = a.getString(
        10
      );

      // ================================================================
      // Finalize CONFIG only (NOT OBJECTS)
      // ================================================================
      int[] gradientColors = new int[]{color1, color2, color3, color4};
      // These arrays are all that outlive the TypedArray; they are handed to the thumb drawable
      // below.
      float[] gradientOffsets = new float[]{offset1, offset2, offset3, offset4};
      
      a.recycle();

    // ============================================================================
    // BOUNDED VALUES (CLAMP ONLY)
    // ============================================================================
    progress = Math.min(progress, 100);
    // Together with the line above this turns the initial -1 into 0, so updateProgress starts from
    // a valid stored value.
    progress = Math.max(progress, 0);
    
    // Sweep is held to 0 to 360 degrees; startOffset below is reset to 0 when above 360 or
    // negative.
    sweepAngle = Math.min(sweepAngle, 360);
    sweepAngle = Math.max(sweepAngle, 0);
    
    startOffset = startOffset > 360 ? 0 : startOffset;
    startOffset = Math.max(startOffset, 0);
    
    // Construct paint objects
    arcPaint = new Paint();
    arcPaint.setColor(activeColor);
    arcPaint.setAntiAlias(true);
    arcPaint.setStyle(Paint.Style.STROKE);
    arcPaint.setStrokeWidth(arcStrokeWidth);
    arcPaint.setStrokeCap(Paint.Cap.ROUND);


    // Thumb drawable built from the gradient colors and offsets
    thumb = new PillShadowDrawable(gradientColors, gradientOffsets);
    // Registering the view as callback lets the drawable request redraws of this view.
    thumb.setCallback(this);

    tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    tickPaint.setStyle(Paint.Style.STROKE);
    tickPaint.setColor(inactiveColor);

    numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    numberPaint.setStyle(Paint.Style.FILL);
    numberPaint.setColor(inactiveColor);
    numberPaint.setTextSize(numberTextSize);

    // Update arcPaint with blur
    BlurMaskFilter glowFilter = new BlurMaskFilter(glowRadius, BlurMaskFilter.Blur.SOLID);
    // A SOLID blur keeps the stroke opaque and adds a glow of glowRadius around it, for both the
    // arc and the indicator line.
    arcPaint.setMaskFilter(glowFilter);

    labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    labelPaint.setStyle(Paint.Style.FILL);
    labelPaint.setColor(inactiveColor);
    labelPaint.setTextSize(labelTextSize);

    // Compute label offsets for label text alignment
    if (label != null) {
      // A negative half-width centres the label on the x passed to drawText.
      labelOffsetX = -labelPaint.measureText(label) / 2.0F;
    }
    zeroLabelOffset = -numberPaint.measureText("0") / 2.0F;
    tenLabelOffset = -numberPaint.measureText("10") / 2.0F;

    // Degrees between major ticks: ten intervals across the sweep, e.g. 28 for a 280 degree sweep.
    float ticksPerInterval = sweepAngle / 10.0F;
    cosTable = new float[11];
    sinTable = new float[11];
    for (int i = 0; i < 11; i++) {
      // The 270 here matches the -90 used for the arc start in onDraw, and the formula equals the
      // thumb angle for value i*10, so tick i sits where that value is drawn; e.g. tick 5 with
      // defaults lands at 270 degrees, straight up.
      float angle = 270.0F + i * ticksPerInterval;
      cosTable[i] = (float) Math.cos(Math.toRadians(startOffset + angle + startAngle));
      sinTable[i] =(float) Math.sin(Math.toRadians(angle + startOffset + startAngle));
    }
  }
  
  // ============================================================================
  // DRAWING
  // ============================================================================
  private void drawTicks(Canvas canvas) {
    // Degrees between major ticks, not a length.
    float TICK_LENGTH = sweepAngle / 10.0F;
    // Value in major-tick units: 37 becomes 3.7.
    float progressTicks = progress / 100.0F * 10.0F;
    for (int i = 0; i < 11; i++) {
      tickPaint.setColor(inactiveColor);
      float prevAngle = i * TICK_LENGTH;
      // Major ticks run from the radius out to 1.2 times it and are always drawn in the inactive
      // color.
      float sx = arcBounds.centerX() + radius * cosTable[i];
      float sy =  arcBounds.centerY() + radius * sinTable[i];
      float ex = arcBounds.centerX() + radius * 1.2f * cosTable[i];
      float ey =  arcBounds.centerY() + radius * 1.2f * sinTable[i];
      tickPaint.setStrokeWidth(tickStrokeWidth);
      canvas.drawLine(sx, sy, ex, ey, tickPaint);
      // Moves to the tick's outer end and rotates by the tick angle minus 270, so the frame's
      // negative y points outward along the tick; the number sits 10 px further out, centred and
      // turned to follow the radius. The inverse rotate and translate restore the canvas for the
      // next tick.
      canvas.translate(ex, ey);
      canvas.rotate(startOffset +  prevAngle + startAngle);
      canvas.drawText(String.valueOf(i * 10), i == 0 ? zeroLabelOffset : tenLabelOffset, -10.0F, numberPaint);
      canvas.rotate(-(startOffset +  prevAngle + startAngle));
      canvas.translate(-ex, -ey);
      // The last major tick has no minor ticks after it.
      if (i == 10) {
        return;
      }
      // Four minor ticks split each interval into fifths, e.g. 5.6 degrees apart for a 280 degree
      // sweep; they reach 1.1 times the radius.
      float tickLength = TICK_LENGTH / 5.0F;
      float angle = prevAngle;
      tickPaint.setColor(inactiveColor);
      tickPaint.setStrokeWidth(minorTickStrokeWidth);
      for (int t = 1; t < 5; t++) {
        float prevTickAngle = 270.0F + (angle = angle + tickLength);
        float prevTickCos = (float) Math.cos(Math.toRadians(startOffset +  prevTickAngle + startAngle));
        float prevTickSin = (float) Math.sin(Math.toRadians(prevTickAngle +  startOffset + startAngle));
        float tsx = arcBounds.centerX() + radius * prevTickCos;
        float tsy = arcBounds.centerY() + radius * prevTickSin;
        float tex = arcBounds.centerX() + radius * 1.1f * prevTickCos;
        float tey = arcBounds.centerY() + radius * 1.1f * prevTickSin;
        // A minor tick lights up once the value reaches it: at 37, ticks 3.2, 3.4 and 3.6 are
        // active and 3.8 is not.
        if (i + t / 5.0F <= progressTicks) {
          tickPaint.setColor(activeColor);
        } else {
          tickPaint.setColor(inactiveColor);
        }
        canvas.drawLine(tsx, tsy, tex, tey, tickPaint);
      }
    }
  }
  
  // ============================================================================
  // STATE UPDATES
  // ============================================================================
  private void onTouchProgress(int progress, boolean fromUser) {
    updateProgress(progress, fromUser);
  }
  
  private void notifyTrackingStarted() {
    if (listener != null) {
      listener.onStartTrackingTouch(this);
    }
  }
  
  private void notifyTrackingStopped() {
    if (listener != null) {
      listener.onStopTrackingTouch(this);
    }
  }
  
  // ============================================================================
  // TOUCH HANDLING
  // ============================================================================
  private boolean isOutsideRing(float x, float y) {
    // A touch is accepted when its distance from the centre lies between touchRadius and radius
    // plus touchMargin truncated to whole pixels; e.g. radius 140 with touchInside accepts from 35
    // outward.
    float dx = x - centerX;
    float dy = y - centerY;
    float distance = (float) Math.sqrt(dx * dx + dy * dy);
    return distance < touchRadius || distance > radius + (int)touchMargin;
  }
  
  private boolean handleTouch(MotionEvent event) {
    float x = event.getX();
    float y = event.getY();
    if (isOutsideRing(x, y)) {
      return false;
    }
    // Only accepted touches mark the view pressed; the state change redraws through
    // drawableStateChanged.
    setPressed(true);
    double touchAngle = touchAngle(x, y);
    // An angle outside the sweep yields -1, which updateProgress drops.
    onTouchProgress(angleToProgress(touchAngle), true);
    return true;
  }
  
  private void updateProgress(int progress, boolean fromUser) {
    if (progress != -1) {
      // Touch updates more than 10 away from the stored value are dropped, so a drag must start
      // near the current value and a distant tap changes nothing; e.g. at 20, a touch mapping to
      // 45 is ignored while 28 is taken. setProgress passes fromUser false and skips this check.
      if (Math.abs(this.progress - progress) > 10.0F && fromUser) {
        return;
      }
      int changedProgress = Math.min(progress, 100);
      // If the stored value is negative, the new value becomes 0 instead.
      changedProgress = this.progress < 0 ? 0 : changedProgress;
      this.progress = changedProgress;
      progressAngle = changedProgress / 100.0f * sweepAngle;
      invalidate();
      if (listener != null) {
        listener.onProgressChanged(this, changedProgress, fromUser);
      }
    }
  }
  
  // ============================================================================
  // VIEW LIFECYCLE
  // ============================================================================
  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    // setPressed calls land here; redrawing makes the doubled or reset stroke width visible.
    invalidate();
  }
  
  public int getProgress() {
    return progress;
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    if (!clockwise) {
      // Mirrors everything drawn after it around the arc centre, which touchAngle matches by
      // negating x.
      canvas.scale(-1.0F, 1.0F, arcBounds.centerX(), arcBounds.centerY());
    }
    // Arc start in canvas degrees; -90 plays the role of the 270 in the tick and thumb angles, so
    // the arc begins at the progress-0 tick.
    int arcStart = startOffset - 90 + startAngle;
    drawTicks(canvas);
    arcPaint.setStrokeWidth(activeStrokeWidth * strokeScale);
    // A zero sweep is replaced by a tiny one so the round-capped stroke still marks the start.
    canvas.drawArc(
      arcBounds, 
      arcStart, 
      progressAngle == 0.0F ? 1.0E-6F : progressAngle, 
      false, 
      arcPaint
    );
    thumb.draw(canvas);
    // Same angle formula as the tick tables, so the indicator points at the value; it spans 0.7 to
    // 0.85 of the radius, inside the ring.
    float thumbAngle = 270.0F + progressAngle + startOffset + startAngle;
    float thumbCos = (float) Math.cos(Math.toRadians(thumbAngle));
    float thumbSin = (float)Math.sin(Math.toRadians(thumbAngle));
    float innerX = arcBounds.centerX() + radius * 0.7f * thumbCos;
    float innerY = arcBounds.centerY() + radius * 0.7f * thumbSin;
    float outerX = arcBounds.centerX() + radius * 0.85f * thumbCos;
    float outerY = arcBounds.centerY() + radius * 0.85f * thumbSin;
    arcPaint.setStrokeWidth(indicatorStrokeWidth * strokeScale);
    canvas.drawLine(innerX, innerY, outerX, outerY, arcPaint);

    // The label's baseline sits on the arc centre, centred horizontally by labelOffsetX.
    if (label != null)
      canvas.drawText(label, arcBounds.centerX() + labelOffsetX, arcBounds.centerY(), labelPaint);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Only the width is used; the view is made square below.
    int width = MeasureSpec.getSize(widthMeasureSpec);
    centerX = centerY = (int)(width * 0.5F);
    // Arc diameter is 0.56 of the width and radius half of it: width 500 gives diameter 280,
    // radius 140 and bounds from 110 to 390 on both axes.
    int newRadius = (int)(width * 2.8f / 5);
    this.radius = newRadius / 2;
    float cx = (width >> 1) - radius;
    arcBounds.set(cx, cx, cx + newRadius, cx + newRadius);
    // Re-applied because touchRadius depends on the new radius.
    setTouchInSide(this.touchInside);
    // The thumb covers the right half of the arc square, from the centre to the right edge.
    thumb.setBounds(
            (int) arcBounds.centerX(),
            (int) arcBounds.centerY() - radius,
            (int) arcBounds.centerX() + radius,
            (int) arcBounds.centerY() + radius
    );
    setMeasuredDimension(width, width);
  }
  
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A down or move inside the ring updates the value and doubles the strokes; returning false
    // from a down outside the ring means the rest of that gesture is not delivered here.
    switch (event.getAction()) {
      case MotionEvent.ACTION_MOVE:
        pressed = handleTouch(event);
        if (pressed)
          strokeScale = 2;
        else
          strokeScale = 1;
        return pressed;
      case MotionEvent.ACTION_DOWN:
        pressed = handleTouch(event);
        if (pressed) {
          notifyTrackingStarted();
          strokeScale = 2;
        }
        else
          strokeScale = 1;
        return pressed;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        strokeScale = 1;
        // Up or cancel resets the stroke width and reports the end of tracking, with
        // setPressed(false) triggering the redraw; the result returned is the one from the last
        // down or move.
        notifyTrackingStopped();
        setPressed(false);
        return pressed;
    }
    return true;
  }
  
  public void setOnSeekArcChangeListener(ProgressListener listener) {
    this.listener = listener;
  }
  
  public void setProgress(int progress) {
    updateProgress(progress, false);
  }
  
  /**
   * touchRadius is derived from radius, which onMeasure sets, so onMeasure calls this again with
   * the stored flag.
   */
  public void setTouchInSide(boolean isEnabled) {
    touchInside = isEnabled;
    if (touchInside) {
      touchRadius = this.radius / 4.0F;
    } else {
      touchRadius = this.radius;
    }
  }
}
