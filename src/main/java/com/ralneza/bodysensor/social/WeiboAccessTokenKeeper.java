/*
 * Saves a Weibo Oauth2AccessToken through SharedPrefWrapper as three stored values: its uid, its
 * token string and its expiry time. It later rebuilds a token from those three values. A
 * main-account flag is kept beside them, and clear removes the stored Weibo entries through the
 * wrapper.
 */
package com.ralneza.bodysensor.social;

import com.ralneza.bodysensor.SharedPrefWrapper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboAccessTokenKeeper {

    public static void writeAccessToken(Oauth2AccessToken token){
        // A null token leaves any stored values unchanged; use clear to remove them.
        if (token != null) {
            SharedPrefWrapper sharedPref = SharedPrefWrapper.getInstance();
            sharedPref.setWeiboUID(token.getUid());
            sharedPref.setWeiboAccessToken(token.getToken());
            sharedPref.setWeiboExpiresTime(token.getExpiresTime());
        }
    }

    public static void setIsMainAccount(boolean isMain){
        SharedPrefWrapper sharedPref = SharedPrefWrapper.getInstance();
        sharedPref.setWeiboMainAccount(isMain);
    }

    public static boolean isMainAccount(){
        SharedPrefWrapper sharedPref = SharedPrefWrapper.getInstance();
        return sharedPref.isWeiboMainAccount();
    }

    public static Oauth2AccessToken readAccessToken(){
        // Always returns a new non-null token, even when nothing was stored. Callers should check
        // its fields or session validity rather than testing for null.
        Oauth2AccessToken token = new Oauth2AccessToken();

        SharedPrefWrapper sharedPref = SharedPrefWrapper.getInstance();
        token.setUid(sharedPref.getWeiboUID());
        token.setToken(sharedPref.getWeiboAccessToken());
        token.setExpiresTime(sharedPref.getWeiboExpiresTime());
        return token;
    }

    public static String getUid(){
        SharedPrefWrapper sharedPref = SharedPrefWrapper.getInstance();
        return sharedPref.getWeiboUID();
    }

    public static void clear(){
        SharedPrefWrapper sharedPref = SharedPrefWrapper.getInstance();
        sharedPref.clearWeiboPref();
    }
}
