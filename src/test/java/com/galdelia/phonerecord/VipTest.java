/*
 * Tests login, payment and membership screens against BackendStub, with WeChat's answers fed in
 * through the SDK's own message channel. Background work is awaited with waitFor, which idles the
 * main looper between polls. The open_id and the VIP flag in cfg carry login and membership state,
 * and tests set them directly to start from a known state.
 */
package com.galdelia.phonerecord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.BackendStub;
import com.galdelia.phonerecord.wxapi.WXEntryActivity;
import com.galdelia.phonerecord.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipTest {
    static final String IS_VIP = "com.galdelia.phonerecord.IS_VIP";
    Application app;
    SharedPreferences cfg;

    @Before
    public void setUp() {
        BackendStub.start();
        BackendStub.reset();
        app = RuntimeEnvironment.getApplication();
        cfg = app.getSharedPreferences("cfg", 0);
    }

    /**
     * Polls up to 250 times, 20 ms apart (about five seconds), idling the main looper so posted
     * results land. It fails if the condition is still false after the last poll.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // WeChat's part: its answer sent to our entry screen through the SDK's own channel
    void weixinAnswers(Class<? extends Activity> entry, BaseResp resp) {
        // The bundle carries the response fields plus the SDK's token key and value, as an
        // incoming WeChat message would.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // The SDK's send is only recorded as a started intent, so the entry activity is built from
        // it to handle the answer.
        Robolectric.buildActivity(entry, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // installs WeChat signed with the certificate the SDK checks (read from the SDK's class)
    void installWeixin() throws Exception {
        // ISO-8859-1 maps each byte to one char, so ASCII hex text inside the class file survives
        // unchanged.
        String cls = new String(IWXAPI.class.getResourceAsStream("WXApiImplComm.class").readAllBytes(), "ISO-8859-1");
        Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(cls);
        assertTrue(cert.find());
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // The first matching hex run becomes the installed package's signature.
        wx.signatures = new Signature[]{new Signature(cert.group())};
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    @Test
    public void weixinLoginShowsAccountDays() throws Exception {
        // The account wx_C1 has 7 days, and the test expects login code C1 to come back as that
        // open id.
        BackendStub.setAccount("wx_C1", 7, false);
        PayChooseActivity a = Robolectric.buildActivity(PayChooseActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "C1";
        weixinAnswers(WXEntryActivity.class, resp);
        // Both the stored open_id and the days text are set asynchronously, so both are polled.
        waitFor(() -> cfg.getString("open_id", "").equals("wx_C1") && a.vipTextView.getText().toString().contains("7"));
    }

    @Test
    public void anotherAppCannotSendWeixinAnswers() throws Exception {
        Robolectric.buildActivity(PayChooseActivity.class).setup();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // Sent from another package's context, the login-failed broadcast must show no toast.
        app.createPackageContext("com.other", 0).sendBroadcast(new Intent("com.galdelia.phonerecord.WEI_XIN_LOGIN_FAILED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payWithWeixinAndAlipay() throws Exception {
        installWeixin();
        cfg.edit().putString("open_id", "wx_P").commit();
        BackendStub.setAccount("wx_P", 0, false);
        // mType 4 reappears as payType in the prepay request checked below.
        Intent intent = new Intent(app, PayChooseTypeActivity.class).putExtra("mType", "4");
        PayChooseTypeActivity a = Robolectric.buildActivity(PayChooseTypeActivity.class, intent).setup().get();
        // The Alipay attempt must end in the pay_error3 toast, with both choices enabled again
        // afterwards.
        a.alipayLayout.performClick();
        waitFor(() -> app.getString(R.string.pay_error3).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.alipayLayout.isEnabled() && a.weixinLayout.isEnabled());
        a.weixinLayout.performClick();
        // The stub's request log must show the prepay call with the stored open id and the plan
        // type.
        waitFor(() -> BackendStub.requests().contains("/prepay/weixin?open_id=wx_P&payType=4"));
        // A default PayResp is delivered to the pay entry screen, after which the choice screen
        // must be finishing.
        weixinAnswers(WXPayEntryActivity.class, new PayResp());
        assertTrue(a.isFinishing());
    }

    /**
     * Stores the open id before the order screen starts, so its query reads the new value.
     */
    PayOrderActivity orders(String openId) {
        cfg.edit().putString("open_id", openId).commit();
        return Robolectric.buildActivity(PayOrderActivity.class).setup().get();
    }

    @Test
    public void orderHistory() throws Exception {
        BackendStub.addOrder("wx_O", "2024-01-01", "2025-01-01", "2024-01-01 10:00");
        PayOrderActivity a = orders("wx_O");
        // The adapter only appears once the order query has returned.
        waitFor(() -> a.listView.getAdapter() != null);
        // Row 0 is built directly from the adapter rather than read from laid-out children.
        View row = a.listView.getAdapter().getView(0, null, a.listView);
        assertTrue(((TextView) row.findViewById(R.id.tvPayTime)).getText().toString().contains("2024-01-01 10:00"));
        // An id with no orders toasts order_query_0 and finishes; a blank id gives order_query_1.
        PayOrderActivity none = orders("wx_none");
        waitFor(none::isFinishing);
        assertEquals(app.getString(R.string.order_query_0), ShadowToast.getTextOfLatestToast());
        PayOrderActivity noLogin = orders("");
        waitFor(noLogin::isFinishing);
        assertEquals(app.getString(R.string.order_query_1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void daysSetVipAndPurchaseHidesWeekOffer() throws Exception {
        // Starts with the VIP flag true while the backend reports 0 days. Loading the account must
        // clear the flag and show the week offer.
        cfg.edit().putString("open_id", "wx_V").putBoolean(IS_VIP, true).commit();
        BackendStub.setAccount("wx_V", 0, false);
        ActivityController<PayChooseActivity> c = Robolectric.buildActivity(PayChooseActivity.class).setup();
        waitFor(() -> c.get().weekView.getVisibility() == View.VISIBLE);
        assertFalse(cfg.getBoolean(IS_VIP, true));
        // With 30 days and the last argument true, pausing and resuming reloads the account, which
        // must set the flag and hide the week offer.
        BackendStub.setAccount("wx_V", 30, true);
        c.pause().resume();
        waitFor(() -> cfg.getBoolean(IS_VIP, false));
        assertEquals(View.GONE, c.get().weekView.getVisibility());
    }

    @Test
    public void planWithoutLoginAsksWeixinLogin() throws Exception {
        installWeixin();
        PayChooseActivity a = Robolectric.buildActivity(PayChooseActivity.class).setup().get();
        // Clears earlier starts, so the next one read is the one the plan tap caused.
        shadowOf(app).clearNextStartedActivities();
        a.findViewById(R.id.tvYear).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The tap must send the WeChat package the SDK's send-auth command, a login request.
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, sent.getIntExtra("_wxapi_command_type", 0));
    }
}
