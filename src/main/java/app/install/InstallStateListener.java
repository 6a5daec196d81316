/*
 * Binds StateListener to Play Core InstallState values without adding members.
 */
package app.install;

import app.listener.StateListener;
import com.google.android.play.core.install.InstallState;

public interface InstallStateListener extends StateListener<InstallState> {
}
