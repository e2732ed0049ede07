/*
 * Static helpers that store and read the Facebook uid, the access token and a main-account flag
 * through the SharedPrefWrapper singleton. The class keeps no state of its own, and each call
 * fetches the wrapper again.
 */
package com.ralneza.bodysensor.social;

import com.ralneza.bodysensor.SharedPrefWrapper;

public class FBAccessTokenKeeper {

    public static void writeAccessToken(String access_token, String uid){
        // Writes nothing unless both values are non-null, so this method only ever stores the uid
        // and token as a pair.
        if (access_token != null && uid != null) {
            SharedPrefWrapper sharedPref = SharedPrefWrapper.getInstance();
            sharedPref.setFBUID(uid);
            sharedPref.setFBAccessToken(access_token);
        }
    }

    public static void setIsMainAccount(boolean isMain){
        SharedPrefWrapper sharedPref = SharedPrefWrapper.getInstance();
        sharedPref.setFBMainAccount(isMain);
    }

    public static boolean isMainAccount(){
        SharedPrefWrapper sharedPref = SharedPrefWrapper.getInstance();
        return sharedPref.isFBMainAccount();
    }

    public static String getAccessToken(){
        SharedPrefWrapper sharedPref = SharedPrefWrapper.getInstance();
        return sharedPref.getFBAccessToken();
    }

    public static String getUid(){
        SharedPrefWrapper sharedPref = SharedPrefWrapper.getInstance();
        return sharedPref.getFBUID();
    }

    public static void clear(){
        SharedPrefWrapper sharedPref = SharedPrefWrapper.getInstance();
        sharedPref.clearFBPref();
    }
}
