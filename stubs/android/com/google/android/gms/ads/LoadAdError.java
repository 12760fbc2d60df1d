// Stand-in for the load error of play-services-ads, which no registry here serves.
package com.google.android.gms.ads;

public final class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
