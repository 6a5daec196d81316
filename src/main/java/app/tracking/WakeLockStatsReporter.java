package app.tracking;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Reporter for {@link android.os.PowerManager.WakeLock} events; its reporting methods do nothing.
 *
 * @deprecated  This class is deprecated.
 */
@Deprecated
public class WakeLockStatsReporter {
    /**
     * Created once at class load, so every caller shares one instance.
     */
    private static WakeLockStatsReporter sharedInstance = new WakeLockStatsReporter();

    /**
     * Obtain an instance of this class
     */
    @NonNull
    public static WakeLockStatsReporter getInstance() {
        // Never null; the instance is never replaced.
        return sharedInstance;
    }

    /**
     * Accepts an event and does nothing with it.
     */
    public void reportEvent(
        @NonNull Context context,
        @NonNull String eventKey,
        int eventType,
        @NonNull String timeout,
        @NonNull String callerPackage,
        @NonNull String eventName,
        int wakeLockLevel,
        @NonNull List<String> hosts) {}

    /**
     * Accepts an event with a duration and does nothing with it.
     */
    public void reportEventWithDuration(
            @NonNull Context context,
            @NonNull String eventKey,
            int eventType,
            @NonNull String timeout,
            @NonNull String callerPackage,
            @NonNull String eventName,
            int wakeLockLevel,
            @NonNull List<String> hosts,
            long duration) {}
}
