/*
 * A first-start wizard of four pages in a ViewPager: first launch, profile, add device and goal
 * setting. onCreateView creates the four page fragments and gives each one this container. It then
 * serves them through MyPagerAdapter in child-fragment scope. Pages move through the StepInterface
 * methods: previousStep stops at page 0, and nextStep past the last page calls finish, which tells
 * MainActivity finishFirstStart. The launch page leaves for the profile page in one of two ways.
 * finishLogoAnim moves there when no database upgrade is needed. Otherwise finishUpgradeDatebase
 * moves there once its OK dialog is confirmed.
 */
package com.ralneza.bodysensor.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.StepInterface;
import com.ralneza.bodysensor.dialogfragment.DFAddNewDevice;
import com.ralneza.bodysensor.dialogfragment.DFGoalSetting;
import com.ralneza.bodysensor.dialogfragment.DFProfile;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilDBG;

public class FContainerFirst extends Fragment implements StepInterface  {

	/**
	 * Page count; the INDEX_ constants 0 to 3 and the cases in getItem must stay in step with it.
	 */
	private static final int NUM_PAGES = 4;
	private static final int INDEX_FIRST_LAUNCH = 0;
	private static final int INDEX_PROFILE = 1;
	private static final int INDEX_ADD_DEVICE = 2;
	private static final int INDEX_GOAL_SETTING = 3;
	
	private MainActivity mActivity = null;
	
	private FFirstLaunch mFirstLaunch = null;
	private DFProfile mDFProfile = null;
	private DFAddNewDevice mDFAddNewDevice = null;
	private DFGoalSetting mDFGoalSetting = null;
	
	private ViewPager mViewPager = null;

	/**
	 * Kept in a field so the OK listener can dismiss the dialog it belongs to.
	 */
	private Dialog mDialog = null;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		System.gc();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();
		UtilDBG.e("[TOM] FContainerFirst - onCreateView ++++++++++++");
		// The host must be a MainActivity, or this cast throws a ClassCastException.
		mActivity = (MainActivity)getActivity();

		View view = inflater.inflate(R.layout.container_first, null);
		// New page instances are made on every onCreateView, and getItem hands out exactly these.
		mFirstLaunch = new FFirstLaunch();
		mDFProfile = new DFProfile();
		mDFAddNewDevice = new DFAddNewDevice();
		mDFGoalSetting = new DFGoalSetting();

		mFirstLaunch.setFCFirst(this);
		mDFProfile.setFragment(this);
		mDFAddNewDevice.setFragment(this);
		mDFGoalSetting.setFCFirst(this);
		
		// The child fragment manager nests the pages inside this fragment's lifecycle.
		MyPagerAdapter pageAdapter = new MyPagerAdapter(getChildFragmentManager());
		
		mViewPager = (ViewPager)view.findViewById(R.id.first_view_pager);
		mViewPager.setAdapter(pageAdapter);
		
		return view;
	}

	public void finishLogoAnim(){
		// When an upgrade is needed the pager stays on the launch page; finishUpgradeDatebase
		// moves it on later.
		if(!mActivity.needUpgradDB()){
			mViewPager.setCurrentItem(INDEX_PROFILE);
		}
	}

    public void finishUpgradeDatebase(){

        mDialog = WarningUtil.getDialogOK(mActivity,
                R.string.dlg_upgrade_title,
                R.string.dlg_upgrade_des,
                R.string.ok,
                new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                mViewPager.setCurrentItem(INDEX_PROFILE);
                                // mDialog was assigned before show(), so it is set by the time OK
                                // can be tapped.
                                mDialog.dismiss();
                        }
                }
        );

        mDialog.show();
    }

	public void skipPairDevice(){
		// Skipping pairing ends the whole wizard, so the goal-setting page is never reached.
		finish();
	}
    
    class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
		public Fragment getItem(int position) {
        	// FragmentPagerAdapter asks for a position only when it holds no fragment for it yet.
        	// getCount limits positions to 0 to 3, so the default case only logs and returns null.
        	Fragment frag = null;

        	switch(position){
	        	case INDEX_FIRST_LAUNCH:
                    frag = mFirstLaunch;
	        		break;

	        	case INDEX_PROFILE:
	        		frag = mDFProfile;
	        		break;

				case INDEX_ADD_DEVICE:
					frag = mDFAddNewDevice;
					break;

				case INDEX_GOAL_SETTING:
					frag = mDFGoalSetting;
					break;

				default:
					UtilDBG.e("FContainerFirst, getItem, position" + Integer.toString(position));
	        		break;
        	}

        	return frag;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

	@Override
	public void previousStep() {
		// On page 0 the result is -1 and nothing happens.
		int page = mViewPager.getCurrentItem()-1;

		if(page >= 0){
			mViewPager.setCurrentItem(page);
		}
	}

	@Override
	public void nextStep() {
		// Example: from goal setting (3), page 4 is not below 4, so the wizard finishes instead of
		// moving.
		int page = mViewPager.getCurrentItem()+1;

		if(page < NUM_PAGES){
			mViewPager.setCurrentItem(page);
		}
		else{
			this.finish();
		}
	}

	@Override
	public void finish() {
		// mActivity stays null until onCreateView runs, so this check also skips the call then.
		if(mActivity instanceof MainActivity){
			mActivity.finishFirstStart();
		}
	}
}
