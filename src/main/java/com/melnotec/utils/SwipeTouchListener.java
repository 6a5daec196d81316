/*
 * Turns raw touch events on a view into four swipe callbacks and a tap callback by feeding them to
 * a GestureDetector with an inner handler. A fling counts as a swipe along its dominant axis once
 * it travels more than 100 pixels faster than 100 pixels per second. onDown resets a flag that a
 * recognized swipe clears, so onSingleTapUp calls onDownB only in a gesture where no swipe fired.
 */
package com.melnotec.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
  private final GestureDetector gestureDetector;

  protected SwipeTouchListener(Context context) {
    // The detector is built with the application context, so it does not hold on to the context
    // that was passed in.
    gestureDetector = new GestureDetector(context.getApplicationContext(), new GestureHandler());
  }

  private final class GestureHandler extends  GestureDetector.SimpleOnGestureListener {
    private static final int SWIPE_THRESHOLD		= 100,
                             SWIPE_VELOCITY_THR	=  100;

    boolean tapAllowed = true;


    @Override
    public boolean onDown(MotionEvent e) {
      tapAllowed = true;
      // Returning true from onDown makes the detector keep receiving the rest of the gesture;
      // otherwise no fling or tap would be reported.
      return true;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      boolean result = false;
      // The starting event can be null, so without this guard getY would throw.
      if ( e1 == null || e2 == null ) return false;
      try {
        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();
        // A diagonal with equal travel on both axes counts as horizontal.
        if (Math.abs(diffX) >= Math.abs(diffY)) {
          if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THR) {
            if (diffX > 0) {
              onSwipeRight();
            } else {
              onSwipeLeft();
            }
            tapAllowed = false;
          }
        } else {
          if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THR) {
            if (diffY > 0) {
              onSwipeBottom();
            } else {
              onSwipeTop();
            }
            tapAllowed = false;
          }
        }
      } catch (Exception exception) {
        // An exception from a swipe callback, including one from a base version that was not
        // overridden, is logged here instead of propagating.
        Log.e("SwipeTouchListener", "Swipe callback failed", exception);
      }
      return result;
    }


    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
      if (tapAllowed) onDownB();
      return true;
    }

  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public boolean onTouch(View v, MotionEvent event) {
    return gestureDetector.onTouchEvent(event);
  }


  // Callbacks meant to be overridden by subclasses.
  public void onSwipeRight(){
    // throw null raises a NullPointerException; onFling catches and logs this for the four swipe
    // methods, but onDownB has no such catch.
    throw null;
  }

  public void onSwipeLeft(){
    throw null;
  }

  public void onSwipeTop(){
    throw null;
  }

  public void onSwipeBottom(){
    throw null;
  }

  public void onDownB() {
    throw null;
  }
}
