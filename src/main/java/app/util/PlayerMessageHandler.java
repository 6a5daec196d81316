/*
 * Main-thread Handler that turns player and recognition messages into UI calls on MainActivity,
 * choosing the action by msg.arg1 and reading parameters from the message's Bundle. The activity
 * is held weakly and read again in each case, so messages that arrive after it is gone do nothing.
 * Most branches catch and print exceptions, so a malformed message or a missing fragment does not
 * escape handleMessage.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.melnotec.Fragments.OnlineRecognitionFragment;
import com.melnotec.R;

import java.lang.ref.WeakReference;

public class PlayerMessageHandler extends Handler {
	/**
	 * Weak, so messages still queued do not keep a finished activity in memory.
	 */
	private final WeakReference<MainActivity> activityRef;

	PlayerMessageHandler(MainActivity activity) {
		// Bound to the main looper, so every call below runs on the UI thread whichever thread
		// sends the message.
		super(Looper.getMainLooper());
		this.activityRef = new WeakReference<>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		if (activityRef == null)
			return;

		switch (msg.arg1) {
			case 1:
			case 10:
				MainActivity activity = activityRef.get();
				if (activity != null) {
					try {
						// "size" works as a status code: 0 or more shows the "percent" text, -1
						// clears the radio title and -2 resets progress. A missing key reads as 0
						// and so takes the status branch, while other negative values do nothing.
						int size = msg.getData().getInt("size");

						if (size >= 0) {
							activity.setRadioStatusAsync(msg.getData().getString("percent"), true);
						} else if (size == -1) {
							activity.clearRadioTitleAsync();
						} else if (size == -2 && msg.arg1 == 1) {
							activity.setProgressAsync(0);

						} else if (size == -2) {
							if (msg.getData().containsKey("streamduration")) {
								String duration = msg.getData().getString("streamduration");
								activity.setRadioProgressAsync(0.0f, duration != null ? duration : "00:00");
							} else {
								activity.setRadioProgressAsync(0.0f, "00:00");
							}
						}

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				activity = activityRef.get();
				if (activity != null) {
					try {
						// A missing "streamtime" reads as 0.
						activity.setProgressAsync(msg.getData().getFloat("streamtime"));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				break;
			case 13:
				activity = activityRef.get();
				if (activity != null) {
					try {
						OnlineRecognitionFragment audioRecogFragment = activity.playbackFragment.getSwipeyInfoFragment().getOnlineRecognitionFragment();
						if (audioRecogFragment != null && activityRef.get() != null) {
							audioRecogFragment.showIdleState();
						}
					} catch (Exception ignored) {
					}
				}
				break;
			case 4:
				activity = activityRef.get();
				if (activity != null) {
					try {
						// The cover title is refreshed only when the recent list has items; a null
						// anywhere along this chain is caught.
						if (activity.playbackFragment.getSongsFragment().getRecentFragment().songAdapter.getItemCount() != 0) {
							activity.refreshCoverTitle();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 5:
				try {
					activity = activityRef.get();
					if (activity != null) {
						Toast.makeText(activity, R.string.musicFileError, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 6:
				activity = activityRef.get();
				if (activity != null) {
					activity.showRadioConnectAsync();
				}
				break;

			case 7:
				Context context = null;
				activity = activityRef.get();
				if (activity != null) {
					try {
						Bundle bundle = msg.getData();
						int recognitionType = bundle.getInt("recognitionType");
						// Type 2 hands the result to the recognition fragment for scheduling; any
						// other type shows it and calls deactivatePulsators.
						if (recognitionType != 2) {
							activity.showRecognitionResult(bundle.getString("ArtistName"), bundle.getString("AlbumName"),
								bundle.getString("TrackName"), bundle.getString("AlbumImageUrl"));
							activity.deactivatePulsators();
						} else {
							OnlineRecognitionFragment audioRecogFragment = activity.playbackFragment.getSwipeyInfoFragment().getOnlineRecognitionFragment();
							if (audioRecogFragment != null && (context = activityRef.get()) != null) {
								audioRecogFragment.scheduleRecognition(context, bundle.getString("ArtistName"), bundle.getString("AlbumName"),
									bundle.getString("TrackName"), bundle.getString("AlbumImageUrl"));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Also called on failure, so the pulsators are not left active after a bad
						// result.
						activity.deactivatePulsators();
					}
				}
				break;
			case 8:
				activity = activityRef.get();
				if (activity != null) {
					activity.deactivatePulsators();
				}
				break;
			case 9:
				activity = activityRef.get();
				if (activity != null) {
					activity.setRadioStatusAsync(
						activity.getResources().getString(R.string.radio_error5), false);
				}
				break;
			case 11:
				activity = activityRef.get();
				if (activity != null) {
					try {
						// With "streamduration" present, progress goes to the radio display with
						// that text; otherwise only the time updates the plain progress.
						if (msg.getData().containsKey("streamduration")) {
							activity.setRadioProgressAsync(msg.getData().getFloat("streamtime"),
								msg.getData().getString("streamduration"));
						} else {
							activity.setProgressAsync(msg.getData().getFloat("streamtime"));
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				break;
			case 12:
				activity = activityRef.get();
				if (activity != null) {
					activity.refreshPlaylistView();
				}
				break;
			default:
				break;
		}
	}
}
