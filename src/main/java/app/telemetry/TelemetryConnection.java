package app.telemetry;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import gmsclient.ClientSettings;
import gmsclient.GmsClient;

import remoteservice.TelemetryFeatures;

/**
 * A client connection to the client telemetry service.
 */
public final class TelemetryConnection extends GmsClient {

    /**
     * Constructor
     *
     * @param context                The context in which this connection was created
     * @param looper                 A looper to handle message queues
     * @param accountInfo            Client settings
     * @param connectionCallbacks    A callback to call when successfully connecting
     * @param connectionFailedListener A failed result listener
     */
    public TelemetryConnection(final Context context, final Looper looper,
                               final ClientSettings accountInfo,
                               final ConnectionCallbacks connectionCallbacks,
                               final OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 270, accountInfo, connectionCallbacks,
                connectionFailedListener);
    }

    /**
     * Takes in a binder and returns the local service if there is one, else a proxied service.
     */
    @Override
    protected final IInterface createServiceInterface(final IBinder iBinder) {
        // A null binder yields no service interface.
        if (iBinder == null) {
            return null;
        }
        // A local implementation in this process is used directly, with no parcel round trip.
        final IInterface iface = iBinder.queryLocalInterface(
                "com.google.android.gms.common.internal.service.IClientTelemetryService");
        if (iface instanceof TelemetryService) {
            return (TelemetryService) iface;
        }
        // Otherwise every call goes through a proxy that writes the request into a parcel for the
        // binder.
        return new TelemetryServiceProxy(iBinder);
    }

    /**
     * @see GmsClient#getApiFeatures()
     */
    @Override
    public final Feature[] getApiFeatures() {
        // Features reported for this connection; the client call requests clientTelemetry from the
        // same class.
        return TelemetryFeatures.allFeatures;
    }

    /**
     * Gets the service interface that is the end point for sending telemetry
     */
    @Override
    protected final String getServiceDescriptor() {
        // Must stay identical to the descriptor in createServiceInterface and
        // TelemetryServiceProxy, or local lookup and remote calls no longer match.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    /**
     * @see GmsClient#usesDynamicLookup()
     */
    @Override
    protected final boolean usesDynamicLookup() {
        return true;
    }

    /**
     * Gets the minimum APK version required by this client
     */
    @Override
    public final int getMinApkVersion() {
        return 203390000;
    }

    /**
     * @see GmsClient#getStartServiceAction()
     */
    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }
}
