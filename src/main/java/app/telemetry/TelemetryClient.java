/*
 * Sends telemetry through Google Play services: the static api ties the name "ClientTelemetry.API"
 * to TelemetryClientBuilder, which creates the TelemetryConnection, and sendTelemetry queues a
 * call that runs once that connection's service is available. The call hands the data to the
 * service and completes the returned Task with no value.
 */
package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;

import gmsclient.TelemetryData;
import gmsclient.TelemetryLoggingClient;

import remoteservice.TelemetryFeatures;

import tasks.Task;

/**
 * A client for sending telemetry to the client telemetry service.
 */
public final class TelemetryClient extends GoogleApi<Api.ApiOptions.NoOptions> implements TelemetryLoggingClient
{

    /**
     * Shared by every instance, so all clients resolve the same connection type.
     */
    private static final Api.ClientKey<TelemetryConnection> clientKey = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<TelemetryConnection, Api.ApiOptions.NoOptions> clientBuilder =
            new TelemetryClientBuilder();

    private static final Api<Api.ApiOptions.NoOptions> api =
            new Api<>("ClientTelemetry.API", clientBuilder, clientKey);

    /**
     * Constructor
     *
     * @param context The context in which this client is being used
     */
    public TelemetryClient(final Context context)
    {
        super(context, api, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    /**
     * @see TelemetryLoggingClient#sendTelemetry(TelemetryData)
     */
    @Override
    public final Task<Void> sendTelemetry(final TelemetryData config)
    {
        return g(TaskApiCall.<TelemetryConnection, Void>builder()
                .setFeatures(TelemetryFeatures.clientTelemetry)
                .setAutoResolveMissingFeatures(false)
                .run((service, completer) -> {
                    // The cast relies on TelemetryConnection.createServiceInterface yielding a
                    // TelemetryService, local or proxied.
                    final TelemetryService proxiedService = (TelemetryService)service.getService();
                    proxiedService.sendTelemetry(config);
                    // Set as soon as sendTelemetry returns; no reply from the service is awaited.
                    completer.setResult(null);
                })
                .build());
    }
}
