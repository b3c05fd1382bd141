// Stand-in for the Ping++ payment SDK (com.pingplusplus.android.Pingpp). No payment channel (Alipay,
// WeChat Pay, ...) is available here, so nothing is paid: createPayment starts nothing and answers the
// activity, as the payment screen would, with onActivityResult(REQUEST_CODE_PAYMENT, RESULT_OK, data)
// where data carries pay_result "cancel". Only test code may set testResult to get another answer.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 241;

    /** Set only by tests: the pay_result to answer instead of "cancel" (e.g. "success"); null = unpaid. */
    public static volatile String testResult = null;

    public static void createPayment(final Activity activity, String charge, String qwalletScheme) {
        final String result = testResult != null ? testResult : "cancel";
        final Intent data = new Intent();
        data.putExtra("pay_result", result);
        data.putExtra("error_msg", "cancel".equals(result) ? "user_cancelled" : "");
        data.putExtra("extra_msg", "cancel".equals(result) ? "no payment channel available" : "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new IllegalStateException(cause);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot deliver the payment result", e);
                }
            }
        });
    }
}
