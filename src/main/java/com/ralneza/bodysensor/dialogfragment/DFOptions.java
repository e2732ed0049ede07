/*
 * Shows a bottom sheet of share choices for the bitmap and text handed in through setData, with
 * Facebook, Weibo and cancel buttons. A share button first checks that the matching account is
 * linked. If it is, the sheet dismisses itself and passes the bitmap and text to a new DFShare; if
 * not, it shows a yes/no message whose positive button opens DFSocialAccounts. Cancel dismisses
 * the sheet and recycles the bitmap, so setData must be called before the sheet is shown.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgMessageYN;
import com.ralneza.bodysensor.social.WeiboAccessTokenKeeper;
import com.ralneza.bodysensor.util.UtilDBG;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class DFOptions extends DFBaseFromBottom implements View.OnClickListener
{
    /**
     * Selects which layout onCreateView inflates; only Trend has one.
     */
    public enum OptionType { Unknown, Trend; }

    private OptionType mType = OptionType.Unknown;

    private DBProgramData mDBProgram;

    private Button ButtonFB, ButtonWeibo, ButtonCancel;

    private Bitmap mImage;
    private String mStrText = "";

    public DFOptions() { /* do not remove this */ }

    @Override
    public String getDialogTag() { return "df_options"; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        UtilDBG.logMethod();
        // The type is set to Trend on every view creation, so the Trend layout is the one inflated
        // and the default branch is not reached from the code here.
        mType = OptionType.Trend;
        mDBProgram = DBProgramData.getInstance();

        View v = null;
        switch( mType )
        {
            case Trend:
                v = inflater.inflate(R.layout.df_options_trend, container);
                break;
            default:
                UtilDBG.e("DFOptions, unexpected mType"); break;
        }

        // Each button is looked up and wired only if it is present, so a layout without one of
        // these ids still works.
        ButtonFB = (Button)v.findViewById(R.id.btn_share_facebook);
        if(ButtonFB != null)
            ButtonFB.setOnClickListener(this);

        ButtonWeibo = (Button)v.findViewById(R.id.btn_share_weibo);
        if(ButtonWeibo != null)
            ButtonWeibo.setOnClickListener(this);

        ButtonCancel = (Button)v.findViewById(R.id.btn_cancel);
        if(ButtonCancel != null)
            ButtonCancel.setOnClickListener(this);

        return v;
    }

    /**
     * The bitmap is kept by reference and the exit path decides what happens to it: cancel
     * recycles it, and a share hands it on to DFShare.
     */
    public void setData(Bitmap bitmap ,String strText)
    {
        mImage = bitmap;
        mStrText = strText;
    }

    private boolean checkWeiboLogined()
    {
        Oauth2AccessToken accessToken = WeiboAccessTokenKeeper.readAccessToken();
        // An account counts as linked only when a token is stored and its session is still valid.
        return (accessToken != null) && accessToken.isSessionValid();
    }

    private void recycleBitamp()
    {
        if( mImage != null )
        {
            mImage.recycle();
            mImage = null;
        }
    }


    @Override
    public void onClick(View v)
    {
        switch( v.getId() )
        {
            case R.id.btn_cancel:
                getDialog().dismiss();
                recycleBitamp();
                break;

            case R.id.btn_share_facebook:
                if( ((MainActivity)getActivity()).isFBLogined() )
                {
                    // The bitmap is not recycled here because DFShare now holds it and recycles it
                    // in its own onDestroy.
                    getDialog().dismiss();
                    DFShare dlg = new DFShare();
                    dlg.init( MainActivity.ShareType.FACEBOOK, mImage ,mStrText );
                    dlg.showHelper( getActivity() );
                }
                else
                {
                    String strTitle = getString(R.string.facebook_account_unlinked_title);
                    socialShareNotYetLinked( strTitle );
                }
                break;

            case R.id.btn_share_weibo:
                if( checkWeiboLogined() )
                {
                    getDialog().dismiss();
                    DFShare dlg = new DFShare();
                    dlg.init( MainActivity.ShareType.WEIBO, mImage, mStrText );
                    dlg.showHelper( getActivity() );
                }
                else
                {
                    String strTitle = getString(R.string.weibo_account_unlinked_title);
                    socialShareNotYetLinked( strTitle );
                }
                break;
        }
    }

    private void socialShareNotYetLinked(String strTitle)
    {
        DlgMessageYN alarmDlg = new DlgMessageYN();
        alarmDlg.setTitle(strTitle)
                .setDes(getString(R.string.account_unlinked_content))
                .setPositiveButton(null, new DlgMessageYN.btnHandler()
        {
            @Override
            public boolean onBtnHandler()
            {
                DFBase dlg = new DFSocialAccounts();
                dlg.showHelper(getActivity());
                return true;
            }
        }).showHelper(getActivity());
    }
}
