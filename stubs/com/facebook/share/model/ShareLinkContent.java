// Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent (the SDK can't reach
// Facebook here): the content of a post, here the place it checks in at.
package com.facebook.share.model;

/**
 * Post content built with Builder.
 */
public class ShareLinkContent {
    private final String placeId;

    private ShareLinkContent(Builder builder) {
        this.placeId = builder.placeId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public static class Builder {
        private String placeId;

        public Builder setPlaceId(String placeId) {
            this.placeId = placeId;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
