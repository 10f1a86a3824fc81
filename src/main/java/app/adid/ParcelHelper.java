package app.adid;

import android.os.Parcel;

/**
 * Booleans go over the binder as an int (1 or 0).
 */
public final class ParcelHelper {

    private ParcelHelper() {}

    public static void writeBoolean(Parcel parcel, boolean b) {
        parcel.writeInt(b ? 1 : 0);
    }

    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
