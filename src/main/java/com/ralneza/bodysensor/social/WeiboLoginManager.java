/*
 * Handles Weibo SSO login and logout for an activity. A lazily created singleton builds a
 * WeiboAuth from the app key, redirect URL and permission scopes, then builds an SsoHandler on top
 * of it. Callers start login with setAuthListener and must forward the activity's onActivityResult
 * here so the handler can finish authorization. Logout needs a valid token, and its outcome goes
 * to the listener set through setLogoutListener. releastInstance drops the shared instance and
 * every reference it holds.
 */
package com.ralneza.bodysensor.social;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.bodysensor.util.UtilDBG;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLoginManager {

    /**
     * Shared instance: null until the first getInstance call, and null again after
     * releastInstance.
     */
    private static WeiboLoginManager mManager = null;

    protected Activity mActivity;
    protected WeiboAuth mWeiboAuth;
    protected SsoHandler mSsoHandler;
    private RequestListener mLogoutListener;


    public void setLogoutListener(RequestListener listener){
        mLogoutListener = listener;
    }

    private WeiboLoginManager(Activity activity) {
        mActivity = activity;

        mWeiboAuth = new WeiboAuth(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(mActivity, mWeiboAuth);
    }

    /**
     * The activity argument is used only when no instance exists. Later calls return the instance
     * tied to the earlier activity until releastInstance resets it.
     */
    public static synchronized WeiboLoginManager getInstance(Activity activity){
        if (mManager == null) {
            mManager = new WeiboLoginManager(activity);
        }
        return mManager;
    }

    /**
     * Also clears the static instance, so the next getInstance builds a new manager for the
     * activity it receives. Do not start a login on this object afterwards, because its handler is
     * now null.
     */
    public void releastInstance(){
        mActivity = null;
        mWeiboAuth = null;
        mSsoHandler = null;
        mManager = null;
        mLogoutListener = null;
    }


    /**
     * Starts authorization right away instead of only storing the listener. The listener gets the
     * outcome once onActivityResult forwards the result, and mSsoHandler must still be set.
     */
    public void setAuthListener(WeiboAuthListener listener){
        Log.e("WeiboLoginManager", "[DEV] activityResult - mSsoHandler = " + mSsoHandler);

        mSsoHandler.authorize(listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.e("WeiboLoginManager", "[DEV] activityResult - mSsoHandler = " + mSsoHandler);

        // The null check means a result arriving after releastInstance is ignored.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public void logout(Oauth2AccessToken token){
        // Does nothing and notifies no listener when the token is null or its session is not
        // valid.
        if (token != null && token.isSessionValid()){
            UtilDBG.e("[DEV] Click to logout");
            LogoutAPI logoutAPI = new LogoutAPI(token);
            logoutAPI.logout(new RequestListener(){
                @Override
                public void onComplete(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject retObj = new JSONObject(response);
                            if (retObj.isNull("error")) {
                                String ret = retObj.getString("result");
                                boolean logout = "true".equalsIgnoreCase(ret);

                            } else {
                                String error_code = retObj.getString("error_code");
                                boolean isSessionExpired = error_code.equals("21317");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The raw response is forwarded whether or not it parsed, including an empty
                    // response.
                    if(mLogoutListener != null){
                        mLogoutListener.onComplete(response);
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    UtilDBG.e("[DEV] WeiboException： " + e.getMessage());

                    // Request errors reach the same logout listener through onWeiboException.
                    if(mLogoutListener != null){
                        mLogoutListener.onWeiboException(e);
                    }
                }
            });
        }
    }
}
