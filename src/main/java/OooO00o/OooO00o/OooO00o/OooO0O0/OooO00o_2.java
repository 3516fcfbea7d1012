package OooO00o.OooO00o.OooO00o.OooO0O0;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's string store over SharedPreferences: the account config and JSON, and the linked palm
 * app. A missing key loads as null.
 */
public class OooO00o_2 {
    public final Store OooO0O0;

    private OooO00o_2(Context context) {
        OooO0O0 = new Store(context.getSharedPreferences("palm_store", Context.MODE_PRIVATE));
    }

    public static OooO00o_2 OooO00o(Context context) {
        return new OooO00o_2(context);
    }

    public static class Store {
        private final SharedPreferences prefs;

        Store(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String loadString(String key) {
            return prefs.getString(key, null);
        }

        public void saveString(String key, String value) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
