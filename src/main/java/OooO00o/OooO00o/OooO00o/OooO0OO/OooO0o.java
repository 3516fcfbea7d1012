package OooO00o.OooO00o.OooO00o.OooO0OO;

import OooO00o.OooO00o.OooO00o.OooO0O0.OooO00o_2;

import android.content.Context;
import android.content.Intent;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmDefaultImpl;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.palmsdk.auth.PalmStatusReceiver;

/**
 * The SDK's own status receiver. On each account change it reads the stored session: signed out,
 * it answers the pending logout listener (OooO0O0_2, one-shot) and tells the logged listeners once;
 * signed in with a new account JSON, it tells the profile listeners.
 */
public class OooO0o extends PalmStatusReceiver {
    public PalmID.IPalmApiListener<Boolean> OooO0O0_2;
    private boolean wasLogged = true;
    private String account;

    public OooO0o(PalmAuthParam authParam) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PalmID palmID = PalmID.getInstance();
        if (palmID instanceof PalmDefaultImpl) {
            boolean logged = XNManager.getInstance().isLogged(context);
            if (logged) {
                String info = OooO00o_2.OooO00o(context).OooO0O0.loadString("account");
                if (info != null && !info.isEmpty() && !info.equals(account)) {
                    account = info;
                    ((PalmDefaultImpl) palmID).notifyProfileListener(info);
                }
            } else {
                account = null;
                PalmID.IPalmApiListener<Boolean> listener = OooO0O0_2;
                OooO0O0_2 = null;
                if (listener != null) {
                    listener.onSuccess(Boolean.TRUE);
                }
                if (wasLogged) {
                    ((PalmDefaultImpl) palmID).notifyLoggedListener(false);
                }
            }
            wasLogged = logged;
        }
        super.onReceive(context, intent);
    }
}
