/*
 * Button that starts Weibo login when clicked, using the Weibo SDK's single sign-on handler. The
 * host sets the activity and auth info, a click builds an SsoHandler once from them and calls
 * authorize with the stored listener, and the host forwards its onActivityResult here so the
 * handler can finish authorization. setActivity must come before the string form of
 * setWeiboAuthInfo and before the first click, because both pass mContext to the SDK.
 */
package com.ralneza.bodysensor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.util.UtilDBG;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * 标准的登录按钮控件，方便第三方应用使用微博登录。
 */
public class WeiboLoginButton extends Button implements View.OnClickListener {

    /** LogTag */
    private static final String TAG = "LoginButton";

    /** 按钮的上下文 */
    private Activity                mContext;

    /** 微博验证回调处理实例 */
    private SsoHandler              mSsoHandler;

    /** 微博验证信息配置类实例 */
    private WeiboAuth.AuthInfo      mAuthInfo;

    /** 微博验证回调回调类实例 */
    private WeiboAuthListener       mAuthListener;

    public WeiboLoginButton(Context context) {
        this(context, null);
    }

    public WeiboLoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeiboLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * 初始化数据
     */
    private void initialize() {
        setOnClickListener(this);
        setBackgroundResource(R.drawable.com_sina_weibo_sdk_login_button_with_account_text);
    }

    /**
     * {@link Activity#onActivityResult} 回调
     *
     * @param requestCode 请求码。
     * @param resultCode  结果码。
     * @param data        数据。
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UtilDBG.d("[DEV] onActivityResult - mSsoHandler="+mSsoHandler);
        // Until a click has built the handler there is none, so results that arrive earlier are
        // ignored.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 设置用于回调的{@link Activity}。
     * 
     * @param activity 用于回调的{@link Activity}
     */
    public void setActivity(Activity activity) {
        mContext = activity;
    }

    /**
     * 设置微博验证信息。
     * 
     * @param authInfo 微博验证信息
     * @param listener 微博验证回调实例
     */
    public void setWeiboAuthInfo(WeiboAuth.AuthInfo authInfo, WeiboAuthListener listener) {
        mAuthInfo = authInfo;
        mAuthListener = listener;
    }

    /**
     * 设置微博验证信息。
     * 
     * @param appKey      应用的appKey
     * @param redirectUrl 应用的回调页
     * @param scope       应用申请的高级权限
     * @param listener    微博验证回调实例
     */
    public void setWeiboAuthInfo(String appKey, String redirectUrl, String scope, WeiboAuthListener listener) {
        // Takes mContext as it is at this moment, so setActivity must have been called first; a
        // later setActivity does not change this auth info.
        mAuthInfo = new WeiboAuth.AuthInfo(mContext, appKey, redirectUrl, scope);
        mAuthListener = listener;
    }

    @Override
    public void onClick(View v) {
    	UtilDBG.d("[DEV] onClick - begin : mContext="+mContext);
        // The handler is built only once; auth info or activity changed after the first click that
        // built it are not picked up, though a new listener is, since it is passed on each
        // authorize call.
        if (mSsoHandler == null && mAuthInfo != null) {
        	UtilDBG.d("[DEV] onClick - 111 ");
            WeiboAuth weiboAuth = new WeiboAuth(mContext, mAuthInfo);
            mSsoHandler = new SsoHandler(mContext, weiboAuth);
        }

        if (mSsoHandler != null) {
        	UtilDBG.d("[DEV] onClick - 222 ");
            mSsoHandler.authorize(mAuthListener);
        }else {
            // Reached only when no handler exists because no auth info was set; the click then
            // does nothing else.
            LogUtil.e(TAG, "Please setWeiboAuthInfo(...) for first");
        }
    }

}
