package app.tracking;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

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
    @RecentlyNonNull
    public static WakeLockStatsReporter getInstance() {
        // Never null; the instance is never replaced.
        return sharedInstance;
    }

    /**
     * Accepts an event and does nothing with it.
     */
    public void reportEvent(
        @RecentlyNonNull Context context,
        @RecentlyNonNull String eventKey,
        int eventType,
        @RecentlyNonNull String timeout,
        @RecentlyNonNull String callerPackage,
        @RecentlyNonNull String eventName,
        int wakeLockLevel,
        @RecentlyNonNull List<String> hosts) {}

    /**
     * Accepts an event with a duration and does nothing with it.
     */
    public void reportEventWithDuration(
            @RecentlyNonNull Context context,
            @RecentlyNonNull String eventKey,
            int eventType,
            @RecentlyNonNull String timeout,
            @RecentlyNonNull String callerPackage,
            @RecentlyNonNull String eventName,
            int wakeLockLevel,
            @RecentlyNonNull List<String> hosts,
            long duration) {}
}
