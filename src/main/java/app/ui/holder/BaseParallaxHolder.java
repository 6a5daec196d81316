/*
 * Base parallax holder that keeps the SectionedAdapter subclasses read from and reports image view
 * id 0 by default.
 */
package app.ui.holder;

import android.view.View;

import app.adapter.SectionedAdapter;
import com.melnotec.UI.parallax.ParallaxViewHolder;

abstract class BaseParallaxHolder extends ParallaxViewHolder {

  protected SectionedAdapter<?> dataItem;

  BaseParallaxHolder(View itemView) {
    super(itemView);
  }

  @Override
  public int getImageViewId() {
    return 0;
  }
}
