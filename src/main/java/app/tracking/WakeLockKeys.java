package app.tracking;

import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * Creates key names for {@link android.os.PowerManager.WakeLock} instances.
 *
 * @deprecated  This class is deprecated.
 */
@Deprecated
public class WakeLockKeys {

    /**
     * Creates a key from the process id, the identity hash code of the wake lock and the given
     * suffix.
     *
     * @param wakeLock   The wake lock to create the key for.
     * @param timeoutKey Text appended to the key; nothing is appended when it is empty.
     */
    @NonNull
    public static String createWakeLockKey(
        @NonNull PowerManager.WakeLock wakeLock, @NonNull String timeoutKey) {
        // Process id in the high 32 bits, identity hash in the low; pid 1 with hash 5 gives
        // 4294967301.
        long key =
                (((long) android.os.Process.myPid()) << 32) | (long) System.identityHashCode(wakeLock);
        String wakeLockKey = String.valueOf(key);
        String wakeLockName = String.valueOf(TextUtils.isEmpty(timeoutKey) ? "" : timeoutKey);
        // An empty or null suffix leaves just the numeric key.
        return wakeLockName.length() != 0
                ? wakeLockKey.concat(wakeLockName)
                : new String(wakeLockKey);
    }
}
