/*
 * Only the short link; Firebase's ShortDynamicLink interface also gives a preview link and
 * warnings.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Stand-in for Firebase's ShortDynamicLink. */
public class ShortDynamicLink {

    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }
}
