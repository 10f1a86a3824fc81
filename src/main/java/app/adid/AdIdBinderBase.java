/*
 * Wraps an IBinder and supplies the two steps each outgoing call needs: a request parcel that
 * starts with the interface token, and a synchronous transaction that returns the reply parcel to
 * the caller.
 */
package app.adid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class AdIdBinderBase implements IInterface {

    public final IBinder binder;
    /**
     * Written as the token at the head of every request built by newParcelWithToken.
     */
    public final String descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public AdIdBinderBase(IBinder binder, String descriptor) {
        this.binder = binder;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    public final Parcel newParcelWithToken() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * Sends the code with flags 0 and rethrows any exception the remote side wrote into the reply.
     * The request parcel is recycled in the finally block on every path. The reply is recycled
     * here only on a RuntimeException; otherwise the caller owns it and must recycle it.
     */
    public final Parcel transactAndRead(int code, Parcel parcelIn) throws RemoteException {
        Parcel parcelOut = Parcel.obtain();
        try {
            binder.transact(code, parcelIn, parcelOut, 0);
            parcelOut.readException();
            return parcelOut;
        } catch (RuntimeException e) {
            parcelOut.recycle();
            throw e;
        } finally {
            parcelIn.recycle();
        }
    }
}
