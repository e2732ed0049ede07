/*
 * Stand-in for the Weibo SDK, a sign-in service that no registry serves. Written from the app's
 * calls only: receives the outcome of a sign-in.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    /** values holds "uid", "access_token" and "expires_in" (seconds). */
    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}
