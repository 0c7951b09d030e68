/*
 * Handles an exit request by broadcasting an exit event with no payload, then telling the
 * listener, if one is given, that no exit dialog is provided.
 */
package com.netease.nusdk.npsdk.stub;

import android.app.Activity;
import android.util.Log;

import com.netease.nusdk.base.IExiter;
import com.netease.nusdk.helper.NEOnlineExitListener;

public class ExiterImpl implements IExiter
{

    /* (non-Javadoc)
     * @see com.netease.nusdk.base.IExiter#exit(android.app.Activity, com.netease.nusdk.helper.NEOnlineExitListener)
     */
    @Override
    public void exit(Activity activity, NEOnlineExitListener listener)
    {
        Log.e("NUSDK_npsdk_internal", "exit");
        // The broadcast is sent even when listener is null.
        ApiCheckSendBroadcast.send(activity, ApiCheckSendBroadcast.NUSDK_EXIT, null);
        
        if (listener != null) {
            // The listener is told no exiter is provided, so the caller handles exiting.
            listener.onNoExiterProvide();
        }
    }

}
