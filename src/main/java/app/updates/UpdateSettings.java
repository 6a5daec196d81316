/*
 * Holds update settings in a map whose one entry, assetOnlyUpdates, is written as false by
 * loadDefaults. isAssetOnlyUpdates reads it under the instance lock.
 */
package app.updates;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UpdateSettings {
  private final Map<String, Object> THIS = new HashMap();
  private final AtomicBoolean IAP = new AtomicBoolean(false);

  private final synchronized void loadDefaults() {
    THIS.put("assetOnlyUpdates", Boolean.FALSE);
  }

  public final synchronized boolean isAssetOnlyUpdates(String update) {
    // While the flag stays false, defaults are written again on every call.
    if (!IAP.get()) {
      loadDefaults();
    }
    Object settingValue = THIS.get("assetOnlyUpdates");
    // A missing or non-Boolean value reads as false.
    if (!(settingValue instanceof Boolean)) {
      return false;
    }
    return ((Boolean) settingValue).booleanValue();
  }
}
