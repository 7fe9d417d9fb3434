package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's AdRequest (no targeting options are used). */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
