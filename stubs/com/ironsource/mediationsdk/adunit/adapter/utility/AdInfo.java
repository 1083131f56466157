/* Stand-in for the IronSource SDK's ad description (an ad service, not rebuilt): the stand-in's own network. */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    public String getAb() { return "A"; }

    public String getAdNetwork() { return "stand-in"; }

    public String getAdUnit() { return "rewarded_video"; }

    public String getCountry() { return ""; }

    public String getAuctionId() { return ""; }

    public String getEncryptedCPM() { return ""; }

    public String getInstanceId() { return "0"; }

    public String getInstanceName() { return "stand-in"; }
}
