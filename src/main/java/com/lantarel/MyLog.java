/*
 * Logs under the one tag "BBLJ". MyLogD, MyLogE and LOGE print while MYLOG_ENABLED is true, but
 * LOGD depends on LOG_ENABLED, which is false, so LOGD calls print nothing.
 */
package com.lantarel;

import android.util.Log;

public abstract class MyLog {
    public static final boolean LOG_ENABLED = false;
    public static final boolean MYLOG_ENABLED = true;

    public static void MyLogD(String logText) {
        if (MyLog.MYLOG_ENABLED)
            Log.d("BBLJ", logText);
    }

    public static void MyLogE(String logText) {
        if (MyLog.MYLOG_ENABLED)
            Log.e("BBLJ", logText);
    }

    public static void LOGE(String logText) {
        if (MyLog.MYLOG_ENABLED)
            Log.e("BBLJ", logText);
    }

    public static void LOGD(String logText) {
        if (MyLog.LOG_ENABLED)
            Log.d("BBLJ", logText);
    }
}
