/*
 * Stand-in for the Weibo SDK, a sign-in service that no registry serves. Written from the app's
 * calls only: receives the JSON answer of a request.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
