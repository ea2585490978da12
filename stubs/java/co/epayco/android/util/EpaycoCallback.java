// Stand-in for the Epayco SDK callback (card payment service): answers arrive on the main thread; for runs and tests.
package co.epayco.android.util;

import org.json.JSONException;
import org.json.JSONObject;

public interface EpaycoCallback {
    void onSuccess(JSONObject data) throws JSONException;

    void onError(Exception error);
}
