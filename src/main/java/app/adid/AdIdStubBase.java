package app.adid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Service-side binder base. It attaches itself under the descriptor, so queryLocalInterface on it
 * returns the object itself.
 */
public class AdIdStubBase extends Binder implements IInterface {

    public AdIdStubBase() {
        attachInterface(this, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
