package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog, for a link or photos (see FacebookDialogBase):
 * it shows what is shared; "Post" posts it.
 */
public class ShareDialog extends FacebookDialogBase<Object, Sharer.Result> {
    static final int REQUEST_CODE = 0xface + 1;

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    public static boolean canShow(Class<?> contentType) {
        return FacebookSdk.isInitialized() && (contentType == ShareLinkContent.class || contentType == SharePhotoContent.class);
    }

    @Override
    protected String describe(Object content) {
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            return "Share on Facebook?\n" + link.getContentTitle() + "\n" + link.getContentDescription() + "\n"
                    + link.getContentUrl() + "\nimage: " + link.getImageUrl();
        }
        StringBuilder text = new StringBuilder("Share on Facebook?");
        for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
            text.append("\nphoto ").append(photo.getBitmap().getWidth()).append('x').append(photo.getBitmap().getHeight());
        }
        return text.toString();
    }

    @Override
    protected String action() {
        return "Post";
    }

    @Override
    protected Intent answer(Object content, View input) {
        return new Intent();
    }

    @Override
    protected Sharer.Result result(Intent answer) {
        // This stub's Sharer.Result is empty, unlike the SDK's, which carries the post id through
        // getPostId().
        return new Sharer.Result();
    }
}
