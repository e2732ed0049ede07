/*
 * Holds the app keys, OAuth redirect address and permission scope string used when requesting
 * authorization from the social login service.
 */
package com.ralneza.bodysensor.social.bs;

public class WeiboConstants {

	public static final String DEBUG_APP_KEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * APP_KEY points at the debug key, so any code reading APP_KEY gets DEBUG_APP_KEY, not
	 * RELEASE_APP_KEY.
	 */
	public static final String APP_KEY = DEBUG_APP_KEY;
	
	public static final String RELEASE_APP_KEY = "YOUR_WEIBO_RELEASE_APP_KEY";
	
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * 授权范围, 详见 "授权范围"
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write," +
			"friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
			"follow_app_official_microblog," + "invitation_write";
}
