/*
 * Passes every touch event a RecyclerView routes here to a GestureDetector, whose listener is a
 * GestureHandler holding the supplied GestureEventListener. It observes touches without consuming
 * them. release detaches the listeners.
 */
package app.touch;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import gesture.GestureHandler;

public class RecyclerGestureListener implements RecyclerView.OnItemTouchListener {
  private GestureHandler listener;
  private GestureDetector gestureDetector;

  public RecyclerGestureListener(Context ctx, GestureHandler.GestureEventListener gestureListener) {
    listener = new GestureHandler();
    listener.setGestureEventListener(gestureListener);
    // The application context is used, so the detector does not hold the caller's context, such as
    // an Activity.
    gestureDetector = new GestureDetector(ctx.getApplicationContext(), listener);
  }

  @Override
  public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
    gestureDetector.onTouchEvent(e);
    // Returning false means the RecyclerView never claims the gesture, so scrolling and child
    // views still get events and onTouchEvent is not called.
    return false;
  }

  @Override
  public void onTouchEvent(RecyclerView rv, MotionEvent e) {
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
  }

  public void release() {
    listener.setGestureEventListener(null);
    listener = null;
    // setContextClickListener needs API 23, so the detector is cleared and dropped only on that
    // level and above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && gestureDetector != null) {
      gestureDetector.setContextClickListener(null);
      gestureDetector.setOnDoubleTapListener(null);
      gestureDetector = null;
    }
  }
}
