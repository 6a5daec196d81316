package app.tracking;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import androidx.annotation.RecentlyNonNull;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import service.GuardedServiceConnection;

import common.PackageUtils;

/**
 * Binds and unbinds services, keeping track of bound connections so that duplicate bindings are
 * logged and unbinding uses the tracked connection.
 */
public class ConnectionTracker {
    /**
     * Volatile so other threads never see a partly built instance through the unlocked first
     * check.
     */
    private static volatile ConnectionTracker instance;
    private static final Object lock = new Object();
    // Tracked connections, keyed by themselves
    private ConcurrentHashMap<ServiceConnection, ServiceConnection> connectionMap =
            new ConcurrentHashMap<>();

    private ConnectionTracker() {
    }

    /**
     * Static accessor for the ConnectionTracker.
     *
     * @return The ConnectionTracker instance.
     */
    @RecentlyNonNull
    public static ConnectionTracker getInstance() {
        // Double-checked locking: only the first callers take the lock.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }

        return com.google.android.gms.common.internal.a_2.i(instance);
    }

    @SuppressLint("UntrackedBindService")
    private final boolean bindInternal(
            Context context,
            String action,
            Intent serviceIntent,
            ServiceConnection serviceConnection,
            int flags,
            boolean isBindApplication) {
        ComponentName component = serviceIntent.getComponent();
        // No binding is attempted when the target package is stopped; intents without a component
        // skip this check.
        if ((component != null ? PackageUtils.isPackageStopped(context, component.getPackageName())
                : false)) {
            Log.w(
                    "ConnectionTracker",
                    "Attempted to bind to a service in a STOPPED package.");
            return false;
        }
        boolean result = true;
        // GuardedServiceConnection instances are bound directly and never entered in the map.
        if (!isNotGuarded(serviceConnection)) {
            result = context.bindService(serviceIntent, serviceConnection, flags);
        } else {
            // The map keys each connection by itself, so unbindService can find the tracked
            // instance.
            ServiceConnection currentConnection = connectionMap.putIfAbsent(serviceConnection,
                    serviceConnection);
            if (currentConnection != null && serviceConnection != currentConnection) {
                Log.w(
                        "ConnectionTracker",
                        String.format(
                                "Duplicate binding with the same ServiceConnection: %s, %s, %s.",
                                serviceConnection, action, serviceIntent.getAction()));
            }
            boolean bindServiceResult = false;
            // The entry is removed when bindService returns false or throws, leaving only
            // connections whose bind succeeded.
            try {
                bindServiceResult = context.bindService(serviceIntent, serviceConnection, flags);
            } finally {
                if (!bindServiceResult) {
                    connectionMap.remove(serviceConnection, serviceConnection);
                }
            }

            result = bindServiceResult;
        }
        return result;
    }

    private static boolean isNotGuarded(ServiceConnection connection) {
        return !(connection instanceof GuardedServiceConnection);
    }

    /**
     * Binds to a service, using the name of the context's class as the caller name.
     *
     * @param context           Context within which to look for the service connection.
     * @param serviceIntent     Description of the Service to bind to.
     * @param serviceConnection ServiceConnection to bind.
     * @param flags             Binding options.
     * @return The result of Context.bindService, or false if the service's package is stopped.
     */
    public boolean bindService(
            @RecentlyNonNull Context context,
            @RecentlyNonNull Intent serviceIntent,
            @RecentlyNonNull ServiceConnection serviceConnection,
            int flags) {
        // The caller name is the context's class name, used only in the duplicate warning.
        return bindServiceWithName(context, context.getClass().getName(),
                serviceIntent, serviceConnection, flags);
    }

    /**
     * Unbinds a service connection, using the tracked connection if there is one.
     *
     * @param context           The context to call upon.
     * @param serviceConnection Connection to disconnect.
     */
    @SuppressLint("UntrackedBindService")
    public void unbindService(
            @RecentlyNonNull Context context,
            @RecentlyNonNull ServiceConnection serviceConnection) {
        // A tracked connection is unbound through its map entry, and the entry is dropped even if
        // unbinding throws.
        if (isNotGuarded(serviceConnection) && connectionMap.containsKey(serviceConnection)) {
            try {
                // Unbinding a connection the system no longer holds can throw; these are swallowed
                // so callers need not check.
                context.unbindService(connectionMap.get(serviceConnection));
            } catch (IllegalArgumentException illegalArgumentException) {
                // Ignored.
            } catch (IllegalStateException illegalStateException) {
                // Ignored.
            } catch (NoSuchElementException noSuchElementException) {
                // Ignored.
            } finally {
                connectionMap.remove(serviceConnection);
            }
            return;
        }

        // Untracked and guarded connections are unbound directly, with the same exceptions
        // ignored.
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Ignored.
        } catch (IllegalStateException illegalStateException) {
            // Ignored.
        } catch (NoSuchElementException noSuchElementException) {
            // Ignored.
        }
    }

    /**
     * Binds to a service, naming the caller in the duplicate binding warning.
     *
     * @param context           Context within which to look for the service connection.
     * @param callerName        Name of the caller, used in the duplicate binding warning.
     * @param serviceIntent     Description of the Service to bind to.
     * @param serviceConnection ServiceConnection to bind.
     * @param flags             Binding options.
     * @return The result of Context.bindService, or false if the service's package is stopped.
     */
    public final boolean bindServiceWithName(
            @RecentlyNonNull Context context,
            @RecentlyNonNull String callerName,
            @RecentlyNonNull Intent serviceIntent,
            @RecentlyNonNull ServiceConnection serviceConnection,
            int flags) {
        // The caller name is passed on as the action, which appears only in the duplicate warning.
        return bindInternal(
                context,
                callerName,
                serviceIntent,
                serviceConnection,
                flags,
                true);
    }
}
