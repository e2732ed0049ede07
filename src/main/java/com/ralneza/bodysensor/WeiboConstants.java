package com.ralneza.bodysensor;

/**
 * this class contains all configuration used for the weibo sdk
 *
 */
public class WeiboConstants {

    /**
     * default configuration that we use
     */
     public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
     /**
      * Comma-separated OAuth scope list passed to the Weibo SDK; entries are joined with no
      * spaces, so new ones need a leading or trailing comma.
      */
     public static final String SCOPE = 
         "email,direct_messages_read,direct_messages_write,"
         + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
         + "follow_app_official_microblog," + "invitation_write";
    /**
     * For Release App
     */
    public static final String RELEASE_APP_KEY      = "YOUR_WEIBO_RELEASE_APP_KEY";

    /**
     * For Debug App
     */
    public static final String DEBUG_APP_KEY        = "YOUR_WEIBO_DEBUG_APP_KEY";
    /**
     *  App Key
     */
    public static final String APP_KEY              = RELEASE_APP_KEY;
}
