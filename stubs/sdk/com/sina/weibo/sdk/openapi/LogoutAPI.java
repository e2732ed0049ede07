/*
 * Stand-in for the Weibo SDK, a sign-in service that no registry serves. Written from the app's
 * calls only. The sign-in is local, so there is nothing to revoke: logout answers as a successful
 * logout, {"result":"true"}, and sends nothing.
 */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI {

    public LogoutAPI(Oauth2AccessToken token) {
    }

    public void logout(RequestListener listener) {
        listener.onComplete("{\"result\":\"true\"}");
    }
}
