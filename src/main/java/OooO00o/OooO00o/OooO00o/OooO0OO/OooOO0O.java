package OooO00o.OooO00o.OooO00o.OooO0OO;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On each clock tick and connectivity change, refreshes a token that is close to expiry.
 */
public class OooOO0O extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        OooOO0.OooO00o(context).OooO00o(null, true);
    }
}
