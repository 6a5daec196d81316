package app.telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import gmsclient.ClientSettings;

/**
 * Builder for a {@link TelemetryConnection}
 */
final class TelemetryClientBuilder extends Api.AbstractClientBuilder<TelemetryConnection, Api.ApiOptions.NoOptions> {

    /**
     * Builds a telemetry client connection.
     *
     * @param context                The context in which this connection was created
     * @param looper                 A looper to handle message queues
     * @param accountInfo            Client settings
     * @param options                Configuration options
     * @param connectionCallbacks    A callback to call when successfully connecting
     * @param connectionFailedListener A failed result listener
     * @return A telemetry service connection
     */
    @Override
    public final TelemetryConnection buildClient(final Context context,
                                final Looper looper,
                                final ClientSettings accountInfo,
                                final Api.ApiOptions.NoOptions options,
                                final ConnectionCallbacks connectionCallbacks,
                                final OnConnectionFailedListener connectionFailedListener) {
        // Options are dropped because the API takes NoOptions; every other argument passes
        // straight to the connection, in the same order the constructor expects.
        return new TelemetryConnection(context, looper, accountInfo, connectionCallbacks,
                connectionFailedListener);
    }
}
