// Stand-in for the ads SDK's ad request, which carries the signals sent with it.
package adrequest;

import android.os.Bundle;

public class AdRequest {

    private final Bundle signals = new Bundle();

    public Bundle getSignals() {
        return signals;
    }
}
