// Stand-in for the GDT ad SDK's global settings (the SDK is not served in any registry): it keeps
// the store channel it is given.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static int channel = -1;

    public static void setChannel(int channel) {
        GlobalSetting.channel = channel;
    }
}
