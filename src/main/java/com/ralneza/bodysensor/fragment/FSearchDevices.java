/*
 * Lists the Bluetooth devices a scan finds and lets the user pick one to pair, as one step of the
 * add-device flow run by DFAddNewDevice. The flow injects itself through setDFAddNew and the
 * registered devices through setExistedDevices. Scan results then arrive one at a time through
 * addScanDevice, which moves to the UI thread, drops addresses that are registered or already
 * listed, appends the rest to mAdvertisingDevices and installs a fresh adapter. The inner adapter
 * reads that same list, and a row tap returns its position to onItemClicked, which pairDevice
 * turns into a connect request, confirmed first when the advertisement carries a pair code.
 */
package com.ralneza.bodysensor.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.bodysensor.MXWActivity;
import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.dialogfragment.DFAddNewDevice;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgMessageYN;
import com.ralneza.bodysensor.listener.OnItemClickedListener;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ixvanix.bluetooth.AdvertisingData;

import java.util.ArrayList;
import java.util.List;

public class FSearchDevices extends Fragment implements View.OnClickListener, OnItemClickedListener {

    /**
     * Host activity captured in onCreateView; addScanDevice needs it to post work to the UI
     * thread, so scan results must not arrive before the view is created.
     */
    private MXWActivity mActivity;

    private RecyclerView mRecyclerView;

    /**
     * Owning add-device flow; it receives the connect, previous-step and rescan requests, and only
     * the cancel path checks it for null.
     */
    private DFAddNewDevice mDFAddNew = null;

    private ImageView mImgSearching;

    /**
     * Registered devices, held by reference as passed to setExistedDevices; any scanned address
     * matching one of their macs is hidden from the list.
     */
    private List<DeviceData> mExistedDevices;

    /**
     * Devices shown on screen, in arrival order; adapter positions index straight into this list,
     * so row positions and list indexes match.
     */
    private ArrayList<AdvertisingData> mAdvertisingDevices = new ArrayList<AdvertisingData>();

    public FSearchDevices() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilDBG.logMethod();
        // The host must be an MXWActivity or this cast throws.
        mActivity = (MXWActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_search_devices, null, false);

        mImgSearching = (ImageView) view.findViewById(R.id.img_searching);
        // The image in the layout must be an AnimationDrawable; setVisible with restart true
        // rewinds it to the first frame before start runs the searching animation.
        AnimationDrawable frameAnimation = (AnimationDrawable) mImgSearching.getDrawable();
        frameAnimation.setCallback(mImgSearching);
        frameAnimation.setVisible(true, true);
        frameAnimation.start();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_devices);
        // Item changes never resize the RecyclerView itself, so layout passes can be skipped on
        // data changes.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The fragment is passed as the listener so row taps come back to onItemClicked.
        mRecyclerView.setAdapter(new DeviceAdapter(this));

        view.findViewById(R.id.imgb_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_pair_again).setOnClickListener(this);

        // The device list is a field and outlives the view, so entries from an earlier view are
        // dropped here.
        clearAdvertisingDevices();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reinstalls the adapter so devices added while the fragment was paused appear.
        updateAdvertisingDevices(mAdvertisingDevices);
    }

    public void setDFAddNew(DFAddNewDevice df) {
        mDFAddNew = df;
    }

    public void setExistedDevices(List<DeviceData> devices) {
        mExistedDevices = devices;
    }

    public void clearAdvertisingDevices() {
        if (null != mAdvertisingDevices) {
            mAdvertisingDevices.clear();
        }
    }

    /**
     * The adapter reads mAdvertisingDevices directly; swapping in a new instance makes the
     * RecyclerView rebind every row against the current list.
     */
    private void updateAdvertisingDevices(ArrayList<AdvertisingData> devices) {
        // must apply new adapter instance once data change
        mRecyclerView.setAdapter(new DeviceAdapter(this));
    }

    // adds a new scanned device one by one, skipping devices that already exist
    public void addScanDevice(final AdvertisingData newDevice) {
        // Both the list change and the adapter swap happen on the UI thread, so the adapter never
        // sees the list mid-change.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only registered devices are filtered, and the MAC is compared
                // case-insensitively. Repeated advertisements from an address already in the list
                // are not added again.
                if (!isDeviceExisted(newDevice.address) && !isDeviceListed(newDevice.address)) {
                    mAdvertisingDevices.add(newDevice);
                    updateAdvertisingDevices(mAdvertisingDevices);
                }
            }
        });
    }

    /**
     * Returns true on the first case-insensitive mac match; setExistedDevices must have been
     * called first, because the loop reads that list.
     */
    private boolean isDeviceExisted(String mac) {
        for (DeviceData device : mExistedDevices) {
            if (mac.equalsIgnoreCase(device.mac)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same case-insensitive match, against the devices already shown.
     */
    private boolean isDeviceListed(String mac) {
        for (AdvertisingData device : mAdvertisingDevices) {
            if (mac.equalsIgnoreCase(device.address)) {
                return true;
            }
        }

        return false;
    }

    /**
     * With no pair code, connects at once; with one, the code is appended to the prompt text, for
     * example a code of 1234 ends the prompt with 1234, and the connect runs only from the
     * positive button.
     */
    private void pairDevice(final AdvertisingData device) {
        DlgMessageYN dlg = new DlgMessageYN();
        if (null == device.pairCode) {
            mDFAddNew.connectDevice(device);
        } else {
            dlg.setDes(getString(R.string.dlg_check_device_pair_code) + device.pairCode);
            dlg.setPositiveButton(null, new DlgMessageYN.btnHandler() {
                @Override
                public boolean onBtnHandler() {
                    mDFAddNew.connectDevice(device);
                    return true;
                }
            });
            dlg.showHelper(mActivity);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.imgb_cancel:
                if (null != mDFAddNew) {
                    mDFAddNew.previousStep();
                }
                break;

            case R.id.btn_pair_again:
                // Empties the list and shows the empty list before asking the flow to scan again,
                // so new results start from a clean list.
                clearAdvertisingDevices();
                updateAdvertisingDevices(mAdvertisingDevices);
                mDFAddNew.refreshScanDevice();
                break;

            default:
                break;

        }

    }

    @Override
    public void onItemClicked(int position) {
        // The position comes from the row's adapter position, which indexes mAdvertisingDevices
        // because the adapter binds that list.
        pairDevice(mAdvertisingDevices.get(position));
    }

    /**
     * Binds rows straight from the outer fragment's mAdvertisingDevices and reports taps through
     * the listener given at construction.
     */
    public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

        public OnItemClickedListener mOnItemClickedListener;

        public DeviceAdapter(OnItemClickedListener listener) {
            mOnItemClickedListener = listener;
        }

        @Override
        public DeviceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_search_device, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            AdvertisingData device = mAdvertisingDevices.get(position);

            holder.textDeviceName.setText(device.deviceName);
            holder.textPairCode.setText(device.pairCode);
            // The device image is picked from the address by MXWApp.
            holder.imgDevice.setImageResource(MXWApp.getDeviceImageResId(device.address));
        }

        @Override
        public int getItemCount() {
            return mAdvertisingDevices.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView textDeviceName;
            public TextView textPairCode;
            public ImageView imgDevice;

            public ViewHolder(View view) {
                super(view);

                textDeviceName = (TextView) view.findViewById(R.id.text_device_name);
                textPairCode = (TextView) view.findViewById(R.id.text_pair_code);
                imgDevice = (ImageView) view.findViewById(R.id.img_device_type);

                // Each holder reports its current adapter position on tap, not the position it was
                // first bound at, so the index stays right after the list changes.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mOnItemClickedListener) {
                            mOnItemClickedListener.onItemClicked(getAdapterPosition());
                        }
                    }
                });

            }
        }
    }

}
