package OooO00o.OooO00o.OooO00o.OooO0OO;

import android.content.Context;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.XNManager;

/**
 * Refreshes the access token through XNManager. In the background (auto) only a signed-in
 * session is refreshed, and only when its token has 30 minutes or less left; a caller's refresh
 * always runs.
 */
public class OooOO0 {
    private static OooOO0 sInstance;
    private final Context mContext;
    public PalmAuthParam OooO0OO_2;

    private OooOO0(Context context) {
        this.mContext = context;
    }

    public static synchronized OooOO0 OooO00o(Context context) {
        if (sInstance == null) {
            sInstance = new OooOO0(context.getApplicationContext());
        }
        return sInstance;
    }

    public void OooO00o(PalmID.IPalmApiListener<String> listener, boolean auto) {
        if (auto && !XNManager.getInstance().isLogged(mContext)) {
            return;
        }
        XNManager.getInstance().refreshToken(mContext, auto ? null : "force", listener);
    }
}
