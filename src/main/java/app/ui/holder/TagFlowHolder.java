/*
 * Fills a TagView from section "0" of the adapter given to setDataItem, turning each RadioInfo
 * into a Tag2 with its name, value and selected flag; the bound item argument itself is unused.
 */
package app.ui.holder;

import android.view.View;

import app.adapter.SectionedAdapter;
import app.callback.FilterListener;
import model.ListItem;
import model.RadioInfo;
import com.melnotec.R;
import com.melnotec.UI.tagview.Tag2;
import com.melnotec.UI.tagview.TagView;

import java.util.List;

public class TagFlowHolder extends BaseParallaxHolder {

  private final TagView tagView;
  private final int tagColor;
  private FilterListener tagListener;

  public TagFlowHolder(View itemView, int paddingLeft, int itemColor) {
    super(itemView);
    tagView = itemView.findViewById(R.id.itemView);
    tagView.setTextColor(itemColor);
    // The constructor's paddingLeft is kept as the color passed to each Tag2.
    tagColor = paddingLeft;
  }

  public void bindTags(Object item) {
    // setDataItem must run first; with no adapter this call throws.
    List<ListItem> sectionItems = dataItem.getSectionItems("0");
    Tag2[] tagValues = new Tag2[sectionItems.size()];
    int index = 0;
    for (ListItem v : sectionItems) {
      RadioInfo data = (RadioInfo) v.getData();
      tagValues[index] = new Tag2(data.getName(), tagColor, data.getValue());
      tagValues[index].setSelected(data.isSelected());
      index++;
    }

    // Uses whatever listener is set at this moment.
    tagView.setTags(tagValues, " ", tagListener, 10);
  }

  public void setDataItem(SectionedAdapter<?> dataItem) {
    this.dataItem = dataItem;
  }

  public void setTagListener(FilterListener tagListener) {
    this.tagListener = tagListener;
  }

  @Override
  public int getImageViewId() {
    return 0;
  }
}
