package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.BleDeviceModel;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.StepInterface;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.pairing.PairingStepData;
import com.ralneza.bodysensor.data.pairing.PairingStepDataFactory;
import com.ralneza.bodysensor.fragment.FContainerFirst;
import com.ralneza.bodysensor.fragment.FPairStep;
import com.ralneza.bodysensor.fragment.FSearchDevices;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ixvanix.bluetooth.AdvertisingData;
import com.ixvanix.bluetooth.BTEventListener;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;

/**
 * Adds a band in two steps: the pairing instructions (FPairStep), then the scan list
 * (FSearchDevices), where the user picks a band and confirms its pair code. The band is stored,
 * becomes the target device and is connected. Shown on its own, or as a page of FContainerFirst:
 * there, stepping back from the instructions skips pairing, and the last step goes on to the next
 * page.
 */
public class DFAddNewDevice extends DFStepped implements BTEventListener
{
    private static final int INDEX_PAIR_STEP = 0;
    private static final int INDEX_SEARCH_DEVICES = 1;

    private Fragment mFragment = null;
    private MGActivityTrackerApi mMaxwellBLE;
    private DBProgramData mPD;
    private FSearchDevices mFSearchDevices;
    private PairingStepData mPairingStepData = PairingStepDataFactory.buildP07();

    public DFAddNewDevice() { /* do not remove this */ }

    @Override
    public String getDialogTag() { return "df_add_new_device"; }

    public void setFragment( @NonNull Fragment f )
    {
        mFragment = f;
    }

    public PairingStepData getPairingStepData()
    {
        return mPairingStepData;
    }

    /**
     * The pages live in the child FragmentManager as long as this fragment, so they are made once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FPairStep pairStep = new FPairStep();
        pairStep.setDFAddNew(this);
        mFSearchDevices = new FSearchDevices();
        mFSearchDevices.setDFAddNew(this);
        mFPages.add(pairStep);
        mFPages.add(mFSearchDevices);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        UtilDBG.logMethod();
        View v = inflater.inflate(R.layout.df_add_new_device, mFragment != null ? null : container);

        mPD = DBProgramData.getInstance();
        mMaxwellBLE = MGActivityTracker.getInstance(getActivity());
        mMaxwellBLE.registerBTEventListener(this);
        mFSearchDevices.setExistedDevices(mPD.queryDevices());

        mViewPager = (ViewPager) v.findViewById(R.id.add_device_view_pager);
        mViewPager.setAdapter(new StepPagerAdapter(getChildFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // The scan runs while the search page shows.
                if (position == INDEX_SEARCH_DEVICES)
                    refreshScanDevice();
                else
                    mMaxwellBLE.stopScan();
            }
        });
        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mMaxwellBLE.stopScan();
        mMaxwellBLE.unregisterBTEventListener(this);
    }

    /**
     * Scans anew: bands found before are reported again, bands already added are left out.
     */
    public void refreshScanDevice()
    {
        mFSearchDevices.setExistedDevices(mPD.queryDevices());
        mMaxwellBLE.scan(0);
    }

    /**
     * Stores the band, makes it the target device and connects to it, then goes on.
     */
    public void connectDevice(AdvertisingData device)
    {
        UtilDBG.i("DFAddNewDevice > connectDevice " + device.address);
        mMaxwellBLE.stopScan();
        mPD.addDevice(device.address, device.deviceName);
        mPD.setTargetDeviceMac(device.address);

        BleDeviceModel model = BleDeviceModel.getInstance();
        model.initBleAutoConnection(device.address);
        model.connectDevice(device.address, BleDeviceModel.CONNECTION_INTERVAL, BleDeviceModel.CONNECTION_DELAY);

        nextStep();
    }

    @Override
    public void previousStep()
    {
        if (mFragment instanceof FContainerFirst && mViewPager.getCurrentItem() == INDEX_PAIR_STEP)
            ((FContainerFirst) mFragment).skipPairDevice();
        else
            super.previousStep();
    }

    @Override
    public void finish()
    {
        if (mFragment instanceof StepInterface)
            ((StepInterface) mFragment).nextStep();
        else
            super.finish();
    }

    /* BTEventListener ==============================================================*/
    @Override
    public void onDeviceDiscover(MGPeripheral sender, AdvertisingData advertisingData)
    {
        mFSearchDevices.addScanDevice(advertisingData);
    }

    @Override
    public void onDeviceConnect(MGPeripheral sender) { return; }

    @Override
    public void onDeviceDisconnect(MGPeripheral sender, String mac, int status) { return; }

    @Override
    public void onConnectTimeOut(MGPeripheral sender) { return; }

    @Override
    public void onScanDeviceNotFound(MGPeripheral sender) { return; }

    @Override
    public void onRssiUpdate(MGPeripheral sender, int rssi) { return; }

    @Override
    public void onDeviceReady(MGPeripheral sender) { return; }

    private class StepPagerAdapter extends FragmentPagerAdapter
    {
        StepPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return mFPages.get(position);
        }

        @Override
        public int getCount()
        {
            return mFPages.size();
        }
    }
}
