// Stand-in for Google Cast's com.google.android.gms.cast.CastRemoteDisplayLocalService (not
// served here). There is no cast device on this host: the service starts and reports itself
// created, then reports that no remote display session could be opened on the device.
package com.google.android.gms.cast;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Display;

import com.google.android.gms.common.api.Status;

public abstract class CastRemoteDisplayLocalService extends Service {
    /** Status code sent to onRemoteDisplaySessionError when the device can't be reached. */
    private static final int STATUS_DEVICE_UNREACHABLE = 7;

    private static CastRemoteDisplayLocalService instance;
    private static ServiceConnection connection;
    private static Context startContext;

    private final IBinder binder = new LocalBinder();
    private Callbacks callbacks;
    private Options options;
    private NotificationSettings notificationSettings;

    public interface Callbacks {
        void onServiceCreated(CastRemoteDisplayLocalService service);

        void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService service);

        void onRemoteDisplaySessionError(Status errorReason);

        void onRemoteDisplaySessionEnded(CastRemoteDisplayLocalService service);
    }

    public static class Options {
        private int configPreset;

        public void setConfigPreset(int configPreset) {
            this.configPreset = configPreset;
        }
    }

    public static class NotificationSettings {
        private PendingIntent notificationPendingIntent;

        public static final class Builder {
            private final NotificationSettings settings = new NotificationSettings();

            public Builder setNotificationPendingIntent(PendingIntent pendingIntent) {
                settings.notificationPendingIntent = pendingIntent;
                return this;
            }

            public NotificationSettings build() {
                return settings;
            }
        }
    }

    private class LocalBinder extends Binder {
        CastRemoteDisplayLocalService service() {
            return CastRemoteDisplayLocalService.this;
        }
    }

    /**
     * Binds the service class; once it is created, callbacks.onServiceCreated runs, then the
     * session is opened on castDevice.
     */
    public static void startServiceWithOptions(Context context, Class<? extends CastRemoteDisplayLocalService> serviceClass,
                                               final String applicationId, final CastDevice castDevice, final Options options,
                                               final NotificationSettings notificationSettings, final Callbacks callbacks) {
        stopService();
        startContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                CastRemoteDisplayLocalService s = ((LocalBinder) service).service();
                instance = s;
                s.callbacks = callbacks;
                s.options = options;
                s.notificationSettings = notificationSettings;
                callbacks.onServiceCreated(s);
                s.openSession(applicationId, castDevice);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                instance = null;
            }
        };
        startContext.bindService(new Intent(startContext, serviceClass), connection, Context.BIND_AUTO_CREATE);
    }

    public static CastRemoteDisplayLocalService getInstance() {
        return instance;
    }

    public static void stopService() {
        instance = null;
        if (connection != null && startContext != null) {
            try {
                startContext.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
            }
        }
        connection = null;
        startContext = null;
    }

    /** No device can be reached from here, so the session fails and the service is stopped. */
    private void openSession(String applicationId, CastDevice castDevice) {
        final Callbacks cb = callbacks;
        final String reason = "cast device " + (castDevice == null ? "none" : "unreachable")
                + " for application " + applicationId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cb != null) cb.onRemoteDisplaySessionError(new Status(STATUS_DEVICE_UNREACHABLE, reason));
            if (instance == CastRemoteDisplayLocalService.this) stopService();
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public abstract void onCreatePresentation(Display display);

    public abstract void onDismissPresentation();
}
