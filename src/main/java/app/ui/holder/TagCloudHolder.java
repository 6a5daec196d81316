/*
 * Builds the tag cloud from section "2" of the adapter set by setDataItem: each TagCloudItem
 * becomes a Tag2 with its name, value and selected state, shown in the TagView with the filter
 * listener. bindTags ignores its item argument.
 */
package app.ui.holder;

import android.view.View;

import app.adapter.SectionedAdapter;
import app.callback.FilterListener;
import model.ListItem;
import model.TagCloudItem;
import com.melnotec.R;
import com.melnotec.UI.tagview.Tag2;
import com.melnotec.UI.tagview.TagView;

import java.util.List;

public class TagCloudHolder extends BaseParallaxHolder {

  private final TagView tagView;
  private final int tagColor;
  private FilterListener tagListener;

  public TagCloudHolder(View itemView, int paddingLeft, int itemColor) {
    super(itemView);
    tagView = itemView.findViewById(R.id.itemView);
    // The paddingLeft argument is what every Tag2 receives as its color.
    tagColor = paddingLeft;
    tagView.setTextColor(itemColor);
  }

  public void bindTags(Object item) {
    List<ListItem> sectionItems = dataItem.getSectionItems("2");
    Tag2[] tagValues = new Tag2[sectionItems.size()];
    int index = 0;
    for (ListItem v : sectionItems) {
      TagCloudItem data = (TagCloudItem) v.getData();
      tagValues[index] = new Tag2(data.getName(), tagColor,
          data.getValue());
      tagValues[index].setSelected(data.isSelected());
      index++;
    }

    // The listener is read at bind time, so setTagListener must come before bindTags to take
    // effect.
    tagView.setTags(tagValues, " ", tagListener, 8);
  }

  public void setDataItem(SectionedAdapter<?> dataItem) {
    this.dataItem = dataItem;
  }

  public void setTagListener(FilterListener tagListener) {
    this.tagListener = tagListener;
  }
}
