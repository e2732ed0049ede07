/*
 * Stand-in for the Weibo SDK, a sign-in service that no registry serves. Posts a text with an
 * image for the signed-in account, as MainActivity.performPublish asks: the post is recorded here
 * (account, text, image size) and nothing is sent.
 */
package com.sina.weibo.sdk.openapi;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.ArrayList;
import java.util.List;

public class PostAPI {

    public static class Post {
        public final String uid;
        public final String text;
        public final int width;
        public final int height;

        Post(String uid, String text, Bitmap image) {
            this.uid = uid;
            this.text = text;
            width = (image != null) ? image.getWidth() : 0;
            height = (image != null) ? image.getHeight() : 0;
        }
    }

    private static final List<Post> sPosts = new ArrayList<Post>();

    private final Oauth2AccessToken mToken;

    public PostAPI(Oauth2AccessToken token) {
        mToken = token;
    }

    public void post(String text, Bitmap image) {
        sPosts.add(new Post(mToken.getUid(), text, image));
    }

    /** The posts made so far, oldest first. */
    public static List<Post> getPosts() {
        return sPosts;
    }
}
