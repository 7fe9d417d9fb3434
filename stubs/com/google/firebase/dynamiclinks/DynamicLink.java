/*
 * Short links are made on the device, at once and with no service call, and any Android parameters
 * given are dropped.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Firebase's DynamicLink builders; short links are https://DOMAIN/CODE, CODE a hash of the link. */
public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class AndroidParameters {

        private AndroidParameters() {
        }

        public static final class Builder {
            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    public static final class Builder {

        private Uri link;
        private String domain;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            String code = Integer.toString(link.toString().hashCode() & 0x7fffffff, 36);
            return Tasks.forResult(new ShortDynamicLink(Uri.parse("https://" + domain + "/" + code)));
        }
    }
}
