/*
 * Shows section "0" of the adapter as tags, one Tag2 per GenreNode with its name and value and no
 * selected state. Any exception during the bind, such as a missing adapter or a non-GenreNode
 * entry, is swallowed; if it happens before setTags, the previous tags stay.
 */
package app.ui.holder;

import android.view.View;

import app.adapter.SectionedAdapter;
import app.callback.FilterListener;
import model.GenreNode;
import model.ListItem;
import com.melnotec.R;
import com.melnotec.UI.tagview.Tag2;
import com.melnotec.UI.tagview.TagView;

import java.util.List;

public class TagListHolder extends BaseParallaxHolder {

  private final TagView tagView;
  private final int tagColor;
  private FilterListener tagListener;

  public TagListHolder(View itemView, int paddingLeft, int itemColor) {
    super(itemView);
    tagView = itemView.findViewById(R.id.itemView);
    tagView.setTextColor(itemColor);
    // paddingLeft is stored and passed as each tag's color.
    tagColor = paddingLeft;
  }

  public void bindTags(Object item) {
    try {
      List<ListItem> sectionItems = dataItem.getSectionItems("0");
      Tag2[] tagValues = new Tag2[sectionItems.size()];
      int index = 0;
      for (ListItem v : sectionItems) {
        GenreNode data = (GenreNode) v.getData();
        tagValues[index] = new Tag2(data.getName(), tagColor,
            data.getValue());
        index++;
      }

      // The listener current at bind time is handed to the tags.
      tagView.setTags(tagValues, " ", tagListener, 0);
    } catch (Exception ignored) { }
  }

  public void setDataItem(SectionedAdapter<?> dataItem) {
    this.dataItem = dataItem;
  }

  public void setTagListener(FilterListener tagListener) {
    this.tagListener = tagListener;
  }
}
