package app.telemetry;

import android.os.IBinder;
import android.os.Parcel;

import gmsclient.TelemetryData;

import remoteservice.ParcelWriter;
import remoteservice.RemoteProxy;

/**
 * A proxied implementation of a {@link TelemetryService}.
 */
public final class TelemetryServiceProxy extends RemoteProxy implements TelemetryService
{
    /**
     * Constructor
     *
     * @param iBinder The binder of the remote service
     */
    TelemetryServiceProxy(final IBinder iBinder)
    {
        // This descriptor must match the one used in TelemetryConnection, or the remote side
        // rejects the calls.
        super(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
    }

    /**
     * @see TelemetryService#sendTelemetry(TelemetryData)
     */
    @Override
    public final void sendTelemetry(final TelemetryData request)
    {
        Parcel _data = newRequestParcel();
        ParcelWriter.writeParcelable(_data, request);
        // Code 1 selects sendTelemetry on the remote side; as a one-way call no reply is read.
        transactOneway(1, _data);
    }
}
