/*
 * Lets the user sign in to Weibo and keeps the resulting access token for later sharing.
 * onCreateView reads any stored token and disables the login button if that token's text is
 * non-empty, then gives the button the host activity, the app's auth settings and an AuthListener.
 * The sign-in result comes back through onActivityResult, which passes it to the button. The SDK
 * then reports the outcome to AuthListener, which stores a valid token and disables the button
 * again.
 */
package com.ralneza.bodysensor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.bodysensor.social.WeiboAccessTokenKeeper;
import com.ralneza.bodysensor.ui.WeiboLoginButton;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.ralneza.bodysensor.util.UtilDBG;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dialog that signs the user in to Weibo through WeiboLoginButton and keeps the resulting access
 * token with WeiboAccessTokenKeeper.
 */
public class DFShareToWeibo extends DFBase {

    @Override DLGID getDialogId() { return DLGID.SHARE_TO_WEIBO; }
    @Override int getDialogTheme() { return R.style.MXWThemeDF; }
	@Override void readData() {}
	@Override void saveData() {}
	@Override void updateView() {}

	private Context             mContext;
	private TextView            mProfileName;
	private WeiboAuth.AuthInfo  mAuthInfo;
	/**
	 * Set by AuthListener.onComplete from the sign-in result bundle, whether or not the session
	 * turns out to be valid.
	 */
	private Oauth2AccessToken   mAccessToken;
	private WeiboLoginButton    mLoginButton;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();

        mContext = getActivity();
        View v = inflater.inflate(R.layout.df_share_to_weibo, container);

        mLoginButton = (WeiboLoginButton) v.findViewById(R.id.cfLoginButton);
        Oauth2AccessToken token = WeiboAccessTokenKeeper.readAccessToken();
        // A stored token with non-empty text counts as already signed in, so the button is
        // disabled rather than offering a second sign-in.
        if (!token.getToken().equals("")) { mLoginButton.setEnabled(false); }

        mProfileName = (TextView) v.findViewById(R.id.cfProfileName);
        // The requested permission scopes are one comma-separated string passed as the last
        // argument.
        mAuthInfo = new WeiboAuth.AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // The cast assumes the dialog is hosted by an Activity, since getActivity() is what
        // mContext was set to.
        mLoginButton.setActivity((Activity) mContext);
        mLoginButton.setWeiboAuthInfo(mAuthInfo, new AuthListener());

        setupButtons(v);

        return v;
	}

	/**
	 * Without this forwarding, the result of the sign-in screen started by the button would never
	 * reach it, and AuthListener would not be called.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    UtilDBG.logMethod();
	    mLoginButton.onActivityResult(requestCode, resultCode, data);
	}

	class AuthListener implements WeiboAuthListener  {

		@Override public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// Only a valid session is saved; an invalid one falls through to the failure toast and
			// the button stays enabled for a retry.
			if (mAccessToken.isSessionValid()) {

				WeiboAccessTokenKeeper.writeAccessToken(mAccessToken);
				mLoginButton.setEnabled(false);

				Toast.makeText(mContext, "Auth Success !!!!", Toast.LENGTH_SHORT).show();

				// getExpiresTime() is passed to Date, which takes milliseconds since the epoch, so
				// the expiry is logged as local time in the shown pattern.
				String date = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(new Date(mAccessToken.getExpiresTime()));
				String format = "Token\u5697\ufffd1$s \n\ufffd\uf424\ufffd\ufffd\uee0b\ufffd%2$s";
				UtilDBG.d("[JORDAN] AuthListener - token : "  + String.format(format, mAccessToken.getToken(), date));

			} else {
				String code = values.getString("code");
				String message = "Auth failed!!!";
				// The "code" entry from the result bundle is added to the message only when it is
				// present and non-empty.
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Cancel and SDK errors are only logged; the button keeps its enabled state so the user
		 * can try again.
		 */
		@Override public void onCancel() {
			UtilDBG.d("[JORDAN] AuthListener - onCancel ");
		}

		@Override public void onWeiboException(WeiboException e) {
			UtilDBG.d("[JORDAN] AuthListener - onWeiboException ");
		}

	}

}
