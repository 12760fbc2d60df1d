// Stand-in for the IMA SDK's AdEvent, which no registry here serves: only the types the app uses.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {

    AdEventType getType();

    enum AdEventType {
        LOADED,
        COMPLETED,
        SKIPPED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }
}
