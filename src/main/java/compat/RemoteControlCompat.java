/*
 * Hides remote volume control behind a version switch: create returns LegacyImpl below SDK 16,
 * whose applyState does nothing, and JellyBeanImpl otherwise. JellyBeanImpl builds a session, a
 * session object and a client object through RemoteControlNative, then pushes PlaybackInfo values
 * onto the client. Volume events come back through a forwarder to whichever VolumeCallback is set
 * at that time.
 */
package compat;

import android.content.Context;
import android.os.Build;

import java.lang.ref.WeakReference;

abstract class RemoteControlCompat {
    protected final Object nativeObject;
    protected RemoteControlCompat.VolumeCallback callback;

    protected RemoteControlCompat(Context context, Object nativeObject) {
        this.nativeObject = nativeObject;
    }

    public static RemoteControlCompat create(Context context, Object nativeObject) {
        return (Build.VERSION.SDK_INT < 16) ? new LegacyImpl(context, nativeObject) : new JellyBeanImpl(context, nativeObject);
    }

    public Object getNativeObject() {
        return this.nativeObject;
    }

    public void setCallback(RemoteControlCompat.VolumeCallback cb) {
        this.callback = cb;
    }

    /**
     * Does nothing by default, so LegacyImpl pushes no state and never registers a forwarder; its
     * volume callback is never invoked.
     */
    public void applyState(RemoteControlCompat.PlaybackInfo state) {
    }

    public interface VolumeCallback {
        void onVolumeSet(int volume);

        void onVolumeAdjust(int direction);
    }

    static class LegacyImpl extends RemoteControlCompat {
        public LegacyImpl(Context context, Object nativeObject) {
            super(context, nativeObject);
        }
    }

    static class JellyBeanImpl extends RemoteControlCompat {
        private final Object session;
        private final Object sessionObject;
        private final Object clientObject;
        private boolean registered;

        /**
         * The three native objects are built in order, each from the ones before it, and kept for
         * the life of this instance.
         */
        public JellyBeanImpl(Context context, Object nativeObject) {
            super(context, nativeObject);
            this.session = RemoteControlNative.createSession(context);
            this.sessionObject = RemoteControlNative.createSessionObject(this.session, "", false);
            this.clientObject = RemoteControlNative.createClientObject(this.session, this.sessionObject);
        }

        @Override
        public void applyState(RemoteControlCompat.PlaybackInfo state) {
            RemoteControlNative.PlaybackApi.setPlaybackType(this.clientObject, state.playbackType);
            RemoteControlNative.PlaybackApi.setMaxVolume(this.clientObject, state.maxVolume);
            RemoteControlNative.PlaybackApi.setCurrentVolume(this.clientObject, state.volume);
            RemoteControlNative.PlaybackApi.setVolumeStepCount(this.clientObject, state.stepCount);
            RemoteControlNative.PlaybackApi.setControlType(this.clientObject, state.controlType);
            if(!this.registered) {
                this.registered = true;
                RemoteControlNative.PlaybackApi.setCallbackObject(this.clientObject, RemoteControlNative.createVolumeCallback(new CallbackForwarder(this)));
                RemoteControlNative.PlaybackApi.setSessionToken(this.clientObject, this.nativeObject);
            }

        }

        /**
         * Holds the impl weakly so whatever holds this forwarder does not keep the impl reachable.
         * Events are dropped once the impl is collected or while no callback is set. The callback
         * is read when each event arrives, so setCallback works before or after registration. The
         * token argument is ignored.
         */
        private static final class CallbackForwarder implements RemoteControlNative.VolumeEvents {
            private final WeakReference<RemoteControlCompat.JellyBeanImpl> callbackRef;

            public CallbackForwarder(RemoteControlCompat.JellyBeanImpl impl) {
                this.callbackRef = new WeakReference<>(impl);
            }

            @Override
            public void onVolumeSet(Object token, int volume) {
                RemoteControlCompat.JellyBeanImpl impl = (RemoteControlCompat.JellyBeanImpl)this.callbackRef.get();
                if(impl != null && impl.callback != null) {
                    impl.callback.onVolumeSet(volume);
                }

            }

            @Override
            public void onVolumeAdjust(Object token, int direction) {
                RemoteControlCompat.JellyBeanImpl impl = (RemoteControlCompat.JellyBeanImpl)this.callbackRef.get();
                if(impl != null && impl.callback != null) {
                    impl.callback.onVolumeAdjust(direction);
                }

            }
        }
    }

    public static final class PlaybackInfo {
        public int volume = 0;
        public int playbackType;
        public int maxVolume;
        public int stepCount = 3;
        public int controlType = 1;
        public String displayName;

        public PlaybackInfo() {
        }
    }
}
