/*
 * Abstract parent fragment that pairs a MyViewPager of child pages with a SwipeyTabs strip, both
 * driven by one TabPagerAdapter whose page count and tab labels come from getTitles. onCreate
 * reads the titles and typeface. onCreateView inflates the layout and builds the adapter.
 * onViewCreated binds the pager and tabs to the adapter and makes the tabs follow page changes.
 * pageCount counts down as child GestureFragments report through GestureCallback, and the
 * SwipeTabsListener is told once when it reaches zero. onDestroy unhooks listeners, clears the
 * adapter's page slots and nulls the views, which the other methods assume are still set.
 */
package app.pager;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.adapter.TabAdapterContract;

import com.melnotec.R;
import com.melnotec.UI.SwipeyTabs;
import com.melnotec.utils.layouts.MyViewPager;

import java.util.List;

import app.util.MainActivity;
import app.util.MediaRepository;

public abstract class SwipeTabsFragment extends BaseFragment implements GestureFragment.GestureCallback {
    /**
     * Number of page reports still expected. It is reset to the adapter count in onCreateView and
     * setupTabs.
     */
    protected int pageCount;
    private SwipeTabsListener listener;
    protected MyViewPager viewPager = null;
    private SwipeyTabs tabs;
    public TabPagerAdapter adapter = null;
    protected FragmentManager childManager;
    public MainActivity host = null;
    private String[] titles;
    private Typeface typeface;
    protected SwipeTabsFragment self;

    protected abstract String[] getTitles();
    protected abstract TabPagerAdapter createAdapter();

    // called once per page fragment; the listener is notified after the last one
    @Override
    public void onChildDetached(GestureFragment child, SwipeTabsFragment parent) {
        // Example: with three titles, pageCount starts at 3 and the listener fires on the third
        // report. A count already past zero never fires again.
        --pageCount;
        // Clearing the child's callback means GestureFragment.onViewCreated skips it later, so
        // each child lowers the count once.
        child.setGestureCallback(null);
        if (pageCount == 0 && listener != null) {
            this.listener.onTabsDetached(this);
        }
    }
    public int getCurrentTabPosition() {
        // Throws NullPointerException before onViewCreated or after onDestroy, while tabs is null.
        return tabs.getCurrentPosition();
    }
    public void setupTabs() {
        // Jumps to the first page without animation before the tab set is rebuilt.
        this.viewPager.setCurrentItem(0, false);
        this.tabs.freeze();
        // Titles must be reread before the next line, because the adapter's getCount returns
        // titles.length.
        this.titles = this.getTitles();
        this.pageCount = this.adapter.getCount();
        this.adapter.notifyDataSetChanged();
        this.tabs.setOnPageListener(this);
        this.tabs.rebuildTabs();
        this.tabs.notifyPositionChanged(true);
        // Places the tab indicator exactly on the first tab with no scroll offset.
        this.tabs.onPageScrolled(0, 0.0f, 0);
    }
    public void setLocked(boolean locked) {
        // Needs an adapter, so it fails before onCreateView or after onDestroy.
        this.adapter.setSwipeLocked(locked);
    }
    public void setListener(SwipeTabsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the hosting activity is a MainActivity.
        this.host = (MainActivity) context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.self = this;
        this.childManager = this.getChildFragmentManager();
        this.typeface = MediaRepository.getInstance().getCondensedTypeface();
        // Read here because createAdapter and getCount in onCreateView already depend on titles.
        this.titles = this.getTitles();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.swipeytabs, container, false);
        this.adapter = this.createAdapter();
        this.pageCount = this.adapter.getCount();
        return view;
    }

    @Override
    public void onDestroy() {
        if (this.tabs != null && this.adapter != null) {
            this.tabs.setOnPageListener(null);
            final List<View> children = this.tabs.getChildren();
            // Tab i is paired with adapter slot i, so this loop assumes no more tabs than the
            // ten-slot fragments array.
            for (int i = 0; i < children.size(); ++i) {
                children.get(i).setOnClickListener(null);
                this.adapter.fragments[i] = null;
            }
        }
        if (this.viewPager != null && this.tabs != null) {
            this.viewPager.removeOnPageChangeListener(this.tabs);
            this.tabs.removeAllViews();
        }
        if (this.viewPager != null) {
            this.viewPager.removeAllViews();
            this.viewPager.setAdapter(null);
            this.tabs.setAdapter(null);
            this.viewPager = null;
            this.adapter = null;
        }
        this.tabs = null;
        // The base class is destroyed only after the views and adapter have been released.
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.tabs = (SwipeyTabs)view.findViewById(R.id.swipeytabs);
        (this.viewPager = (MyViewPager)view.findViewById(R.id.viewpager)).setOffscreenPageLimit(10);
        this.viewPager.setAdapter(this.adapter);
        this.tabs.setAdapter(this.adapter);
        // The tab strip listens to the pager, so swiping moves the indicator.
        this.viewPager.addOnPageChangeListener(this.tabs);
        this.viewPager.setCurrentItem(0);
        this.tabs.setOnPageListener(this);
    }

    /**
     * Inner class, so it reads the outer fragment's titles, typeface and viewPager directly.
     * Subclasses add the pages and onPageSelected.
     */
    public abstract class TabPagerAdapter extends FragmentStatePagerAdapter implements TabAdapterContract {
        private final Context context;
        protected Fragment[] fragments;

        public TabPagerAdapter(final Context context, final FragmentManager fm) {
            // From Android 10 (Q) only the current page is resumed. Older versions fall back to
            // user-visible hints.
            super(fm, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT : FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
            this.context = context;
            this.fragments = new Fragment[10];
        }

        public abstract void onPageSelected(final int position);

        /**
         * Installed by getTabView. It moves the pager and then notifies the subclass of the chosen
         * page.
         */
        private void onTabClick(final int n, final View view) {
            SwipeTabsFragment.this.viewPager.setCurrentItem(n);
            this.onPageSelected(n);
        }

        /**
         * Installed as the plain click listener when setSwipeLocked(false) runs. It behaves the
         * same as onTabClick.
         */
        private void onTabLongClick(final int n, final View view) {
            SwipeTabsFragment.this.viewPager.setCurrentItem(n);
            this.onPageSelected(n);
        }

        @Override
        public void notifyDataChanged() {
            SwipeTabsFragment.this.viewPager.setCurrentItem(0);
        }

        @Override
        public TextView getTabView(final int n, final SwipeyTabs swipeyTabs) {
            try {
                // Any failure while inflating or labelling, including an index past the titles
                // array, yields a null tab view.
                final TextView textView = (TextView)LayoutInflater.from(this.context).inflate(R.layout.swipey_tab_indicator, swipeyTabs, false);
                textView.setText(SwipeTabsFragment.this.titles[n]);
                textView.setTypeface(SwipeTabsFragment.this.typeface);
                textView.setOnClickListener(view -> this.onTabClick(n, view));
                return textView;
            }
            catch (Exception ex) {
                return null;
            }
        }

        @Override
        public int getPageIconResId(final int n) {
            // Returns the position itself, not a drawable resource id.
            return n;
        }

        @Override
        public int getCount() {
            // The page count always follows the current titles array, so a new array needs
            // notifyDataSetChanged, as setupTabs does.
            return SwipeTabsFragment.this.titles.length;
        }

        // locking the pager also disables tab clicks
        public void setSwipeLocked(final boolean b) {
            SwipeTabsFragment.this.viewPager.setLock(b);
            if (SwipeTabsFragment.this.tabs != null) {
                if (b) {
                    // Removing the click listeners blocks tab taps while swiping is locked.
                    final List<View> children = SwipeTabsFragment.this.tabs.getChildren();
                    for (int i = 0; i < children.size(); ++i) {
                        children.get(i).setOnClickListener(null);
                    }
                }
                else {
                    final List tabViews = SwipeTabsFragment.this.tabs.getChildren();
                    for (int j = 0; j < tabViews.size(); ++j) {
                        // A copy of j gives the lambda its own effectively final position for each
                        // tab.
                        final int pos = j;
                        ((View)tabViews.get(j)).setOnClickListener(view -> this.onTabLongClick(pos, view));
                    }
                }
            }
        }
    }

    /**
     * Notified once every page of the given fragment has reported.
     */
    public interface SwipeTabsListener {
        void onTabsDetached(final SwipeTabsFragment tabs);
    }
}
