package OooO00o.OooO00o.OooO00o.OooO0o0;

import android.content.Context;

/**
 * The sign-in of the older TUDC SDK, kept in the SharedPreferences file of the given name. A
 * palm sign-in replaces it, so that file is cleared.
 */
public class OooO0OO {
    private final String spName;

    private OooO0OO(String spName) {
        this.spName = spName;
    }

    public static OooO0OO OooO00o(String tudcSpName) {
        return new OooO0OO(tudcSpName);
    }

    public void OooO00o(Context context) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
