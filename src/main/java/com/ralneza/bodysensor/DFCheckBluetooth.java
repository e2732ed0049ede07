/*
 * Dialog that turns the device's Bluetooth adapter on or off and opens pairing. The pair button is
 * enabled only while the switch is on, and each flip of the switch calls enable or disable on the
 * default adapter. With no adapter, the dialog dismisses itself and returns no view. Its data
 * hooks are empty, and it wires cancel and back itself rather than through setupButtons.
 */
package com.ralneza.bodysensor;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;

import com.ralneza.bodysensor.util.UtilDBG;

public class DFCheckBluetooth extends DFBase {

    private Switch mSwitch;
    private Button mButton;

    private BluetoothAdapter mBluetoothAdapter;

    @Override
    DLGID getDialogId() {
        return DLGID.CHECK_BLUETOOH;
    }

    @Override
    int getDialogTheme() {
        return R.style.MXWThemeDF;
    }

    @Override
    void updateView() {

    }

    @Override
    void saveData() {

    }

    @Override
    void readData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilDBG.logMethod();

        // getDefaultAdapter returns null on hardware without Bluetooth; dismissing and returning
        // null leaves no content to show.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if(mBluetoothAdapter == null) {
            dismiss();
            return null;
        }

        View view = inflater.inflate(R.layout.df_check_bluetooth, container, false);

        mSwitch = (Switch) view.findViewById(R.id.bluetooth_switch);
        mButton = (Button) view.findViewById(R.id.pair_now);

        // Only the enabled case is set here; when the adapter is off, the switch and button keep
        // the state the layout gives them.
        if (mBluetoothAdapter.isEnabled()) {
            mSwitch.setChecked(true);
            mButton.setEnabled(true);
        }

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    // enable and disable only request a state change and return at once, so the
                    // button follows the switch rather than the adapter's actual state.
                    mBluetoothAdapter.enable();
                    mButton.setEnabled(true);
                } else {
                    mBluetoothAdapter.disable();
                    mButton.setEnabled(false);
                }
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DFPairADevice dlg = new DFPairADevice();
                if (dlg != null) {
                    // The show is unforced, so canPopupNewDialog decides; this dialog stays open
                    // underneath.
                    dlg.showHelper(getActivity(), false);
                }
            }
        });

        // Unlike the optional back button, the layout must contain btnCancel here.
        Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(mCancelClickListener);
        final ImageButton imgBtnBack = (ImageButton)view.findViewById(R.id.imgBtnBack);
        if(imgBtnBack != null) {
            imgBtnBack.setOnClickListener(mCancelClickListener);
        }

        return view;
    }
}
