/*
 * Tests under Robolectric how AdIdServiceStub.asInterface picks an implementation: a foreign
 * Binder gets a proxy whose calls travel as transactions to a fake remote, null stays null, and a
 * local stub comes back as itself.
 */
package app.adid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdIdServiceStubTest {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** The remote service's side of the wire: answers getId (1), isOptOutEnabled (2), isLimitAdTrackingEnabled (6). */
    private static final class RemoteService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws SecurityException when the caller wrote a different interface token.
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            if (code == 1) {
                reply.writeString("ad-id-42");
            } else {
                // Code 2 echoes the int it received, so isOptOutEnabled(true) comes back true only
                // if the flag crossed the wire; every other code, 6 included, answers 0, which
                // reads as false.
                reply.writeInt(code == 2 ? data.readInt() : 0);
            }
            return true;
        }
    }

    @Test
    public void foreignBinderGetsProxyThatCallsOverBinder() throws Exception {
        // A plain Binder is not a local stub, so it gets wrapped in a proxy.
        AdIdService service = AdIdServiceStub.asInterface(new RemoteService());

        assertTrue(service instanceof AdIdServiceProxy);
        assertEquals("ad-id-42", service.getId());
        assertFalse(service.isLimitAdTrackingEnabled());
        assertTrue(service.isOptOutEnabled(true));
    }

    @Test
    public void nullGivesNullAndLocalStubGivesItself() {
        AdIdServiceStub local = new AdIdServiceStub() {
            public boolean isOptOutEnabled(boolean z) { return z; }
            public String getId() { return "local"; }
            public boolean isLimitAdTrackingEnabled() { return false; }
        };

        assertNull(AdIdServiceStub.asInterface(null));
        // A local stub is returned itself, with no proxy in between.
        assertSame(local, AdIdServiceStub.asInterface(local));
    }
}
