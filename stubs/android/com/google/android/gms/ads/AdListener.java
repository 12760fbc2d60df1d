// Stand-in for the ad listener of play-services-ads, which no registry here serves.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
