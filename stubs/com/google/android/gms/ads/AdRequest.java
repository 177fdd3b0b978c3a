package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request; it carries nothing, as there is no ad network here.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
