/*
 * Forwards the helper's analytics hooks to the Umeng SDK: init, events with a label or a parameter
 * map, and process-kill reporting. Subclasses still supply everything else MyHelper requires.
 */
package com.lantarel;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public abstract class MyHelperUmeng extends MyHelper {

    @Override
    protected void _initUmengSdk() {
        UMConfigure.init(activityObj,UMConfigure.DEVICE_TYPE_PHONE,null);
    }

    @Override
    protected void umeng_onEvent(Context ctx, String eventName, String label) {
        // The label form logs against the helper's activity and ignores the ctx argument, unlike
        // the map form.
        MobclickAgent.onEvent(this.getActivity(), eventName, label);
    }

    @Override
    protected void umeng_onEvent(Context ctx, String eventName, Map<String, String> map) {
        MobclickAgent.onEvent(ctx, eventName, map);
    }

    @Override
    protected void umeng_onKillProcess(Context ctx) {
        MobclickAgent.onKillProcess(ctx);
    }
}
