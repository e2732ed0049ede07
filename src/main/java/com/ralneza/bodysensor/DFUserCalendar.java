/*
 * Dialog that sends short text messages to the connected device through the shared BleWrapper. Two
 * buttons send fixed strings and a third sends whatever is typed in the message field; each click
 * logs the text and then hands it to userMessage. The wrapper is fetched at the end of
 * onCreateView. The listeners read the field at click time, so it is already set when a click
 * arrives.
 */
package com.ralneza.bodysensor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralneza.bodysensor.util.UtilDBG;

public class DFUserCalendar extends DFBase {

    /**
     * Null until onCreateView fetches the singleton; every send checks for null and then skips
     * sending, though the log line is still written.
     */
    private BleWrapper mBleWrapper;
    private EditText mEditMessage;

    /**
     * Used both as the button label and as the message sent, so the button shows exactly the text
     * that goes out.
     */
    private final String mStrPredefine1 = "Take medicine at 11:00";
    private final String mStrPredefine2 = "Go for a 500m walk";

    @Override
    DLGID getDialogId() {
        return DLGID.USER_CALENDAR;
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
        return R.style.MXWThemeDF;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilDBG.logMethod();

        View v = inflater.inflate(R.layout.df_user_calendar, container);

        mEditMessage = (EditText)v.findViewById(R.id.ccMessage);

        Button Predefine1 = (Button)v.findViewById(R.id.ccPredefine1);
        Predefine1.setText(mStrPredefine1);
        Predefine1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilDBG.i("start sending string: " + mStrPredefine1);
                if( mBleWrapper != null ) {
                    mBleWrapper.userMessage(mStrPredefine1);
                }
            }
        });

        Button Predefine2 = (Button)v.findViewById(R.id.ccPredefine2);
        Predefine2.setText(mStrPredefine2);
        Predefine2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilDBG.i("start sending string: " + mStrPredefine2);
                if( mBleWrapper != null ) {
                    mBleWrapper.userMessage(mStrPredefine2);
                }
            }
        });

        Button CalendarDemo = (Button)v.findViewById(R.id.ccCalendarDemo);
        CalendarDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so an empty field sends an empty string.
                String strMessage = mEditMessage.getText().toString();
                UtilDBG.i("start sending string: " + strMessage);
                if( mBleWrapper != null ) {
                    mBleWrapper.userMessage(strMessage);
                }

            }
        });

        // Assigned after the listeners are registered; they reach the field only when clicked, by
        // which point it holds the instance.
        mBleWrapper = BleWrapper.getInstance();
        setupButtons(v);

        return v;
    }
}
