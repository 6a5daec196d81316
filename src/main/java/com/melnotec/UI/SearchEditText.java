/*
 * A search field built on MaterialEditText that keeps the system soft keyboard, the selection
 * action bar and suggestions closed. Text arrives through onKeyPress from an in-app key source and
 * is edited at the caret. Touches do two things. dispatchTouchEvent moves the caret with the
 * finger once a move reaches a new character offset. onTouchEvent turns a short press that stays
 * within 15 dp into a SearchListener.onSearchAction call. The listener set through setInputClick
 * receives text changes, submits and tap or enter actions.
 */
package com.melnotec.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.text.InputType;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.lang.reflect.Field;

import app.util.LiquidApplication;
import app.util.MediaRepository;

public class SearchEditText extends MaterialEditText  {
    /**
     * Set true on ACTION_DOWN and cleared once the finger moves more than 15 dp. ACTION_UP reads
     * it to decide whether the press counts as a tap.
     */
    private boolean tapPending;
    private SearchListener listener;
    /**
     * Wall-clock milliseconds of the last ACTION_DOWN. ACTION_UP fires the tap callback only if
     * less than 1000 ms have passed since then.
     */
    private long lastTouchTime;
    private float touchDownX;
    private float touchDownY;
    /**
     * Character offset under the finger at ACTION_DOWN. dispatchTouchEvent compares each move
     * against it to decide when a drag begins.
     */
    private int touchStartOffset = 0;
    /**
     * Stays null in the layout editor, where MediaRepository is not queried.
     */
    private Typeface cn;
    /**
     * Gates the filter broadcast sent when key code -100 arrives with non-empty text.
     */
    private boolean broadcastEnabled = true;

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    /**
     * Returns the straight-line distance in dp, dividing the pixel distance by
     * LiquidApplication.density. For example, dx 30 px and dy 40 px give 50 px, which is 25 dp at
     * density 2.
     */
    private float distance(float x, float y, float x1, float y1) {
        float dx = x - x1;
        float dy = y - y1;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        return toDp(dist);
    }

    /**
     * Becomes true on the first move whose character offset differs from touchStartOffset. After
     * that, every move sets the caret until ACTION_UP or ACTION_CANCEL clears it.
     */
    private boolean dragging = false;
    /**
     * Maps a point in view coordinates to a character offset. It adds the vertical scroll and
     * removes top and left padding before asking the Layout. It returns 0 while no Layout exists
     * yet.
     */
    private int getOffsetForPoint(int x, int y) {
        Layout layout = this.getLayout();
        int eventX = 0;
        if (layout != null) {
            int line = layout.getLineForVertical(getScrollY() + y - getPaddingTop());
            eventX = x - getPaddingLeft();
            return layout.getOffsetForHorizontal(line, eventX);
        }
        else return eventX;
    }

    /**
     * Runs on init and on every view or window focus change, so the system IME is dismissed
     * whenever focus moves.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
    }

    /**
     * Sets up the field: no underline, the condensed typeface, keyboard hidden, and both
     * long-press and the text selection action bar disabled.
     */
    private void init() {
        setHideUnderline(true);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            try {
                // On API levels up to O, writes 0 into TextView's private cursor drawable resource
                // field by reflection. Any failure is only logged as a warning.
                Field internalCursorResField = TextView.class.getDeclaredField("mCursorDrawableRes");
                internalCursorResField.setAccessible(true);
                internalCursorResField.set(this, 0);
            } catch (Exception nsfe) {
                Log.w(this.getClass().getName(), "unable to set cursor color");
            }
        }
        if (!isInEditMode()) cn = MediaRepository.getInstance().getCondensedTypeface();
        setTypeface(cn);
        hideKeyboard();
        installNoActionModeCallback();
        setLongClickable(false);
    }

    private float toDp(float px) {
        return (px / LiquidApplication.density);
    }

    /**
     * Returning false turns off spelling-suggestion handling for this field.
     */
    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

    /**
     * Lets the user drag the caret. Down records the starting offset, and moves place the caret
     * under the finger once it reaches a different offset. For example, a move from offset 3 to
     * offset 5 sets dragging and puts the caret at 5. Further moves keep following the finger,
     * even back to 3, until up or cancel.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_UP:
                dragging = false;
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_DOWN:
                touchStartOffset = getOffsetForPoint(eventX, eventY);
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // The base handling sees the move first; the caret is set afterwards, so this
                // view's setSelection has the last word.
                boolean ret = super.dispatchTouchEvent(event);
                int offset = getOffsetForPoint(eventX, eventY);
                if (!dragging) {
                    if (touchStartOffset!=offset) dragging = true;
                }
                if (dragging) {
                    setSelection(offset);
                }
                return ret;
            default:
                return super.dispatchTouchEvent(event);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_UP:
                // Measured before any re-entrant call below, because that call resets
                // lastTouchTime.
                long eventDuration = System.currentTimeMillis() - lastTouchTime;

                // Handle the release as a press.
                event.setAction(MotionEvent.ACTION_DOWN);

                // When the field is not focused, the rewritten press is replayed through
                // onTouchEvent while the input type is TYPE_NULL, and the original input type is
                // restored afterwards. tapPending is copied first because the replayed ACTION_DOWN
                // sets it back to true.
                if (!isFocused()) {
                    this.requestFocus();

                    int inputType = getInputType();
                    setInputType(InputType.TYPE_NULL);

                    boolean pendingTap = tapPending;
                    onTouchEvent(event);

                    setInputType(inputType);

                    if (eventDuration < 1000 && pendingTap) {
                        if (listener!=null) {
                            listener.onSearchAction(this, true, this, false);
                        }
                    }
                } else {
                    requestFocus();
                    if (eventDuration < 1000 && tapPending) {
                        if (listener!=null) {
                            listener.onSearchAction(this, true, this, false);
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_DOWN:
                // Starts a new tap candidate, recording when and where the finger went down.
                lastTouchTime = System.currentTimeMillis();
                touchDownX = event.getX();
                touchDownY = event.getY();
                tapPending = true;

                // Re-applied on every press, on the same API levels as init's reflection.
                disableInsertionHandle();

                break;
            case MotionEvent.ACTION_MOVE:
                // Allow up to 15 dp of movement to still be considered a tap.
                if (tapPending && distance(touchDownX, touchDownY, event.getX(), event.getY()) > 15) {
                    tapPending = false;
                }

                break;
            default:
                break;
        }

        // On ACTION_UP the event now carries ACTION_DOWN, so the base class sees the release as a
        // press.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        installNoActionModeCallback();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the callback installed in init and onAttachedToWindow.
        setCustomSelectionActionModeCallback(null);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        hideKeyboard();
    }

    /**
     * Sends the current text to the listener; nothing in this class calls it, so callers must
     * invoke it after changing the text.
     */
    public void notifyTextChanged() {
        if (listener!=null) {
            listener.onTextChanged(this,getText().toString());
        }
    }

    /**
     * Applies one key from the in-app key source: s is the key's text, i its code, and isDialer
     * selects digit mapping. Codes -7 and DELETE are consumed. Code -100 is consumed only when the
     * text is non-empty. Code 50 notifies the listener and still inserts s. Any non-consumed,
     * non-empty s is inserted at the selection start.
     */
    public void onKeyPress(String s, int i, boolean isDialer) {
        boolean consumed = false;
        switch(i) {
            case -7:
                consumed = true;
                break;
            case Keyboard.KEYCODE_DELETE:
                // Removes only the single character before the selection start. Nothing is removed
                // when the caret is at 0 or the text is empty.
                if (getText().toString().length()>0) {
                    int selection = this.getSelectionStart();
                    if (selection>0) {
                        getText().delete(selection-1,selection);
                    }
                }
                consumed = true;
                break;
            case 50:
                if (listener!=null) {
                    listener.onSearchAction(this,false,null, false);
                }
                break;
            // With non-empty text, broadcasts it as the "searchstring" extra, if enabled, and
            // calls onSearchSubmit. onSearchAction with fromEnterKey true is called whether or not
            // the text is empty.
            case -100:
                if (getText().toString().length()>0) {
                    consumed = true;
                    if (broadcastEnabled) {
                        Intent filterIntent = new Intent();
                        filterIntent.setAction("com.melnotec.songlistfilter2");
                        filterIntent.putExtra("searchstring",getText().toString());
                        getContext().getApplicationContext().sendBroadcast(filterIntent);
                    }

                    if (listener!=null) {
                        listener.onSearchSubmit(this);
                    }
                }
                if (listener!=null) {
                    listener.onSearchAction(this,false,null, true);
                }

                break;
        }
        if (!s.equals("") && !consumed) {
            int selection = this.getSelectionStart();
            // Dialer key codes 10..19 stand for the digits 0..9
            getText().insert(selection, isDialer && i > 9 && i < 20 ? String.valueOf(i - 10) : s);
        }

    }

    /**
     * Holds a single listener, and a later call replaces it. Passing null silences all callbacks,
     * since every call site checks for null.
     */
    public void setInputClick(SearchListener l) {
        listener = l;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideKeyboard();
    }

    /**
     * On API levels up to O, uses reflection to set the private Editor flag
     * mInsertionControllerEnabled to false. Exceptions are swallowed, and on later API levels the
     * method does nothing.
     */
    private void disableInsertionHandle() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            try {
                Field editorField = TextView.class.getDeclaredField("mEditor");
                editorField.setAccessible(true);
                Object editorObject = editorField.get(this);

                Class editorClass = Class.forName("android.widget.Editor");
                Field mInsertionControllerEnabledField = editorClass.getDeclaredField("mInsertionControllerEnabled");
                mInsertionControllerEnabledField.setAccessible(true);
                mInsertionControllerEnabledField.set(editorObject, false);
            } catch (Exception ignored) {
                // ignore exception here
            }
        }
    }

    /**
     * Returning false from onCreateActionMode stops the selection action mode from starting, so no
     * cut, copy or paste bar appears.
     */
    private void installNoActionModeCallback() {
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }
            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }
            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }
            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // do nothing
            }
        });
    }

    /**
     * onSearchAction has fromTouch true and view set to this field for taps. From keys it has
     * fromTouch false and a null view, and fromEnterKey is true only for code -100.
     */
    public interface SearchListener {

        void onTextChanged(SearchEditText searchSongsEditText, String string);
        void onSearchSubmit(SearchEditText searchSongsEditText);
        void onSearchAction(SearchEditText searchSongsEditText, boolean fromTouch, View view, boolean fromEnterKey);
    }
}
