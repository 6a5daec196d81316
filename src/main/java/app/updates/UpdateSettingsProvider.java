/*
 * Supplies a new UpdateSettings on each get; getInstance delegates to
 * UpdateSettingsProviderHolder.
 */
package app.updates;

import provider.InstanceProvider;

public final class UpdateSettingsProvider implements InstanceProvider {
  @Override
  public final Object get() {
    return new UpdateSettings();
  }

  public static UpdateSettingsProvider getInstance() {
    return UpdateSettingsProviderHolder.get();
  }
}
