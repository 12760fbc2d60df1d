// Stand-in for the load error of play-services-ads, which no registry here serves: it carries nothing.
package com.google.android.gms.ads;

public final class LoadAdError {
}
