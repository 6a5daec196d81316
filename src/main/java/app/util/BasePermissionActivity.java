/*
 * Runs a runtime permission request and sends each outcome either to the subclass's
 * onPermissionGranted or to a dialog. requestPermissionsSafely records a message resource and a
 * finish-on-deny flag for the request code, then asks the system or reports success at once.
 * onRequestPermissionsResult checks the grant results and, on denial, shows one shared AlertDialog
 * that either asks again or opens the app's settings page. onActivityResult treats a result of -1
 * as success, persisting a URI grant before reporting it, and shows an OK-only notice otherwise.
 * Both sparse maps are created in onCreate, so requests can only be made after it has run.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.melnotec.R;

public abstract class BasePermissionActivity extends FragmentActivity {

	/**
	 * Set while a permission dialog is up and cleared by each button handler; it is protected so
	 * subclasses can read it.
	 */
	protected boolean dialogShowing = false;
	/**
	 * Maps a request code to a string resource id; requestPermissionsSafely clears it first, so
	 * only the latest request's message is kept.
	 */
	private SparseIntArray permissionMessages;
	/**
	 * Maps a request code to whether Cancel finishes the activity; entries are never removed, so a
	 * code keeps the last flag given for it.
	 */
	private SparseBooleanArray finishOnDeny;
	/**
	 * The single dialog shared by every path; showPermissionDialog dismisses any earlier one
	 * before replacing it.
	 */
	private AlertDialog permissionDialog;

	@TargetApi(Build.VERSION_CODES.Q)
	private void persistUriPermission(Intent data) {
		// A null intent, or one without data, does nothing.
		Uri uriTree = (data != null) ? data.getData() : null;
		if (uriTree != null) {
			Log.e(this.getClass().getName(), "uriTree" + uriTree.toString());
			// Persist access permissions, so you dont have to ask again
			getContentResolver().takePersistableUriPermission(uriTree, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
	}

	private String getPermissionMessage(int requestCode) {
		try {
			// A code with no entry reads as 0 from the SparseIntArray, getString(0) then throws,
			// and the fallback text is returned.
			return getResources().getString(permissionMessages.get(requestCode));
		} catch (Exception e) {
			return "Permission missing";
		}
	}

	/**
	 * Handles the OK button of the notice shown from onActivityResult.
	 */
	private void onScopeDialogDismissed(DialogInterface dialogInterface, int i) {
		dialogShowing = false;
		permissionDialog.dismiss();
	}

	/**
	 * The positive button asks for the same permissions again under the same request code, the
	 * negative one finishes the activity when that code was registered with finishOnDeny, and any
	 * other button is ignored.
	 */
	private void onRationaleDialogClick(String[] permissions, int requestCode, DialogInterface dialogInterface, int i) {
		switch (i) {
			case DialogInterface.BUTTON_POSITIVE:
				dialogShowing = false;
				permissionDialog.dismiss();
				ActivityCompat.requestPermissions(this, permissions, requestCode);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialogShowing = false;
				permissionDialog.dismiss();
				if (finishOnDeny.get(requestCode)) {
					finish();
				}
				break;
			default:
				break;
		}
	}

	private void onSettingsDialogClick(int requestCode, DialogInterface dialogInterface, int i) {
		switch (i) {
			case DialogInterface.BUTTON_POSITIVE:
				dialogShowing = false;
				permissionDialog.dismiss();
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// Opens this app's details page in system settings, where the user can grant a
				// permission the system no longer prompts for; the three flags keep that screen
				// out of this activity's back stack and out of recents.
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialogShowing = false;
				permissionDialog.dismiss();
				if (finishOnDeny.get(requestCode)) {
					finish();
				}
				break;
			default:
				break;
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void showPermissionDialog(String msg, DialogInterface.OnClickListener listener, boolean show) {
		dialogShowing = true;
		if (permissionDialog != null)
			permissionDialog.dismiss();

		if (show) {
			permissionDialog = new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton("OK", listener)
				.setNegativeButton("Cancel", listener)
				.create();
		} else {
			permissionDialog = new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton("OK", listener)
				.create();
		}
		permissionDialog.show();
	}

	protected void dismissPermissionDialog() {
		if (permissionDialog != null)
			permissionDialog.dismiss();
		permissionDialog = null;
	}

	/**
	 * Must be called after onCreate, since it writes to the maps created there.
	 */
	public void requestPermissionsSafely(String[] permissions, int stringId, int requestCode, boolean finishOnDeny) {
		this.permissionMessages.clear();
		this.permissionMessages.put(requestCode, stringId);
		this.finishOnDeny.put(requestCode, finishOnDeny);
		// checkSelfPermission returns 0 for granted and -1 for denied, so the sum is 0 only when
		// all are granted; for example, three permissions with one denied give -1 and start a
		// request. An empty array sums to 0 and reports success at once.
		int hasPermission = 0;
		for (String permission : permissions) {
			hasPermission += androidx.core.content.ContextCompat.checkSelfPermission(this, permission);
		}
		if (hasPermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
				permissions,
				requestCode);
		} else {
			onPermissionGranted(requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(this.getClass().getName(), "requestCode " + requestCode + " resultCode " + resultCode);
		// -1 is Activity.RESULT_OK.
		if (resultCode == -1) {
			persistUriPermission(data);
			onPermissionGranted(requestCode);
		} else {
			showPermissionDialog(getResources().getString(R.string.scopedpermission), this::onScopeDialogDismissed, false);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permissionMessages = new SparseIntArray();
		finishOnDeny = new SparseBooleanArray();
	}

	@TargetApi(Build.VERSION_CODES.M)
	public abstract void onPermissionGranted(int requestCode);

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(
		int requestCode,
		@NonNull String[] permissions,
		@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Summed the same way as in requestPermissionsSafely; the length check makes an empty
		// result, as from an interrupted request, count as a denial.
		int permissionSum = 0;
		for (int grantResult : grantResults) {
			permissionSum += grantResult;
		}
		if ((grantResults.length > 0) && (permissionSum == PackageManager.PERMISSION_GRANTED)) {
			onPermissionGranted(requestCode);
		} else {
			boolean showRational = false;
			for (String permission : permissions) {
				// A rationale for any one of the permissions is enough to ask again.
				showRational = showRational || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
			}
			// When no permission offers a rationale, the system may not show its prompt again, so
			// OK leads to the settings page instead of another request.
			if (showRational) {
				showPermissionDialog(getPermissionMessage(requestCode), (dialogInterface, i) ->
					onRationaleDialogClick(permissions, requestCode, dialogInterface, i), true);
			} else {
				showPermissionDialog(getPermissionMessage(requestCode), (dialogInterface, i) ->
					onSettingsDialogClick(requestCode, dialogInterface, i), true);
			}
		}
	}
}
