/*
 * Stand-in for the Alipay SDK's PayTask (not served; no pay service here). payV2 answers unpaid,
 * as a cancelled payment ("6001"). Only a test's own call to answerNextPay sets another answer,
 * for the next payV2 alone.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextAnswer;
    private static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
            Map<String, String> answer = nextAnswer;
            nextAnswer = null;
            if (answer != null) {
                return answer;
            }
        }
        Map<String, String> unpaid = new HashMap<String, String>();
        unpaid.put("resultStatus", "6001");
        unpaid.put("result", "");
        unpaid.put("memo", "用户取消");
        return unpaid;
    }

    /** For tests: the answer of the next payV2. */
    public static synchronized void answerNextPay(Map<String, String> answer) {
        nextAnswer = answer;
    }

    /** For tests: the order string the last payV2 was handed. */
    public static synchronized String lastOrderInfo() {
        return lastOrderInfo;
    }
}
