/*
 * A tab strip that follows a ViewPager. The selected TextView tab sits centred, its neighbours
 * peek in at the edges, and the other tabs sit off-screen. computeOffsets produces left positions
 * for the settled layout and for the layouts one page forward and back. onPageScrolled
 * interpolates drawnOffsets between them and requests layout, and onLayout places the children at
 * drawnOffsets. dispatchDraw adds the indicator bar and tab colours, and draw adds the underline.
 * setAdapter or rebuildTabs must create the tabs and offset arrays before scrolling, and freeze
 * stops scroll updates until one of them runs.
 */
package com.melnotec.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.TabAdapterContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.AttrIds;
import app.util.LiquidApplication;

public class SwipeyTabs extends ViewGroup implements androidx.viewpager.widget.ViewPager.OnPageChangeListener {
    private int underlineHeight = 0;
    private int indicatorColor = 0xff96aa39;
    private int underlineColor = 0xff96aa39;
    private int selectedTextColor = 0xffffffff;
    /**
     * The selected text colour with alpha fixed at 120.
     */
    private final int unselectedTextColor;
    private final int indicatorHeight;

    /**
     * Left x per tab for the settled layout; nextOffsets and prevOffsets hold the layouts for the
     * selected position plus and minus one. All four arrays are sized to the adapter's count by
     * setAdapter or rebuildTabs.
     */
    private int[] currentOffsets;
    private int[] nextOffsets;
    private int[] prevOffsets;
    /**
     * The positions onLayout actually uses, interpolated during scrolls and copied from
     * currentOffsets when notifyPositionChanged forces it.
     */
    private int[] drawnOffsets;

    /**
     * -1 forces onMeasure to recompute the offsets on its next pass.
     */
    private int lastMeasuredWidth = -1;
    private int selectedPosition = -1;

    private Paint indicatorPaint;
    private Paint underlinePaint;

    private TabAdapterContract adapter;
    private OnPageListener pageListener = null;
    /**
     * 1 when the pager position increases, -1 when it decreases, 0 when unchanged.
     */
    private int scrollDirection;
    private int scrollPage = -1;
    /**
     * Progress from 0 to 1 from scrollPage's tab toward the next tab in scrollDirection;
     * dispatchDraw uses it to resize the indicator.
     */
    public float scrollOffset = 0;
    private float lastScrollPosition = 0.0f;

    private final List<View> children = new ArrayList<>();
    /**
     * While TRUE, onPageScrolled returns at once.
     */
    private Boolean suspended = Boolean.FALSE;

    public SwipeyTabs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Fills offsets with -1 if the position is outside the adapter. Otherwise it centres the
     * selected tab: a 1000 px strip with a 200 px tab gives 400. The left neighbour gets a third
     * of its width minus its left padding, and earlier tabs get the negative of their width plus
     * the strip width. Each is clamped so it ends before the tab to its right starts. The right
     * neighbour starts at strip width minus four thirds of its width plus its right padding, for
     * example 1000 - 200 + 10 = 810 for a 150 px tab. Later tabs get twice the strip width, each
     * clamped to start after the previous tab ends.
     */
    private void computeOffsets(int mSelectedPosition, int[] offsets) {
        if (adapter == null) {
            return;
        }

        int mTabCount = adapter.getCount();
        if (mSelectedPosition < 0 || mSelectedPosition >= mTabCount) {
            Arrays.fill(offsets, -1);
            return;
        }
        int mTabStripWidth = getMeasuredWidth();


        View selectedChild = getChildAt(mSelectedPosition);
        offsets[mSelectedPosition] = (mTabStripWidth / 2) - (selectedChild.getMeasuredWidth() / 2);

        int startPos = mSelectedPosition - 1;
        for (int i = startPos; i >= 0; i--) {
            TextView child = (TextView) getChildAt(i);
            if (i == startPos) {
                offsets[i] = (child.getMeasuredWidth() / 3) - child.getPaddingLeft();
            } else {
                offsets[i] = -child.getMeasuredWidth() - mTabStripWidth;
            }
            offsets[i] = Math.min(offsets[i], offsets[i + 1] - child.getMeasuredWidth());
        }

        startPos = mSelectedPosition + 1;
        for (int i = startPos; i < mTabCount; i++) {
            TextView child = (TextView) getChildAt(i);

            offsets[i] = (i == startPos)
                ? mTabStripWidth - ((child.getMeasuredWidth() * 4) / 3) + child.getPaddingRight()
                : (mTabStripWidth * 2);

            // We want to ensure that we don't overlap the previous tab
            TextView prev = (TextView) getChildAt(i - 1);
            offsets[i] = Math.max(offsets[i], offsets[i - 1] + prev.getMeasuredWidth());
        }
    }

    public SwipeyTabs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Obtain a typed array of attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.ratingAttrs, defStyle, 0);

        indicatorColor = a.getColor(0, indicatorColor);
        underlineColor = a.getColor(2, underlineColor);
        underlineHeight = a.getDimensionPixelSize(1, underlineHeight);

        indicatorHeight = a.getDimensionPixelSize(3, 3);
        selectedTextColor = a.getColor(4, selectedTextColor);
        unselectedTextColor = Color.argb(120, Color.red(selectedTextColor), Color.green(selectedTextColor), Color.blue(selectedTextColor));

        // Recycle the TypedArray
        a.recycle();

        initPaints();
    }

    private void initPaints() {
        setHorizontalFadingEdgeEnabled(true);
        // A 35 dp fading edge, rounded to the nearest pixel.
        setFadingEdgeLength((int) (35 * LiquidApplication.density + .5f));
        // Clears the skip-draw flag so draw() runs and paints the underline.
        setWillNotDraw(false);

        indicatorPaint = new Paint();
        indicatorPaint.setColor(indicatorColor);

        underlinePaint = new Paint();
        underlinePaint.setColor(underlineColor);
    }

    /**
     * Interpolates each ARGB channel linearly and clamps it to 0..1: ratio 0 gives color1 and
     * ratio 1 gives color2. For example, ratio 0.5 between opaque black and opaque white gives 127
     * per channel, since 127.5 is truncated.
     */
    private int blendColor(int color1, int color2, float ratio) {
        float a = ((color1 >> 24) & 0xff) / 255f;
        float r = ((color1 >> 16) & 0xff) / 255f;
        float g = ((color1 >> 8) & 0xff) / 255f;
        float b = (color1 & 0xff) / 255f;
        float a2 = ((color2 >> 24) & 0xff) / 255f;
        float r2 = ((color2 >> 16) & 0xff) / 255f;
        float g2 = ((color2 >> 8) & 0xff) / 255f;
        float b2 = (color2 & 0xff) / 255f;
        a = (Math.max(Math.min(a + (a2 - a) * ratio, 1.0f),0.0f) * 255f);
        r = (Math.max(Math.min(r + (r2 - r) * ratio, 1.0f),0.0f) * 255f);
        g = (Math.max(Math.min(g + (g2 - g) * ratio, 1.0f),0.0f) * 255f);
        b = (Math.max(Math.min(b + (b2 - b) * ratio, 1.0f),0.0f) * 255f);
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    private void measureChildren(int widthMeasureSpec) {
        if (adapter == null) {
            return;
        }

        // Each tab may be at most 60% of the given width, so 1000 px allows 600 px. Its
        // layout-param height is used as an exact size.
        int mTabStripWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.6);
        int childCount = adapter.getCount();

        int headerViewWidthSpec = MeasureSpec.makeMeasureSpec(mTabStripWidth, MeasureSpec.AT_MOST);
        for (int i = 0; i < childCount; i++) {
            ViewGroup.LayoutParams lp = getChildAt(i).getLayoutParams();
            int headerViewHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            getChildAt(i).measure(headerViewWidthSpec, headerViewHeightSpec);
        }
    }

    @SuppressLint("RtlHardcoded")
    private void updateTextStyles() {
        if (adapter == null) {
            return;
        }

        int childCount = adapter.getCount();
        for (int i = 0; i < childCount; i++) {
            TextView textView = (TextView) getChildAt(i);
            if (i < selectedPosition) {
                textView.setEllipsize(null);
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else if (i == selectedPosition) {
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else if (i > selectedPosition) {
                textView.setEllipsize(null);
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Returns before scrollPage is touched, so a frozen strip keeps its last indicator state.
        if (suspended) return;
        scrollPage = position;
        if (adapter == null) {
            return;
        }

        int childCount = adapter.getCount();
        int distPixels;
        float offset;
        // Chooses the target layout. If the pager's left page is the selected one, the next page
        // is being revealed, so the target is nextOffsets with progress positionOffset. Otherwise
        // the previous page is coming in, so the target is prevOffsets with progress 1 -
        // positionOffset. For example, with selection 2, position 1 and positionOffset 0.75,
        // progress is 0.25 toward prevOffsets.
        if (positionOffsetPixels == 0) {
            distPixels = 0;
            offset = 0;
        } else {
            if (selectedPosition == position) {
                distPixels = -1;
                offset = positionOffset;
            } else {
                distPixels = 1;
                offset = 1 - positionOffset;
            }
        }
        float currentPosition = position + positionOffset;
        if (currentPosition== lastScrollPosition) {
            scrollDirection = 0;
            scrollOffset = 0;
        }
        else if (currentPosition > lastScrollPosition) {
            scrollDirection = 1;
            scrollOffset = positionOffset;
        } else {
            scrollOffset = 1-positionOffset;
            scrollPage = position+1;
            scrollDirection = -1;
        }
        lastScrollPosition = currentPosition;
        for (int i = 0; i < childCount; i++) {
            float from = currentOffsets[i];
            float to;
            if (distPixels < 0) {
                to = nextOffsets[i];
            } else if (distPixels > 0) {
                to = prevOffsets[i];
            } else {
                to = currentOffsets[i];
            }
            // Adds the rounded share of the distance to the start. For example, from 400 to 40 at
            // progress 0.25: (-360 × 0.25 + 0.5) truncates to -89, giving 311.
            drawnOffsets[i] = (int) (from + (int) ((to - from) * offset + 0.5f));
        }

        if (!isInLayout())
            requestLayout();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing.
    }

    @Override
    public void onPageSelected(int position) {
        // Forces drawnOffsets to the settled layout. pageListener is used without a null check, so
        // setOnPageListener must have been called first.
        selectedPosition = position;
        notifyPositionChanged(true);
        pageListener.onPageChosen(selectedPosition);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Sets indicator and text colours before the children are drawn.
        if (selectedPosition != -1 && selectedPosition < adapter.getCount()) {
            final int tabCount = adapter.getCount();
            // draw indicator line
            final int indicatorBottom = getHeight() - getPaddingBottom() - underlineHeight;
            final int indicatorTop = indicatorBottom - indicatorHeight;
            View selectedTitle = getChildAt(selectedPosition);
            int selectedCenter = drawnOffsets[selectedPosition] + (
                    (selectedTitle).getMeasuredWidth() / 2);

            int containerCenter = getWidth() / 2;
            int centerOffset = containerCenter - selectedCenter;

            int tabCenterOffsetRange = containerCenter / 3;
            // 1 when the selected tab's centre matches the container centre, falling to 0 at a
            // third of the half-width away. For example, at 1000 px width the range is 166, so an
            // offset of 83 gives about 0.5.
            float ratio = 1f - Math.min(Math.abs((float) centerOffset / tabCenterOffsetRange), 1f);

            indicatorPaint.setAlpha(255);
            int center = getMeasuredWidth() / 2;
            int width = selectedTitle.getMeasuredWidth();
            int basePos = center - width / 2;
            float closeness = 0;
            // Until onPageScrolled has set scrollPage to an existing tab this is null, and the
            // method returns here without calling super.dispatchDraw.
            View currentView = getChildAt(scrollPage);
            if (currentView==null) return;
            int nextPage = scrollPage + scrollDirection;
            if (scrollOffset > 0.001 && nextPage >=0 && nextPage <=tabCount) {
                width = (currentView).getMeasuredWidth();
                basePos = center - width / 2;
                currentView = getChildAt(nextPage);
                if (currentView == null) return;
                int nextWidth = currentView.getMeasuredWidth();
                // Half the width difference, applied to each side in proportion to scrollOffset.
                // For example, going from a 200 px tab to a 100 px one, closeness is -50. At
                // scrollOffset 0.5 each side moves in by 25, so the bar is 150 px wide.
                closeness = ((nextWidth >> 1) - (width >> 1));
            }
            canvas.drawRect(basePos - (closeness * scrollOffset), indicatorTop,
                    basePos + width + (closeness * scrollOffset), indicatorTop + indicatorHeight,
                    indicatorPaint);

            for (int i = 0; i < tabCount; i++) {
                TextView child = (TextView) getChildAt(i);
                if (selectedPosition == i) {
                    // The selected tab shows the indicator colour when centred and moves toward
                    // the selected text colour as it leaves the centre.
                    int blendColor = blendColor(indicatorColor, selectedTextColor, 1f-ratio);
                    child.setTextColor(blendColor);
                } else {
                    child.setTextColor(unselectedTextColor);
                }
            }
        }

        super.dispatchDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        // The underline is drawn after everything else, across the full width just above the
        // bottom padding.
        super.draw(canvas);

        // Colored underline across the full width
        final int height = getHeight();

        canvas.drawRect(0, height - getPaddingBottom() - underlineHeight,
                getWidth(), height - getPaddingBottom(), underlinePaint);
    }

    /**
     * Recreates the tabs from the current adapter, which must be non-null. It resets to the first
     * tab, and lastMeasuredWidth -1 makes the next measure recompute the offsets. It also lifts a
     * freeze before notifying the adapter.
     */
    public void rebuildTabs() {
        selectedPosition = 0;
        children.clear();
        removeAllViews();
        int childCount = adapter.getCount();
        for (int i = 0; i < childCount; i++) {
            TextView tp = adapter.getTabView(i,this);
            children.add(tp);
            addView(tp);
        }
        currentOffsets = new int[childCount];
        nextOffsets = new int[childCount];
        prevOffsets = new int[childCount];
        drawnOffsets = new int[childCount];
        lastMeasuredWidth = -1;
        suspended = Boolean.FALSE;
        adapter.notifyDataChanged();
    }

    /**
     * Keeps the existing tabs but ignores pager scrolls until rebuildTabs or setAdapter clears the
     * flag.
     */
    public void freeze() {
        selectedPosition = 0;
        suspended = Boolean.TRUE;
    }

    /**
     * Recomputes all three target layouts and the text styles. forceUpdateOffsets snaps the drawn
     * positions to the settled layout. It then sends two broadcasts whose "position" extra is the
     * adapter's getPageIconResId for the selection plus one.
     */
    public void notifyPositionChanged(boolean forceUpdateOffsets) {
        if (adapter == null) return;
        computeOffsets(selectedPosition, currentOffsets);
        computeOffsets(selectedPosition + 1, nextOffsets);
        computeOffsets(selectedPosition - 1, prevOffsets);
        updateTextStyles();

        if (forceUpdateOffsets) {
            int size = adapter.getCount();
            System.arraycopy(currentOffsets, 0, drawnOffsets, 0, size);
        }

        Intent intent = new Intent();
        intent.setAction("com.melnotec.totalsongsfilter");

        intent.putExtra("position", adapter.getPageIconResId(selectedPosition) + 1);
        getContext().getApplicationContext().sendBroadcast(intent);

        intent = new Intent();
        intent.setAction("com.melnotec.playurlradio");

        intent.putExtra("position", adapter.getPageIconResId(selectedPosition) + 1);
        getContext().getApplicationContext().sendBroadcast(intent);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter == null) {
            return;
        }

        int childCount = adapter.getCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // Each tab is placed at its drawn x below the top padding, at its measured size.
            child.layout(drawnOffsets[i], getPaddingTop(),
                    drawnOffsets[i] + (child.getMeasuredWidth()),
                    getPaddingTop() + (child.getMeasuredHeight()));
        }
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        // Both fading edges always use full strength, whatever is scrolled.
        return 1.0f;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return 1.0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        measureChildren(widthMeasureSpec);
        int actualHeight = 0;
        View headerViewOne = getChildAt(0);
        if (headerViewOne != null) {
            actualHeight = headerViewOne.getMeasuredHeight();
        }
        // The reported width includes the padding; the height is the first tab's height plus the
        // underline and padding, or just those when no tab exists.
        setMeasuredDimension(ViewGroup.resolveSize(getPaddingLeft() + availableWidth + getPaddingRight(), widthMeasureSpec),
                ViewGroup.resolveSize(actualHeight + underlineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));

        // computeOffsets reads getMeasuredWidth, so it runs only after setMeasuredDimension has
        // stored the new width.
        if (lastMeasuredWidth != availableWidth) {
            lastMeasuredWidth = availableWidth;
            notifyPositionChanged(true);
        }
    }

    /**
     * A null adapter leaves no tabs, null arrays and selection -1. Otherwise it adds one tab view
     * per page and selects 0. The offsets are only computed on the next onMeasure, because
     * lastMeasuredWidth is reset.
     */
    public void setAdapter(TabAdapterContract adapter) {
        this.adapter = adapter;
        selectedPosition = -1;
        currentOffsets = null;
        nextOffsets = null;
        prevOffsets = null;
        drawnOffsets = null;

        children.clear();
        removeAllViews();

        if (this.adapter != null) {
            int childCount = this.adapter.getCount();
            for (int i = 0; i < childCount; i++) {
                TextView tp = this.adapter.getTabView(i, this);
                children.add(tp);
                addView(tp);
            }

            selectedPosition = 0;
            currentOffsets = new int[childCount];
            nextOffsets = new int[childCount];
            prevOffsets = new int[childCount];
            drawnOffsets = new int[childCount];
            lastMeasuredWidth = -1;
        }
        suspended = Boolean.FALSE;
    }


    /**
     * Returns the live list that setAdapter and rebuildTabs refill, not a copy.
     */
    public List<View> getChildren() {
        return children;
    }

    public int getCurrentPosition() {
        return selectedPosition;
    }

    /**
     * listener must implement OnPageListener, or the cast throws ClassCastException.
     */
    public void setOnPageListener(Object listener) {
        pageListener = (OnPageListener) listener;
    }

    public interface OnPageListener {
        void onPageChosen(int position);
    }
}
