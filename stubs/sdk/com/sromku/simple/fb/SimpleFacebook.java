/*
 * Stand-in for Simple Facebook, a sign-in service that no registry serves. Written from the app's
 * calls only. Login answers at once as a successful sign-in of a local test account: its user id
 * is derived from the app's package, its token is new at each login. A post is recorded here
 * (account, text, image size) and nothing is sent.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SimpleFacebook {

    public static class Post {
        public final String userId;
        public final String text;
        public final int width;
        public final int height;

        Post(String userId, String text, Bitmap image) {
            this.userId = userId;
            this.text = text;
            width = (image != null) ? image.getWidth() : 0;
            height = (image != null) ? image.getHeight() : 0;
        }
    }

    private static SimpleFacebook sInstance = null;

    private final String mUserId;
    private String mAccessToken = "";
    private final List<Post> mPosts = new ArrayList<Post>();

    private SimpleFacebook(Activity activity) {
        mUserId = String.valueOf(activity.getPackageName().hashCode() & 0x7fffffff);
    }

    public static synchronized SimpleFacebook getInstance(Activity activity) {
        if (sInstance == null)
            sInstance = new SimpleFacebook(activity);
        return sInstance;
    }

    public void login(OnLoginListener listener) {
        mAccessToken = UUID.randomUUID().toString();
        listener.onLogin();
    }

    public void logout(OnLogoutListener listener) {
        mAccessToken = "";
        listener.onLogout();
    }

    /** The signed-in account's id. */
    public String getUserId() {
        return mUserId;
    }

    /** The token of the last login, "" when logged out. */
    public String getAccessToken() {
        return mAccessToken;
    }

    public void publish(String text, Bitmap image) {
        mPosts.add(new Post(mUserId, text, image));
    }

    /** The posts made so far, oldest first. */
    public List<Post> getPosts() {
        return mPosts;
    }
}
