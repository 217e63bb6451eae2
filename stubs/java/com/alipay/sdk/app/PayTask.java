/* Stand-in for the Alipay SDK's payment task. Written from this app's calls. Nothing is paid here:
 * pay() answers at once as a payment the user left unpaid (resultStatus 6001), unless a test set
 * another answer with testSetResult. No Alipay account exists on the device unless a test says so
 * with testSetAccount. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final String UNPAID_RESULT = "resultStatus={6001};memo={用户取消支付};result={}";

    private static volatile String testResult;
    private static volatile String lastPayInfo;
    private static volatile boolean testAccount;

    public PayTask(Activity activity) {
    }

    /** Takes the signed order text and gives the result text "resultStatus={..};memo={..};result={..}". */
    public String pay(String payInfo) {
        lastPayInfo = payInfo;
        String result = testResult;
        return result != null ? result : UNPAID_RESULT;
    }

    public boolean checkAccountIfExist() {
        return testAccount;
    }

    /** Test hook: whether an Alipay account exists on the device. */
    public static void testSetAccount(boolean exists) {
        testAccount = exists;
    }

    /** Test hook: the answer of every later pay(); null gives back the unpaid answer. */
    public static void testSetResult(String result) {
        testResult = result;
    }

    /** Test hook: the order text of the last pay(), or null. */
    public static String testLastPayInfo() {
        return lastPayInfo;
    }
}
