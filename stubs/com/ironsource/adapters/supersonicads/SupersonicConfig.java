/* Stand-in for the IronSource SDK's adapter settings (an ad service, not rebuilt); it keeps the flag. */
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {
    private static final SupersonicConfig config = new SupersonicConfig();
    public boolean clientSideCallbacks;

    public static SupersonicConfig getConfigObj() {
        return config;
    }

    public void setClientSideCallbacks(boolean clientSide) {
        clientSideCallbacks = clientSide;
    }
}
