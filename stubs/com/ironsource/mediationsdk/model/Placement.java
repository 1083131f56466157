/* Stand-in for the IronSource SDK's ad placement (an ad service, not rebuilt): one reward a placement. */
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    public String getRewardName() {
        return "reward";
    }

    public int getRewardAmount() {
        return 1;
    }

    public int getPlacementId() {
        return placementName == null ? 0 : placementName.hashCode();
    }

    public String getPlacementName() {
        return placementName;
    }
}
