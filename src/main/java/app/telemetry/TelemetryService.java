package app.telemetry;

import android.os.IInterface;

import gmsclient.TelemetryData;

/**
 * Binder interface of the client telemetry service.
 */
public interface TelemetryService extends IInterface {

    /**
     * Sends telemetry to the service.
     *
     * @param config The telemetry data to send
     */
    void sendTelemetry(final TelemetryData config);
}
