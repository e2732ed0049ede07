/*
 * Stand-in for the Weibo SDK, a sign-in service that no registry serves. Written from the app's
 * calls only. Sign-in answers at once as a successful sign-in of a local test account: its uid is
 * derived from the app's package, its token is new at each sign-in. Nothing goes over the network.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

    /** How long a sign-in of the test account lasts. */
    private static final long EXPIRES_IN_S = 24 * 3600;

    private final Activity mActivity;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        mActivity = activity;
    }

    public void authorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("uid", String.valueOf(mActivity.getPackageName().hashCode() & 0x7fffffff));
        values.putString("access_token", UUID.randomUUID().toString());
        values.putString("expires_in", String.valueOf(EXPIRES_IN_S));
        listener.onComplete(values);
    }

    /**
     * authorize starts no other app, so no sign-in waits for an activity result.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
