/*
 * Turns a raw IBinder into an AdIdService, preferring an in-process implementation over a proxy.
 */
package app.adid;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdIdServiceStub extends AdIdStubBase implements AdIdService {

    /**
     * Returns null for a null binder. The local object under the interface descriptor is returned
     * only if it implements AdIdService; otherwise calls go through a new AdIdServiceProxy.
     */
    public static AdIdService asInterface(IBinder adIdBinder) {
        if (adIdBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = adIdBinder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        return queryLocalInterface instanceof AdIdService ? (AdIdService) queryLocalInterface : new AdIdServiceProxy(adIdBinder);
    }
}
