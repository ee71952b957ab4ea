// Stand-in for the Alipay SDK's PayTask (not served here), a billing stand-in that takes no money:
// payV2 answers unpaid (resultStatus "4000") unless a test set another status with setResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    static String resultStatus = "4000";

    public PayTask(Activity activity) {
    }

    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", resultStatus.equals("9000") ? "" : "订单支付失败");
        return result;
    }
}
