/*
 * Shows the profile editor sliding in from the right and delegates loading, validation and saving
 * to a ProfileAdapter chosen by the hosting activity. Under MainActivity it uses a
 * ProfileUserAdapter; under any other activity it uses a ProfileGroupAdapter for the group member
 * given earlier. The group kind, member, listener and host fragment are read only in onCreateView,
 * so their setters must run before the view is created. saveData, checkData and getGroupMemberData
 * rely on the adapter built there, and onDestroyView releases it.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.MXWActivity;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.ProfileAdapter;
import com.ralneza.bodysensor.ProfileGroupAdapter;
import com.ralneza.bodysensor.ProfileUserAdapter;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.group.GroupKind;
import com.ralneza.bodysensor.data.group.GroupMemberData;
import com.ralneza.bodysensor.util.UtilDBG;

public class DFProfile extends DFBaseFromRight
{
    private		MXWActivity 					mActivity;
    private		ProfileAdapter					mProfileAdapter;
    private		Fragment 						mFragment = null;
    private		ProfileAdapter.OnProfileUpdateListener 	mListener;
    private     GroupKind                       mGroupKind = null;
    private     GroupMemberData                 mMemberProfile = null;

    public DFProfile() { /* do not remove this */ }

    public void setOnProfileUpdateListener( ProfileAdapter.OnProfileUpdateListener listener )
    {
        mListener = listener;
    }

    @Override
    public String getDialogTag() { return "df_profile"; }

    @Override
    public void saveData()
    {
        mProfileAdapter.saveProfile();
    }

    @Override
    public boolean checkData() { return mProfileAdapter.checkProfileDate(); }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mProfileAdapter.release();
        UtilDBG.d( "[ALEX] onDestroyView -------------------" );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        UtilDBG.logMethod();
        UtilDBG.d( "[ALEX] onCreateView +++++++++++++" );
        mActivity  = (MXWActivity) getActivity();

        // When hosted inside a fragment, the view is inflated without a parent, so it is not
        // attached to the dialog container.
        View v = inflater.inflate(R.layout.df_profile, mFragment != null ? null : container );

        if(mActivity instanceof MainActivity)
        {
            mProfileAdapter = new ProfileUserAdapter(mActivity, this);
            setupTitleText(v, R.string.setup_profile );
        }
        else
        {
            // The group adapter gets the kind and member set through the setters; either may still
            // be null if its setter was not called.
            mProfileAdapter = new ProfileGroupAdapter(mActivity, this);
            ((ProfileGroupAdapter)mProfileAdapter).setGroupKind( mGroupKind );
            ((ProfileGroupAdapter)mProfileAdapter).setGroupMember( mMemberProfile );
            setupTitleText(v, R.string.member_profile );
        }

        mProfileAdapter.setOnGroupProfileListener(mListener);
        mProfileAdapter.setFragment(mFragment);
        mProfileAdapter.initProfileView(v);
        mProfileAdapter.updateProfileView();

        setupButtons(v);
        mBtnOK.setVisibility( View.VISIBLE );
        // Inside a host fragment, the dialog stays open after OK or Cancel and the cancel button
        // is hidden. As a standalone dialog, it closes after either.
        mDismissAfterOKCancel =  (mFragment == null);

        if(mFragment != null)
        	hideButtonCancel();

        return v;
    }

    public void setGroupKind( @NonNull GroupKind kind )
    {
        mGroupKind = kind;
    }

    public void setGroupMember( @NonNull GroupMemberData member )
    {
        mMemberProfile = member;
    }

    /**
     * Returns null for the user profile adapter, and also before onCreateView has built any
     * adapter.
     */
    public GroupMemberData getGroupMemberData()
    {
        return (mProfileAdapter instanceof ProfileGroupAdapter)
                ? ((ProfileGroupAdapter)mProfileAdapter).getGroupMemberData()
                : null;
    }

    public void setFragment( @NonNull Fragment f )
    {
        mFragment = f;
    }
}
