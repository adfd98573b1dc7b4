// Stand-in for the Facebook SDK's com.facebook.share.ShareApi (the SDK can't reach Facebook
// here). Posts go to an in-process timeline instead of the Graph API: each gets a post id made
// from the place and its number, as Graph ids are, and can be read back.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Posts to the current user's timeline. The callback runs on the main thread after the call
 * returns, as after a network round trip.
 */
public final class ShareApi {

    /**
     * Posts made in this process, oldest first, each {post id, message, place id}.
     */
    private static final List<String[]> timeline = Collections.synchronizedList(new ArrayList<String[]>());

    private ShareApi() {
    }

    public static void share(final String message, final ShareLinkContent content,
                             final FacebookCallback<Sharer.Result> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AccessToken.getCurrentAccessToken() == null) {
                    callback.onError(new FacebookException("No Facebook session"));
                } else if (content == null || content.getPlaceId() == null || content.getPlaceId().length() == 0) {
                    callback.onError(new FacebookException("A check-in needs a place"));
                } else if (message == null || message.trim().length() == 0) {
                    callback.onError(new FacebookException("The message is empty"));
                } else {
                    String postId = content.getPlaceId() + "_" + (timeline.size() + 1);
                    timeline.add(new String[]{postId, message, content.getPlaceId()});
                    callback.onSuccess(new Sharer.Result(postId));
                }
            }
        });
    }

    /**
     * The posts made so far.
     */
    public static List<String[]> getPosts() {
        return new ArrayList<>(timeline);
    }
}
