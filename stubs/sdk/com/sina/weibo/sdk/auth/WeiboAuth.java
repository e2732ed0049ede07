/*
 * Stand-in for the Weibo SDK, a sign-in service that no registry serves. Written from the app's
 * calls only: the app's registration (key, redirect page, scope). The stand-in signs in locally,
 * so it presents these to no server and keeps none of them.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    public static class AuthInfo {
        public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        }
    }

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }

    public WeiboAuth(Context context, AuthInfo authInfo) {
    }
}
