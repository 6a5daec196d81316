/*
 * Turns touches on a Keyboard layout into key, text and swipe callbacks on a
 * KeyboardActionListener. onTouchEvent reduces multi-pointer input to single-pointer down, move
 * and up events for handleTouch. handleTouch feeds a small velocity tracker and a GestureDetector,
 * whose fling handler turns long, fast drags into swipes. When no swipe fires, handleTouch follows
 * which key is under the pointer and for how long, and calls dispatchKey on release. Handler
 * messages with what 3 repeat held repeatable keys. setKeyboard and setOnKeyboardActionListener
 * must be called before the first touch, because nearestKey and the down handling read keyboard,
 * keys and listener.
 */
package com.melnotec.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Arrays;
import java.util.List;

import app.util.LiquidApplication;

public class KeyboardView extends View implements View.OnClickListener {
    private static final int[] DELETE_KEY_CODES = {Keyboard.KEYCODE_DELETE};
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    /**
     * Sets the length of nearestDistances, pendingCodes and the nearby-codes array that
     * dispatchKey passes to onKey.
     */
    protected static int MAX_NEAREST_KEYS = 12;
    private final boolean checkFlingVelocity;
    private final int flingThreshold;
    private final int verticalOffset;
    protected Rect dirtyRect;
    protected Keyboard keyboard;
    public GestureDetector gestureDetector;
    /**
     * lastKeyIndex and lastKeyTime record the key and the time of the last dispatch, or -1 after
     * resetKeyState; updateKeyState compares them with a new press to detect a multi-tap within
     * 800 ms.
     */
    protected int lastKeyIndex;
    protected long lastKeyTime;
    protected boolean hasMultipleCodes;
    /**
     * Index into a multi-code key's codes for the next dispatch; -1 marks a fresh first tap, which
     * dispatchKey turns into 0.
     */
    protected int repeatIndex;
    protected KeyboardActionListener listener;
    protected Keyboard.Key[] keys;
    private boolean inMultiTouch;
    /**
     * When the pointer slides to another key, savedKeyIndex, savedX and savedY keep the key that
     * was left and where it was last touched, so a very short final touch can be credited back to
     * it on release.
     */
    private int savedKeyIndex;
    private float lastTouchX;
    private float lastTouchY;
    private int savedX;
    private int savedY;
    /**
     * Squared pixel distance within which a key counts as near the touch; computeProximity sets
     * it, and it stays 0 until a keyboard is set.
     */
    private int proximityThreshold;
    private int downX;
    private int downY;
    private long prevHoldTime;
    /**
     * holdTime is how long the pointer has stayed on currentKeyIndex; prevHoldTime is how long it
     * stayed on savedKeyIndex.
     */
    private long holdTime;
    private long downTime;
    private long lastEventTime;
    private int currentKeyIndex;
    private int touchKeyIndex;
    private boolean proximityCorrection;
    private int prevY;
    private int prevX;
    /**
     * Starts at 1 so that the first single-finger event goes straight to handleTouch without a
     * synthetic event.
     */
    private int lastPointerCount;
    /**
     * Set by ACTION_CANCEL and setKeyboard; while true, handleTouch drops every event except
     * ACTION_DOWN and ACTION_CANCEL.
     */
    private boolean aborted;
    private final int[] pendingCodes;
    /**
     * Index of the repeatable key being held, or -1. While it is set, sliding onto other keys is
     * ignored and ACTION_UP dispatches nothing more, because the repeats already delivered the
     * key.
     */
    private int repeatKeyIndex;
    private VelocityTracker velocityTracker;
    private final int[] nearestDistances;
    @SuppressLint("HandlerLeak")
    private Handler handler;

    public KeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        currentKeyIndex = -1;
        touchKeyIndex = -1;
        pendingCodes = new int[12];
        repeatKeyIndex = -1;
        velocityTracker = new VelocityTracker();
        lastPointerCount = 1;
        nearestDistances = new int[MAX_NEAREST_KEYS];
        dirtyRect = new Rect();
        handler = createHandler();
        verticalOffset = 0;
        // Fling velocities are in pixels per second, so the 500 is scaled by screen density; for
        // example a density of 3 gives a threshold of 1500 px/s.
        flingThreshold = (int) (LiquidApplication.density * 500);
        checkFlingVelocity = true;
        resetKeyState();
        createGestureDetector();
        setProximityCorrectionEnabled(true);
    }

    /**
     * Multi-tap tracking. Take a key with codes {a, b, c} tapped at 0 ms and again at 500 ms. The
     * first press sets repeatIndex to -1, and dispatchKey turns that into 0 and sends a. The
     * second press is the same key within 800 ms, so repeatIndex becomes (0 + 1) % 3 = 1, and
     * dispatchKey sends a delete and then b. A single-code key clears this state when a different
     * key is pressed or more than 800 ms have passed.
     */
    private void updateKeyState(long eventTime, int keyIndex) {
        if (keyIndex == -1) {
            return;
        }
        int[] codes = keys[keyIndex].codes;
        if (codes.length > 1) {
            hasMultipleCodes = true;
            if (eventTime < lastKeyTime + 800 && keyIndex == lastKeyIndex) {
                repeatIndex = (repeatIndex + 1) % codes.length;
            } else {
                repeatIndex = -1;
            }
            return;
        }
        if (eventTime > lastKeyTime + 800 ||
                keyIndex != lastKeyIndex) {
            resetKeyState();
        }
    }

    private void computeProximity(Keyboard keyboard) {
        if (keyboard == null) {
            return;
        }
        Keyboard.Key[] arr = keys;
        if (arr == null) {
            return;
        }
        int length = arr.length;
        int aggregateSize = 0;

        // Key 구해 gap + minimum side 더해 aggregateSize 구함
        for (int i = 0; i < length; ++i) {
            Keyboard.Key key = arr[i];
            aggregateSize += Math.min(key.width, key.height) + key.gap;
        }
        // A negative sum or an empty key array leaves the previous threshold in place and avoids
        // dividing by zero.
        if (aggregateSize < 0 || length == 0) {
            return;
        }
        // The average of the shorter side plus the gap, times 1.4; for example 40 keys of 100x120
        // with gap 10 give 4400 * 1.4 / 40 = 154, and squaring gives 23716.
        proximityThreshold = (int) (aggregateSize * 1.4f / length);

        // Square it for comparison
        proximityThreshold *= proximityThreshold;
    }

    /**
     * Queued messages are removed before the handler is dropped, so no repeat runs after detach;
     * onAttachedToWindow uses the null handler as its signal to rebuild all three objects.
     */
    private void releaseHandlers() {
        handler.removeCallbacksAndMessages(null);
        handler = null;
        gestureDetector = null;
        velocityTracker = null;
    }

    private Handler createHandler() {
        // Runs on the main looper. A what-3 message reposts itself every 50 ms; because repeatKey
        // always returns true, repeating stops only when removeMessages(3) is called.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 3 && repeatKey()) {
                    sendMessageDelayed(Message.obtain(this, 3), 50);
                }
            }
        };
    }

    private void createGestureDetector() {
        gestureDetector = new GestureDetector(getContext().getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
                // Synthetic events built by onTouchEvent during pointer-count changes set
                // inMultiTouch, so they never count as swipes.
                if (inMultiTouch) {
                    return false;
                }
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityY);
                float deltaX = motionEvent2.getX() - motionEvent1.getX();
                float deltaY = motionEvent2.getY() - motionEvent1.getY();
                int halfWidth = getWidth() / 2;
                int halfHeight = getHeight() / 2;
                // The framework's velocityX and velocityY are compared with the private tracker,
                // which only covers the last four samples within 200 ms. A drag that slowed to
                // under a quarter of its fling speed at the end is not taken as a swipe; for
                // example a fling velocityX of 2000 with a tracker velocity of 400, which is below
                // 500, falls through.
                velocityTracker.computeVelocity(1000);
                float newVelocityX = velocityTracker.getVelocityX();
                float newVelocityY = velocityTracker.getVelocityY();
                boolean triggered = true;
                if (velocityX > flingThreshold && absVelocityY < absVelocityX && deltaX > halfWidth) {
                    if (!checkFlingVelocity || !(newVelocityX < velocityX / 4)) {
                        swipeRight();
                        return true;
                    }
                } else if (velocityX < -flingThreshold && absVelocityY < absVelocityX && deltaX < -halfWidth) {
                    if (!checkFlingVelocity || !(newVelocityX > velocityX / 4)) {
                        swipeLeft();
                        return true;
                    }
                } else if (velocityY < -flingThreshold && absVelocityX < absVelocityY && deltaY < -halfHeight) {
                    if (!checkFlingVelocity || !(newVelocityY > velocityY / 4)) {
                        swipeUp();
                        return true;
                    }
                } else if (velocityY > flingThreshold && absVelocityX < absVelocityY / 2 && deltaY > halfHeight) {
                    if (!checkFlingVelocity || !(newVelocityY < velocityY / 4)) {
                        swipeDown();
                        return true;
                    }
                } else {
                    triggered = false;
                }
                // A swipe that was rejected by the velocity check is delivered as a key press
                if (triggered) {
                    dispatchKey(touchKeyIndex, downX, downY, motionEvent1.getEventTime());
                }
                return triggered;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
    }

    private void clearDirtyRect() {
        dirtyRect.setEmpty();
    }

    private boolean handleTouch(MotionEvent event, boolean fromMultiTouch) {
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();

        // With verticalOffset at 0 this shift does nothing; a nonzero offset would move touch
        // points before the key lookup.
        if (eventY >= -verticalOffset) {
            eventY += verticalOffset;
        }
        int action = event.getAction();
        long eventTime = event.getEventTime();
        // The key under the pointer is looked up on every event; passing null skips collecting the
        // codes of nearby keys.
        int keyIndex = nearestKey(eventX, eventY, null);
        inMultiTouch = fromMultiTouch;
        if (action == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
        if (aborted && action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_CANCEL) {
            return true;
        }
        // When the detector consumes the event, usually the ACTION_UP that ends a fling, the
        // switch is skipped, so no key is dispatched on release and both timed messages are
        // dropped.
        if (gestureDetector.onTouchEvent(event)) {
            handler.removeMessages(3);
            handler.removeMessages(4);
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                aborted = false;
                repeatKeyIndex = -1;
                savedX = downX = eventX;
                savedY = downY = eventY;
                holdTime = prevHoldTime = 0;
                savedKeyIndex = -1;
                touchKeyIndex = currentKeyIndex = keyIndex;
                downTime = event.getEventTime();
                lastEventTime = downTime;
                updateKeyState(eventTime, keyIndex);
                // The listener receives the first code of the pressed key, or 0 when the pointer
                // is not near any key.
                listener.onKeyDown(keyIndex != -1 ? keys[keyIndex].codes[0] : 0);
                // A repeatable key is delivered at once, then again after 400 ms, and then every
                // 50 ms through the handler until release or cancel.
                if (currentKeyIndex >= 0 && keys[currentKeyIndex].repeatable) {
                    repeatKeyIndex = currentKeyIndex;
                    Message msg = handler.obtainMessage(3);
                    handler.sendMessageDelayed(msg, 400);
                    repeatKey();

                    // Delivering the key could have caused an abort
                    if (aborted) {
                        repeatKeyIndex = -1;
                        break;
                    }
                }
                if (currentKeyIndex != -1) {
                    Message msg = handler.obtainMessage(4, event);
                    // The event is attached to the what-4 message, which is removed again by a
                    // slide to another key, by release, by cancel or by a detected gesture.
                    handler.sendMessageDelayed(msg, LONG_PRESS_TIMEOUT);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                boolean continueLongPress = false;
                if (keyIndex != -1) {
                    // The press began away from any key, so the hold time of the key first reached
                    // is counted from the original down time.
                    if (currentKeyIndex == -1) {
                        currentKeyIndex = keyIndex;
                        holdTime = eventTime - downTime;
                    } else {
                        if (keyIndex == currentKeyIndex) {
                            // Pointer is still on the same key
                            continueLongPress = true;
                            holdTime += (eventTime - lastEventTime);
                        } else {
                            // Pointer has moved onto a different key
                            continueLongPress = false;

                            // Ignore moves to a different key while a repeatable key is down
                            if (repeatKeyIndex == -1) {
                                resetKeyState();
                                savedKeyIndex = currentKeyIndex;
                                savedX = prevX;
                                savedY = prevY;
                                // The time since the last event is added to the old key's hold
                                // time, because the pointer was on that key until this move.
                                prevHoldTime = holdTime + (eventTime - lastEventTime);
                                currentKeyIndex = keyIndex;
                                holdTime = 0;
                            }
                        }
                    }
                }

                if (!continueLongPress) {
                    // Cancel old longpress
                    handler.removeMessages(4);
                    // Start new longpress if key has changed
                    if (keyIndex != -1) {
                        Message msg = handler.obtainMessage(4, event);
                        handler.sendMessageDelayed(msg, LONG_PRESS_TIMEOUT);
                    }
                }
                lastEventTime = eventTime;
                break;

            case MotionEvent.ACTION_UP:
                cancelKeyMessages();
                if (keyIndex == currentKeyIndex) {
                    // Pointer is still on the same key
                    holdTime += (eventTime - lastEventTime);
                } else {
                    // Pointer has moved onto a different key
                    resetKeyState();
                    savedKeyIndex = currentKeyIndex;
                    prevHoldTime = holdTime + (eventTime - lastEventTime);
                    currentKeyIndex = keyIndex;
                    holdTime = 0;
                }

                // If the last key was held less than 70ms and shorter than the previous one, input the previous key
                if (holdTime < prevHoldTime && holdTime < 70 && savedKeyIndex != -1) {
                    currentKeyIndex = savedKeyIndex;
                    eventX = savedX;
                    eventY = savedY;
                }
                Arrays.fill(pendingCodes, -1);
                // A repeatable key has already been delivered by its repeats, and an aborted
                // gesture must not type anything.
                if (repeatKeyIndex == -1 && !aborted) {
                    dispatchKey(currentKeyIndex, eventX, eventY, eventTime);
                }
                invalidateKey(keyIndex);
                repeatKeyIndex = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelKeyMessages();
                aborted = true;
                invalidateKey(currentKeyIndex);
                break;
        }

        // Kept so that a later slide onto a different key can record where the previous key was
        // last touched.
        prevX = eventX;
        prevY = eventY;
        return true;
    }

    private void cancelKeyMessages() {
        handler.removeMessages(3);
        handler.removeMessages(4);
    }

    /**
     * Requires repeatKeyIndex >= 0. The held key's x and y are used as the point for collecting
     * nearby codes, and currentKeyIndex is the key dispatched.
     */
    private boolean repeatKey() {
        Keyboard.Key key = keys[repeatKeyIndex];
        dispatchKey(currentKeyIndex, key.x, key.y, lastKeyTime);
        return true;
    }

    private void resetKeyState() {
        lastKeyIndex = -1;
        // repeatIndex is reset to 0, not -1; a following multi-code press sets it again in
        // updateKeyState before any dispatch.
        repeatIndex = 0;
        lastKeyTime = -1;
        hasMultipleCodes = false;
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    protected KeyboardActionListener getOnKeyboardActionListener() {
        return listener;
    }

    @Override
    public void onClick(View view) {

    }

    public void releaseResources() {
        cancelKeyMessages();
        dirtyRect = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler == null) {
            handler = createHandler();
            createGestureDetector();
            velocityTracker = new VelocityTracker();
        }
        if (dirtyRect == null) {
            dirtyRect = new Rect();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResources();
        releaseHandlers();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard == null) {
            setMeasuredDimension(0, 0);
        } else {
            int minWidth = keyboard.getMinWidth();
            // The available width is used when it is less than minWidth + 10, and otherwise the
            // keyboard's minimum width; with minWidth 1080, a spec of 1080 gives 1080 and a spec
            // of 1200 also gives 1080. The height is always the keyboard's height.
            setMeasuredDimension((View.MeasureSpec.getSize(widthMeasureSpec) < minWidth + 10) ? View.MeasureSpec.getSize(widthMeasureSpec) : minWidth, keyboard.getHeight());
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setVerticalCorrection(int correction) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        int action = event.getAction();
        long eventTime = event.getEventTime();
        boolean process = true;

        // When the pointer count changes, an event is synthesized instead of passing the real one
        // on. Dropping back to one finger starts a fresh ACTION_DOWN at that finger's position.
        // Going from one finger to more sends an ACTION_UP at the last single-finger position, so
        // the first key is dispatched. Events with a steady count above one are ignored.
        if (pointerCount != lastPointerCount) {
            if (pointerCount == 1) {
                MotionEvent down = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, event.getX(), event.getY(), event.getMetaState());
                process = handleTouch(down, false);
                down.recycle();

                // If it's an up action, then deliver the up as well
                if (action == MotionEvent.ACTION_UP) {
                    process = handleTouch(event, true);
                }
            } else {
                MotionEvent up = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_UP, lastTouchX, lastTouchY, event.getMetaState());
                process = handleTouch(up, true);
                up.recycle();
            }
        } else if (pointerCount == 1) {
            process = handleTouch(event, false);
            lastTouchX = event.getX();
            lastTouchY = event.getY();
        }
        lastPointerCount = pointerCount;
        // Runs for every touch event, so any click listener and the accessibility click
        // notification fire once per event, not once per tap.
        performClick();
        return process;
    }

    public void invalidateDirtyRect() {
        dirtyRect.union(0, 0, getWidth(), getHeight());
        invalidate();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void invalidateKey(int keyIndex) {
        if (keys == null) {
            return;
        }
        if (keyIndex >= 0 && keyIndex < keys.length) {
            Keyboard.Key key = keys[keyIndex];
            // The key's area is merged into dirtyRect and then cleared right away, so dirtyRect
            // ends up empty and only the key's rectangle is invalidated.
            this.dirtyRect.union(key.x, key.y, key.x + key.width, key.y + key.height);
            this.clearDirtyRect();
            invalidate(key.x, key.y, key.x + key.width, key.y + key.height);
        }
    }

    public void setKeyboard(Keyboard keyboard) {
        cancelKeyMessages();
        this.keyboard = keyboard;
        // Keys are copied into an array in list order, so the indices returned by
        // Keyboard.getNearestKeys index into keys directly.
        List<Keyboard.Key> keyList = this.keyboard.getKeys();
        this.keys = keyList.toArray(new Keyboard.Key[0]);
        requestLayout();
        invalidateDirtyRect();
        // Must run after keys is assigned, because computeProximity reads the keys field rather
        // than its argument.
        computeProximity(keyboard);
        // Any gesture in progress on the old layout is dropped until the next ACTION_DOWN.
        aborted = true;
    }

    public void setOnKeyboardActionListener(KeyboardActionListener mKeyboardActionListener) {
        listener = mKeyboardActionListener;
    }

    public void setProximityCorrectionEnabled(boolean enabled) {
        proximityCorrection = enabled;
    }

    protected void dispatchKey(int keyIndex, int x, int y, long timeMillis) {
        if (keyIndex == -1 || keyIndex >= keys.length) {
            return;
        }
        Keyboard.Key key = keys[keyIndex];
        CharSequence text = key.text;
        // Keys with text send the whole string and report completion with -1, and the multi-tap
        // state is not touched.
        if (text != null) {
            listener.onText(text);
            listener.onKeyComplete(-1);
        } else {
            int code = key.codes[0];
            // Holds the codes of nearby keys sorted by distance, with -1 in the unused slots, for
            // the listener to use as alternatives.
            int[] arrayList = new int[MAX_NEAREST_KEYS];
            Arrays.fill(arrayList, -1);
            nearestKey(x, y, arrayList);
            if (hasMultipleCodes) {
                if (repeatIndex != -1) {
                    listener.onKey(Keyboard.KEYCODE_DELETE, DELETE_KEY_CODES);
                } else {
                    repeatIndex = 0;
                }
                code = key.codes[repeatIndex];
            }
            listener.onKey(code, arrayList);
            listener.onKeyComplete(code);
        }
        // The time of this dispatch becomes the start of the 800 ms multi-tap window that
        // updateKeyState checks.
        lastKeyIndex = keyIndex;
        lastKeyTime = timeMillis;
    }

    protected int nearestKey(int x, int y, int[] arrayList) {
        Keyboard.Key[] keys = this.keys;
        // Starting one above the threshold means any candidate inside the threshold, and any key
        // that contains the point, can become closest.
        int closest = this.proximityThreshold + 1;
        Arrays.fill(this.nearestDistances, Integer.MAX_VALUE);
        int[] nearestKeyIndices = this.keyboard.getNearestKeys(x, y);
        int keyIndex = -1;
        int closestKeyIndex = -1;
        // A key that contains the point wins over the closest one. Keys whose first code is not
        // above the space character never become closest and never join the list, but they can
        // still win by containing the point.
        for (int i : nearestKeyIndices) {
            Keyboard.Key key = keys[i];
            boolean isInside = key.isInside(x, y);
            if (isInside) {
                keyIndex = i;
            }
            int distance;
            // Without proximity correction every distance is 0, so only keys that contain the
            // point are considered.
            if (this.proximityCorrection) {
                distance = key.squaredDistanceFrom(x, y);
            } else {
                distance = 0;
            }
            if ((this.proximityCorrection && distance < this.proximityThreshold) ||
                    isInside) {
                if (key.codes[0] > ' ') {
                    int nCodes = key.codes.length;
                    if (distance < closest) {
                        closest = distance;
                        closestKeyIndex = i;
                    }

                    if (arrayList == null) {
                        continue;
                    }
                    // Find insertion point
                    for (int j = 0; j < this.nearestDistances.length; ++j) {
                        if (this.nearestDistances[j] > distance) {
                            System.arraycopy(this.nearestDistances, j, this.nearestDistances, j + nCodes, this.nearestDistances.length - j - nCodes);
                            System.arraycopy(arrayList, j, arrayList, j + nCodes, arrayList.length - j - nCodes);

                            for (int c = 0; c < nCodes; ++c) {
                                arrayList[j + c] = key.codes[c];
                                this.nearestDistances[j + c] = distance;
                            }
                            break;
                        }
                    }
                }
            }
        }

        if (keyIndex == -1) {
            return closestKeyIndex;
        }
        return keyIndex;
    }

    protected void swipeDown() {
        this.listener.onSwipeDown();
    }

    protected void swipeLeft() {
        this.listener.onSwipeLeft();
    }

    protected void swipeRight() {
        this.listener.onSwipeRight();
    }

    protected void swipeUp() {
        this.listener.onSwipeUp();
    }

    /**
     * onKeyDown fires on each press. A dispatched code key brings onKey followed by onKeyComplete
     * with the same code, while a text key brings onText followed by onKeyComplete(-1). Each
     * accepted fling calls one swipe method.
     */
    public interface KeyboardActionListener {
        void onSwipeDown();

        void onSwipeRight();

        void onSwipeLeft();

        void onSwipeUp();

        void onKey(int code, int[] arrayList);

        void onKeyComplete(int code);

        void onKeyDown(int code);

        /**
         * A key whose press is shown with an animation is finished when the animation ends.
         */
        void onKeyFinished();

        void onText(CharSequence text);

        void onCancel();
    }

    /**
     * Keeps up to four recent samples; a time of 0 marks the end of the valid samples, which is
     * why clear only zeroes times[0].
     */
    private static class VelocityTracker {
        private final float[] xs;
        private final float[] ys;
        private final long[] times;
        float velocityY;
        float velocityX;

        public VelocityTracker() {
            xs = new float[4];
            ys = new float[4];
            times = new long[4];
        }

        private void addPoint(float x, float y, long time) {
            int drop = -1;
            int i;
            for (i = 0; i < 4; ++i) {
                if (times[i] == 0) {
                    break;
                }

                // Samples more than 200 ms older than the new one are dropped. For example, times
                // [1000, 1100, 1250, 1300] plus 1320: the last sample before 1120 is at index 1,
                // so the two oldest are shifted out and the buffer becomes [1250, 1300, 1320].
                if (times[i] < time - 200) {
                    drop = i;
                }
            }
            // A full buffer with no old samples drops only the oldest one to make room.
            if (i == 4 && drop < 0) {
                drop = 0;
            }
            if (drop == i) {
                --drop;
            }
            if (drop >= 0) {
                i -= drop + 1;
                System.arraycopy(xs, drop + 1, xs, 0, 4 - drop - 1);
                System.arraycopy(ys, drop + 1, ys, 0, 4 - drop - 1);
                System.arraycopy(times, drop + 1, times, 0, 4 - drop - 1);
            }
            xs[i] = x;
            ys[i] = y;
            times[i] = time;
            i++;
            // Zeroing the slot after the newest sample marks where the valid samples end.
            if (i < 4) {
                times[i] = 0L;
            }
        }

        void addMovement(MotionEvent motionEvent) {
            long eventTime = motionEvent.getEventTime();
            int i = motionEvent.getHistorySize();
            for (int j = 0; j < i; ++j) {
                addPoint(motionEvent.getHistoricalX(j), motionEvent.getHistoricalY(j), motionEvent.getHistoricalEventTime(j));
            }
            addPoint(motionEvent.getX(), motionEvent.getY(), eventTime);
        }

        public void clear() {
            times[0] = 0;
        }

        void computeVelocity(int units) {
            computeClampedVelocity(units, Float.MAX_VALUE);
        }

        void computeClampedVelocity(int units, float maxVelocity) {
            float[] pointXs = xs;
            float[] pointYs = ys;
            long[] pointTimes = times;
            int count = 0;
            float firstX = pointXs[0];
            float firstY = pointYs[0];
            long firstTime = pointTimes[0];
            while (count < 4) {
                long time = pointTimes[count];
                if (time == 0) {
                    break;
                }
                ++count;
            }
            float velX = 0.0F;
            float velY = 0.0F;
            // Each later sample's velocity from the first sample is folded into a running average
            // that halves the weight of earlier results. For example, x [0, 10, 30] at times [100,
            // 110, 120] with units 1000 gives 1000 and then 1500, averaging to 1250 px/s.
            for (int j = 1; j < count; j++) {
                int deltaTime = (int) (pointTimes[j] - firstTime);
                if (deltaTime != 0) {
                    float velocity = (pointXs[j] - firstX) / deltaTime * units;
                    if (velX == 0.0F) {
                        velX = velocity;
                    } else {
                        velX = (velX + velocity) * 0.5F;
                    }
                    velocity = (pointYs[j] - firstY) / deltaTime * units;
                    if (velY == 0.0F) {
                        velY = velocity;
                    } else {
                        velY = (velY + velocity) * 0.5F;
                    }
                }
            }
            // With the Float.MAX_VALUE passed by computeVelocity the clamp has no effect.
            velocityX = velX < 0.0F ? Math.max(velX, -maxVelocity) : Math.min(velX, maxVelocity);
            velocityY = velY < 0.0F ? Math.max(velY, -maxVelocity) : Math.min(velY, maxVelocity);
        }

        float getVelocityX() {
            return velocityX;
        }

        float getVelocityY() {
            return velocityY;
        }
    }
}
