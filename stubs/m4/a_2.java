// Stand-in for Play services' advertising-id client (a_2.a(ctx)) and its Info (a_3, a() = id), answering as a device with Play services does (k5.b_2 reports them available): the id is a random UUID made once for this device and then kept in its own preferences.
package m4;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class a_2 {
    public static synchronized a_3 a(Context context) throws IOException, k5.d_2 {
        SharedPreferences prefs = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return new a_3(id);
    }

    public static class a_3 {
        private final String id;

        public a_3(String id) {
            this.id = id;
        }

        public String a() {
            return id;
        }
    }
}
