/*
 * Requests the account's order data with activity.openId, copies vipDay and purchased into the pay
 * activity, then signals its resultHandler with message 0 on success or 2 otherwise.
 */
package app.ui.task;

import com.galdelia.phonerecord.PayChooseActivity;

import core.common.util.helper.EventLogger;

import org.json.JSONObject;

// Fetches the account's VIP days and purchase for the pay screen: handler 0 when known, else 2.
public class VipRefreshTask implements Runnable {
    public PayChooseActivity activity;

    public VipRefreshTask(PayChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JSONObject res = EventLogger.fetchJson("http://app.service.example/v2/orderlist?open_id=" + activity.openId);
        // A failed request and a missing or empty vipDay both count as failure, because optString
        // returns empty for a missing key.
        if (res != null && !res.optString("vipDay").equals("")) {
            activity.vipDay = res.optString("vipDay");
            activity.purchased = res.optString("purchased");
            activity.resultHandler.sendEmptyMessage(0);
        } else {
            activity.resultHandler.sendEmptyMessage(2);
        }
    }
}
