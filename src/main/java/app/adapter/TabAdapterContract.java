package app.adapter;

import android.widget.TextView;

import com.melnotec.UI.SwipeyTabs;

/**
 * Contract the SwipeyTabs strip uses to read the page count, icons and tab views from an adapter,
 * and to be told when the data changes.
 */
public interface TabAdapterContract {

  /**
   * Return the amount of pages needed to display your adapter content
   *
   * @return the current number of pages in this view
   */
  int getCount ();

  /**
   * Return the icon ResourceId for the page in current position.
   *
   * @param position Position of the item whose data we want within the adapter's
   *                 data set.
   * @return id of the current page icon
   */
  int getPageIconResId (final int position);

  /**
   * Return the TextView for the page in current position.
   *
   * @param position Position of the item whose data we want within the adapter's
   *                 data set.
   * @param tabs The tabs view the TextView is shown in.
   * @return TextView of the current page
   */
  TextView getTabView (final int position, SwipeyTabs tabs);

  /**
   * call this to notify data changed
   */
  void notifyDataChanged ();
}
