/*
 * Sets up process-wide state in static fields (context, display density, analytics handle, flags)
 * and starts analytics, optional file logging, optional StrictMode, Firebase and MediaRepository
 * in onCreate. Static helpers such as getStorageDir and the analytics methods read these fields,
 * so they depend on onCreate having run. It also offers an OpenGL ES version probe clamped to 2 or
 * 3, and a regex for beat data strings.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnotec.R;

import java.io.File;
import java.util.regex.Pattern;

@SuppressLint("Registered")
public class LiquidApplication extends Application {
	/**
	 * Set to the application itself in onCreate.
	 */
	@SuppressLint("StaticFieldLeak")
	public static Context appContext;
	public static float density;
	/**
	 * Filled only by setProMode.
	 */
	public static String appId;
	public static Boolean proEnabled = false;
	protected static Boolean loggingEnabled = false;
	public static Boolean debugEnabled = false;
	public static FirebaseAnalytics firebaseAnalytics = null;
	/**
	 * Matches the literal tag "$beat data$", then ten numbers each ended by '&', then one final
	 * number; each number has its own capture group and may carry a sign and a fractional part, as
	 * in "-1.5" or ".5".
	 */
	public static final Pattern beatDataPattern = Pattern.compile("(\\$beat data\\$)(([-+]?[0-9]*\\.?[0-9]+)[&])(([-+]?[0-9]*\\.?[0-9]+)[&])(([-+]?[0-9]*\\.?[0-9]+)[&])(([-+]?[0-9]*\\.?[0-9]+)[&])(([-+]?[0-9]*\\.?[0-9]+)[&])(([-+]?[0-9]*\\.?[0-9]+)[&])(([-+]?[0-9]*\\.?[0-9]+)[&])(([-+]?[0-9]*\\.?[0-9]+)[&])(([-+]?[0-9]*\\.?[0-9]+)[&])(([-+]?[0-9]*\\.?[0-9]+)[&])([-+]?[0-9]*\\.?[0-9]+)");

	protected Boolean strictModeEnabled = false;

	public static File getStorageDir() {
		// From Android Q on this is the app-specific external directory, and before that the
		// shared external storage root; it reads appContext, so it works only after onCreate.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? LiquidApplication.appContext.getExternalFilesDir(null) : android.os.Environment.getExternalStorageDirectory();
	}

	/**
	 * The feature entry whose name is null carries the device's OpenGL ES version, and its major
	 * version is clamped to 2..3; an undefined version, no such entry or any exception gives 2.
	 */
	public static int getGlesLevel(Context context) {
		try {
			FeatureInfo[] infos = context.getPackageManager().getSystemAvailableFeatures();
			if (infos.length > 0) {
				for (FeatureInfo info : infos) {
					if (info.name == null) {
						int major = 2;
						if (info.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
							major = parseGlesMajorVersion(info.reqGlEsVersion);
							if (major < 2) {
								major = 2;
							}
							if (major > 3) {
								major = 3;
							}
						}
						return major;
					}
				}
			}
		} catch (Exception ignored) {
		}
		return 2;
	}

	private static int parseGlesMajorVersion(int glEsVersion) {
		logEvent("GlEsVersion", "value", String.valueOf(glEsVersion));
		// reqGlEsVersion keeps the major version in its upper 16 bits and the minor in the lower;
		// for example, 0x00030001 (3.1) gives 3. The raw value is also logged as an analytics
		// event.
		return (glEsVersion & 0xffff0000) >> 16;
	}

	private void initSingletons() {
		MediaRepository.init(getApplicationContext());
	}

	public static void logEventSafe(String event, String paramName, String paramValue) {
		try {
			sendAnalyticsEvent(event, new String[]{paramName}, new Object[]{paramValue});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void logEvent(String event, String paramName, String paramValue) {
		sendAnalyticsEvent(event, new String[]{paramName}, new Object[]{paramValue});
	}

	public static void logEventWithParams(@NonNull String event, String[] paramNames, Object[] paramValues) {
		sendAnalyticsEvent(event, paramNames, paramValues);
	}

	/**
	 * Does nothing until analytics is set. Only String, Boolean, Integer and Float values are
	 * stored, and others are skipped. paramValues must be at least as long as paramNames, and any
	 * exception drops the event without a trace.
	 */
	public static void sendAnalyticsEvent(String name, String[] paramNames, Object[] paramValues) {
		try {
			if (firebaseAnalytics != null) {
				Bundle bundle = new Bundle();
				for (int i = 0; i < paramNames.length; i++) {
					if (paramValues[i] instanceof String)
						bundle.putString(paramNames[i], (String) paramValues[i]);
					if (paramValues[i] instanceof Boolean)
						bundle.putBoolean(paramNames[i], (Boolean) paramValues[i]);
					if (paramValues[i] instanceof Integer)
						bundle.putInt(paramNames[i], (Integer) paramValues[i]);
					if (paramValues[i] instanceof Float)
						bundle.putFloat(paramNames[i], (Float) paramValues[i]);
				}
				firebaseAnalytics.logEvent(name, bundle);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Calls firebaseAnalytics directly, so it needs the handle set in onCreate.
	 */
	public static void logShareImage(String imageName) {
		Bundle bundle = new Bundle();
		bundle.putString("image_name", imageName);
		firebaseAnalytics.logEvent("share_image", bundle);
	}

	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		// Runs before onCreate, so classes in secondary dex files can be loaded during startup on
		// platforms without native multidex.
		MultiDex.install(this);
	}

	public void setProMode(boolean proMode) {
		if (proMode)
			appId = getString(R.string.app_id_pro);
		else
			appId = getString(R.string.app_id_free);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so the static helpers used later in startup can reach a context.
		appContext = this;

		try {
			firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// getExternalFilesDir returns null when external storage is unavailable, and file logging
		// is then skipped; logs go to "melnotec/logging" under that directory.
		if (loggingEnabled && getExternalFilesDir(null) != null) {
			File file = new File(getExternalFilesDir(null) + File.separator + "melnotec", "logging");
			com.bosphere.filelogger.FL.init(new com.bosphere.filelogger.FLConfig.Builder(this)
				.logToFile(true)
				.dir(file)
				.retentionPolicy(1)
				.build());
			com.bosphere.filelogger.FL.setEnabled(loggingEnabled);
		}

		density = getResources().getDisplayMetrics().density;
		int screenWidth = getResources().getDisplayMetrics().widthPixels;

		// The thread policy only logs disk and network access on the main thread, while
		// penaltyDeath makes any leaked SQLite or closable object end the process.
		if (strictModeEnabled) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog()
				.build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
				.penaltyLog()
				.penaltyDeath()
				.build());
		}

		MediaRepository.log(Log.VERBOSE, this, "initFirebase ");
		// Firebase is initialized before initSingletons runs.
		FirebaseApp.initializeApp(this);

		MediaRepository.log(Log.VERBOSE, this, "initSingletons ");
		initSingletons();

		MediaRepository.log(Log.VERBOSE, this, "end Melnotec on create ");
	}

	public boolean isProVersion() {
		return false;
	}
}
