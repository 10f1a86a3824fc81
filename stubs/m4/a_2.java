// Stand-in for Play services' advertising-id client (a_2.a(ctx)) and its Info (a_3, a() = id): there are no Play services here, so a() throws k5.d_2.
package m4;

import android.content.Context;

import java.io.IOException;

public class a_2 {
    public static a_3 a(Context context) throws IOException, k5.d_2 {
        throw new k5.d_2();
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
