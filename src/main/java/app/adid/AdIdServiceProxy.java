/*
 * Client side of the advertising-identifier binder interface. Each method builds a token-prefixed
 * request, transacts it with a fixed code, reads one value from the reply and recycles the reply.
 * The codes used are 1 for getId, 2 for isOptOutEnabled and 6 for isLimitAdTrackingEnabled.
 */
package app.adid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdIdServiceProxy extends AdIdBinderBase implements AdIdService {

    public AdIdServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean isOptOutEnabled(boolean b) throws RemoteException {
        Parcel parcel = newParcelWithToken();
        // The flag follows the interface token, so it is the only argument in the request.
        ParcelHelper.writeBoolean(parcel, b);
        // The reassignment drops the request reference, which transactAndRead has already
        // recycled.
        parcel = transactAndRead(2, parcel);
        boolean optOutEnabled = ParcelHelper.readBoolean(parcel);
        parcel.recycle();
        return optOutEnabled;
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel parcel = transactAndRead(1, newParcelWithToken());
        String id = parcel.readString();
        parcel.recycle();
        return id;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel parcel = transactAndRead(6, newParcelWithToken());
        boolean limitAdTrackingEnabled = ParcelHelper.readBoolean(parcel);
        parcel.recycle();
        return limitAdTrackingEnabled;
    }
}
