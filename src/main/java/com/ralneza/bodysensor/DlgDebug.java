/*
 * Dialog that shows a debug text in an editable field; the text is handed in beforehand with
 * setDebugText and copied into the field when the view is built.
 */
package com.ralneza.bodysensor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralneza.bodysensor.util.UtilDBG;

public class DlgDebug extends DFBase {

    private EditText mEditDebug;
    private String mStrDebug = "";

    @Override
    DLGID getDialogId() {
        return DLGID.DEBUG;
    }

    @Override
    void updateView() {

    }

    @Override
    void readData() {

    }

    @Override
    void saveData() {

    }

    @Override
    int getDialogTheme() {
        return R.style.MXWThemeDialog;
    }

    //fragment callbacks
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilDBG.logMethod();

        View v = inflater.inflate(R.layout.dlg_debug, container);

        mEditDebug = (EditText)v.findViewById(R.id.debugEdit);
        setupButtons(v);

        mEditDebug.setText(mStrDebug);
        return v;
    }

    /**
     * Only stores the text; it reaches the field on the next onCreateView, so call it before the
     * dialog is shown.
     */
    public void setDebugText(String strDebug) {

        mStrDebug = strDebug;
    }
}
