package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook SDK's link to share: title, description, link and its image. */
public final class ShareLinkContent {
    /**
     * Unlike the Facebook SDK's ShareLinkContent, which extends ShareContent, this stub keeps only
     * these four fields, with no quote, hashtag, people ids, place id or ref.
     */
    private final String contentTitle;
    private final String contentDescription;
    private final Uri contentUrl;
    private final Uri imageUrl;

    private ShareLinkContent(Builder b) {
        contentTitle = b.contentTitle;
        contentDescription = b.contentDescription;
        contentUrl = b.contentUrl;
        imageUrl = b.imageUrl;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public static final class Builder {
        private String contentTitle;
        private String contentDescription;
        private Uri contentUrl;
        private Uri imageUrl;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
