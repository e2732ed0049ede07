/*
 * Lists the Facebook and Weibo accounts, with a link/unlink button for each, and keeps the buttons
 * in step with the login state. Stored tokens decide the starting state when the view is created.
 * A click starts a login or logout through the Facebook library or WeiboLoginManager, and the
 * listener classes then store or clear tokens through the token keepers and relabel the button.
 * The fragment registers itself with MainActivity for activity results and forwards each one to
 * the Weibo manager's onActivityResult.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.listener.OnActivityResultCallback;
import com.ralneza.bodysensor.social.FBAccessTokenKeeper;
import com.ralneza.bodysensor.social.WeiboAccessTokenKeeper;
import com.ralneza.bodysensor.social.WeiboLoginManager;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilDBG;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DFSocialAccounts extends DFBaseFromRight implements View.OnClickListener, OnActivityResultCallback
{
	private 		MainActivity 		mActivity = null;
	private SimpleFacebook          	mSimpleFacebook = null;
	private WeiboLoginManager			mWeiboManager = null;

	private boolean						mIsFBLogined = false;
	private boolean						mIsWeiboLogined = false;

	private Button						mBtnFacebook;
	private Button						mBtnWeibo;

	public DFSocialAccounts() { /* do not remove this */ }

	@Override
	public String getDialogTag() { return "df_social_accounts"; }

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The Weibo manager is obtained in onCreateView, so it is released with the view, and the
		// next onCreateView fetches it again through getInstance.
		mWeiboManager.releastInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		UtilDBG.logMethod();

		mActivity = (MainActivity) getActivity();
		// Registered before any login starts, so that activity results reach onResult and then the
		// Weibo manager.
		mActivity.setOnActivityResultListener( DFSocialAccounts.this );

		mSimpleFacebook = SimpleFacebook.getInstance(mActivity);
		mWeiboManager = WeiboLoginManager.getInstance(mActivity);

		View v = inflater.inflate(R.layout.df_social_accounts, container);

		mBtnFacebook = (Button)v.findViewById(R.id.btn_link_fb);
		mBtnFacebook.setOnClickListener(this);

		mBtnWeibo = (Button)v.findViewById(R.id.btn_link_weibo);
		mBtnWeibo.setOnClickListener(this);

		// A button keeps its layout text when the account is already linked and is switched to the
		// link label only when it is not.
		mIsFBLogined = ((MainActivity)getActivity()).isFBLogined();
		mIsWeiboLogined = checkWeiboLogined();

		if(!mIsFBLogined)
			mBtnFacebook.setText(R.string.link);

		if(!mIsWeiboLogined)
			mBtnWeibo.setText(R.string.link);

		// The button is disabled when the keeper reports this as the main account, so that
		// account's link state cannot be changed from this screen.
		if(FBAccessTokenKeeper.isMainAccount())
			mBtnFacebook.setEnabled(false);

		if(WeiboAccessTokenKeeper.isMainAccount())
			mBtnWeibo.setEnabled(false);

		UtilDBG.d("[ALEX] facebook mIsFBLogined : " + FBAccessTokenKeeper.isMainAccount() +
					", Weibo : " + WeiboAccessTokenKeeper.isMainAccount());

		setupTitleText(v, R.string.profile_social_accounts);

		setupButtons(v);
		// Only the cancel button remains, because changes take effect through the login callbacks
		// and not on OK.
		hideButtonOK();

		return v;
	}

	private boolean checkWeiboLogined()
	{
		Oauth2AccessToken accessToken = WeiboAccessTokenKeeper.readAccessToken();
		return (accessToken != null) && accessToken.isSessionValid();
	}

	/**
	 * Called from the login and logout callbacks, it records the new state that the next click
	 * reads and sets the button label to match.
	 */
	private void linkFacebook(boolean isLogined)
	{
		mIsFBLogined = isLogined;
		if(isLogined)
			mBtnFacebook.setText(R.string.unlink);
		else
			mBtnFacebook.setText(R.string.link);
	}

	private void linkWeibo(boolean isLogined)
	{
		mIsWeiboLogined = isLogined;
		if(isLogined)
			mBtnWeibo.setText(R.string.unlink);
		else
			mBtnWeibo.setText(R.string.link);
	}

	@Override
	public void onClick(View v)
	{
		switch( v.getId() )
		{
			case R.id.btn_link_fb:
			{
				if( mIsFBLogined )
					mSimpleFacebook.logout(new FBLogoutListener());
				else
					mSimpleFacebook.login(new FBLoginListener());
			}
			break;

			case R.id.btn_link_weibo:
			{
				// Logout sends the stored token to the manager, and the button changes only after
				// LogOutRequestListener sees a successful response.
				if( mIsWeiboLogined )
				{
					mWeiboManager.setLogoutListener(new LogOutRequestListener());
					mWeiboManager.logout(WeiboAccessTokenKeeper.readAccessToken());
				}
				else
					mWeiboManager.setAuthListener(new AuthListener());
			}
			break;
		}
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data)
	{
		mWeiboManager.onActivityResult(requestCode, resultCode, data);
	}

	private class LogOutRequestListener implements RequestListener
	{
		@Override
		public void onComplete(String response)
		{
			// Only a non-empty JSON response whose result field is "true", in any letter case,
			// clears the token and relabels the button. A false result, an empty body or
			// unparsable JSON leaves the account shown as linked.
			if (!TextUtils.isEmpty(response))
			{
				try
				{
					JSONObject obj = new JSONObject(response);
					String strResult = obj.getString("result");
					if ("true".equalsIgnoreCase(strResult))
					{
						WeiboAccessTokenKeeper.clear();
						linkWeibo(false);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e)
		{
			UtilDBG.e("[ALEX] onWeiboException : " + e.toString());
		}
	}

	private class AuthListener implements WeiboAuthListener
	{
		@Override
		public void onComplete( Bundle values )
		{
			// A parsed token must be present and still valid before it is saved. Otherwise the
			// toast includes any code returned in the bundle.
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken( values );
			if ( accessToken != null && accessToken.isSessionValid() )
			{
				Log.e("ALEX", "[ALEX] 111  uid = " + accessToken.getUid());
				WeiboAccessTokenKeeper.writeAccessToken(accessToken);
				linkWeibo( true );
			}
			else
			{
				String code = values.getString("code");
				String message = "Auth failed!!!";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				WarningUtil.showToastLong(mActivity, message);
			}
		}

		@Override
		public void onCancel()
		{
			UtilDBG.d("[ALEX] AuthListener - onCancel ");
		}

		@Override
		public void onWeiboException(WeiboException e)
		{
			UtilDBG.d("[ALEX] AuthListener - onWeiboException ");
		}
	}

	private class FBLoginListener implements OnLoginListener
	{
		@Override
		public void onLogin()
		{
			UtilDBG.d("[ALEX] SimpleFacebook > login > onLogin !!!");
			FBAccessTokenKeeper.writeAccessToken(mSimpleFacebook.getAccessToken(), mSimpleFacebook.getUserId());
			linkFacebook(true);
		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type type)
		{
			// Refused permissions, exceptions and failures are only logged, so the button keeps
			// showing the link label.
			UtilDBG.d("[ALEX] SimpleFacebook > login > onNotAcceptingPermissions !!!");
		}

		@Override
		public void onThinking()
		{
			UtilDBG.d("[ALEX] SimpleFacebook > login > onThinking !!!");
		}

		@Override
		public void onException(Throwable throwable)
		{
			UtilDBG.d("[ALEX] SimpleFacebook > login > onException !!!");
		}

		@Override
		public void onFail(String reason)
		{
			UtilDBG.i("[ALEX] SimpleFacebook > login > onFail : " + reason);
		}
	}

	private class FBLogoutListener implements OnLogoutListener
	{
		@Override
		public void onLogout()
		{
			UtilDBG.d("[ALEX] SimpleFacebook > logout > onLogout !!!");
			// The stored token is cleared before the button is relabeled, so the keeper and the
			// button agree.
			FBAccessTokenKeeper.clear();
			linkFacebook(false);
		}

		@Override
		public void onThinking()
		{
			UtilDBG.d("[ALEX] SimpleFacebook > logout > onThinking !!!");
		}

		@Override
		public void onException(Throwable throwable)
		{
			UtilDBG.d("[ALEX] SimpleFacebook > logout > onException !!!");
		}

		@Override
		public void onFail(String reason)
		{
			UtilDBG.i("[ALEX] SimpleFacebook > logout > onFail : " + reason);
		}
	}

}
