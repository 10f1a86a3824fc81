// Stand-in for the ads SDK's configuration (its start-up and the key of its ads setting).
package adcore;

import android.content.Context;

public class AdsConfig {

    public static final String adSetting = "ads_enabled";

    public static void initialize(Context context) {
    }
}
