/*
 * Receives WeChat SDK callbacks: the intent that starts or restarts the activity goes to
 * handleIntent, which calls onResp. Pay and login answers become a broadcast whose action names
 * the type and the outcome, and login answers also carry the auth code. The activity then
 * finishes.
 */
package com.galdelia.phonerecord.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

// WeChat answers here: a login or payment answer is broadcast to the pay screens, then the screen closes.
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in line with the newest answer.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        boolean pay = resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX;
        if (pay || resp instanceof SendAuth.Resp) {
            // Any error code other than ok or user cancel counts as FAILED; a successful payment
            // gives the action ending in WEI_XIN_PAY_SUCCESS.
            String result = resp.errCode == BaseResp.ErrCode.ERR_OK ? "SUCCESS" : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "CANCEL" : "FAILED";
            Intent intent = new Intent("com.galdelia.phonerecord.WEI_XIN_" + (pay ? "PAY_" : "LOGIN_") + result);
            if (!pay) {
                // Reaching this line means resp is a SendAuth.Resp, so the cast holds.
                intent.putExtra("code", ((SendAuth.Resp) resp).code);
            }
            sendBroadcast(intent);
        }
        // Other responses send nothing but still close the screen.
        finish();
    }
}
