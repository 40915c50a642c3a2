// Stand-in for the GDT ad SDK's manager (the SDK is not served in any registry): it keeps the app
// id it is initialised with; there is no ad server to register with.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {
    private static final GDTADManager instance = new GDTADManager();
    private String appId;

    public static GDTADManager getInstance() {
        return instance;
    }

    public boolean initWith(Context context, String appId) {
        this.appId = appId;
        return appId != null;
    }
}
