// Stand-in for the app-store billing service, which can't be had here: every purchase answers unpaid.
package billing;

import android.app.Activity;

public final class BillingStandIn {

    public interface Listener {
        void onResult(boolean paid);
    }

    private BillingStandIn() {
    }

    public static void purchase(Activity activity, Listener listener) {
        listener.onResult(false);
    }
}
