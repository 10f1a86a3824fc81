/*
 * Declares the three calls that AdIdServiceProxy sends across a binder and that AdIdServiceStub
 * subclasses implement.
 */
package app.adid;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdIdService extends IInterface {

    boolean isOptOutEnabled(boolean z) throws RemoteException;

    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;

}
