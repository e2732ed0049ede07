/*
 * Builds fixed-layout byte packets from goal settings, call and SMS counts, alarm, task and
 * move-alert schedules, device options and body data. Every method is static, allocates a fresh
 * array and keeps no state between calls. Two methods read their values from SharedPrefWrapper
 * when called, so a packet shows the stored settings at that moment. Integers that span several
 * bytes are written most significant byte first.
 */
package com.belrenor.ble;

import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.UtilCalendar;

import java.util.Calendar;

public class BleDataWrite {

    /**
     * Builds the packet that enables or disables a goal.
     * @param type : goal type, 1 is sent as 0x00, any other as 0x01
     * @param goal : goal value
     * @param bEnable : enable/disable
     */
    public static byte[] calculateDataForGoalTypeAndValue(int type, int goal, boolean bEnable) {
        byte[] buffer;
        if(bEnable) {
            buffer = new byte[5];
            switch (type) {
                case 1: buffer[0] = 0x00; break;
                default: buffer[0] = 0x01; break;
            }
            // The goal goes out big-endian, so 10000 (0x2710) becomes 00 00 27 10.
            buffer[1] = (byte)((goal>>24)&0x000000ff);
            buffer[2] = (byte)((goal>>16)&0x000000ff);
            buffer[3] = (byte)((goal>> 8)&0x000000ff);
            buffer[4] = (byte)((goal)    &0x000000ff);
        } else {
            // A disabled goal ignores type and goal and always sends 0x00 followed by four 0xff
            // bytes.
            buffer = new byte[] { 0x00, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff };
        }
        return buffer;
    }

    public static byte[] calculateDataForIncomingCallStart(String strName) {
        byte[] buffer;
        // An empty name sends 0xff in the length slot and no characters.
        if(!strName.equals("")) {
            int offset=0;
            buffer = new byte[strName.length() + 3];
            buffer[offset++] = (byte)0x02;
            buffer[offset++] = (byte)0x01; // INCOMING CALL
            buffer[offset++] = (byte)strName.length(); // string length
            for (char ch : strName.toCharArray()) {
                // Each char keeps only its low 8 bits, so "Bob" yields 02 01 03 42 6F 62.
                buffer[offset++] = (byte)ch;
            }
        } else {
            buffer = new byte[] { 0x02, 0x01, (byte) 0xff };
        }
        return buffer;
    }

    public static byte[] calculateDataForMissedCall(int nCount, boolean bImmediateDisplay) {
        byte[] buffer = new byte[3];
        // The first byte is 0x02 for immediate display and 0x01 otherwise; the count byte keeps
        // only the low 8 bits of nCount.
        buffer[0] = bImmediateDisplay?(byte)0x02:(byte)0x01;
        buffer[1] = (byte)0x02; // MISSED CALL
        buffer[2] = (byte)nCount;
        return buffer;
    }

    public static byte[] calculateDataForMissedSMS(int nCount, boolean bImmediateDisplay) {
        byte[] buffer = new byte[3];
        buffer[0] = bImmediateDisplay?(byte)0x02:(byte)0x01;
        buffer[1] = (byte)0x07; // MISSED SMS
        buffer[2] = (byte)nCount;
        return buffer;
    }

    public static byte[] calculateDataFor_Weekly_Task_Move_Alert(SharedPrefWrapper sharedPref) {
        // Layout: byte 0 command, bytes 1-3 weekly alarm, bytes 4-7, 8-11 and 12-15 task alerts 0,
        // 1 and 2, bytes 16-19 move alert.
        byte[] buffer = new byte[20];

        buffer[0] = 0x06; // TASK ALARM, WEEKLY ALARM, MOVE ALERT
        {
            int value = sharedPref.getDeviceWeeklyAlarmMask();
            int time = sharedPref.getDeviceWeeklyAlarmTime();
            // The stored time counts minutes since midnight, so 450 splits into hour 7 and minute
            // 30.
            int nHour = time/60, nMin = time%60;
            buffer[ 1] = (byte)(nHour&0x000000ff);
            buffer[ 2] = (byte)(nMin&0x000000ff);
            buffer[ 3] = (byte)(value&0x000000ff);
        }
        {
            UtilCalendar calTask = new UtilCalendar(sharedPref.getDeviceTaskAlertUnixTime(0), null);
            int nYear =calTask.get(Calendar.YEAR)         -2000;
            // Calendar.MONTH counts from zero, so one is added to send months 1 to 12.
            int nMonth=calTask.get(Calendar.MONTH)        +1;
            int nDay  =calTask.get(Calendar.DAY_OF_MONTH) ;
            int nHour =calTask.get(Calendar.HOUR_OF_DAY) ;
            int nMin  =calTask.get(Calendar.MINUTE) ;

            // The year offset from 2000 fills the top 7 bits of this byte, and month bit 3 fills
            // its lowest bit. With nYear 5, nMonth 11 and nDay 15, this byte is 0x0B and the next
            // is 0x6F.
            buffer[ 4] = (byte)(((nYear<< 1)&0x000000fe) + ((nMonth>>3)&0x00000001));
            // The month's low 3 bits fill the top of this byte, and the day fills the low 5 bits.
            buffer[ 5] = (byte)(((nMonth<<5)&0x000000e0) +  (nDay&0x0000001f));
            buffer[ 6] = (byte)(nHour&0x000000ff);
            buffer[ 7] = (byte)(nMin&0x000000ff);
        }

        {
            UtilCalendar calTask = new UtilCalendar(sharedPref.getDeviceTaskAlertUnixTime(1), null);
            int nYear =calTask.get(Calendar.YEAR)         -2000;
            int nMonth=calTask.get(Calendar.MONTH)        +1;
            int nDay  =calTask.get(Calendar.DAY_OF_MONTH) ;
            int nHour =calTask.get(Calendar.HOUR_OF_DAY) ;
            int nMin  =calTask.get(Calendar.MINUTE);

            // Same packing as task alert 0, at offsets 8 to 11.
            buffer[ 8] = (byte)(((nYear<< 1)&0x000000fe) + ((nMonth>>3)&0x00000001));
            buffer[ 9] = (byte)(((nMonth<<5)&0x000000e0) +  (nDay&0x0000001f));
            buffer[10] = (byte)(nHour&0x000000ff);
            buffer[11] = (byte)(nMin&0x000000ff);
        }

        {
            UtilCalendar calTask = new UtilCalendar(sharedPref.getDeviceTaskAlertUnixTime(2), null);
            int nYear =calTask.get(Calendar.YEAR)          -2000;
            int nMonth=calTask.get(Calendar.MONTH)        +1;
            int nDay  =calTask.get(Calendar.DAY_OF_MONTH);
            int nHour =calTask.get(Calendar.HOUR_OF_DAY);
            int nMin  =calTask.get(Calendar.MINUTE);

            // Same packing again, at offsets 12 to 15.
            buffer[12] = (byte)(((nYear<< 1)&0x000000fe) + ((nMonth>>3)&0x00000001));
            buffer[13] = (byte)(((nMonth<<5)&0x000000e0) +  (nDay&0x0000001f));
            buffer[14] = (byte)(nHour&0x000000ff);
            buffer[15] = (byte)(nMin&0x000000ff);
        }

        {
            boolean bEnabled = sharedPref.isDeviceMoveAlertEnable();
            int nValue = bEnabled?1:0;
            int time = sharedPref.getDeviceMoveAlertStart();
            int nStartHour = time/60, nStartMin = time%60;
            time = sharedPref.getDeviceMoveAlertEnd();
            int nEndHour = time/60, nEndMin = time%60;
            // enable flag in the top bit, start hour in the low bits
            buffer[16] = (byte)(((nValue<<  7)&0x00000080) + (nStartHour&0x0000001f));
            buffer[17] = (byte) (nStartMin&0x000000ff);
            buffer[18] = (byte)  (nEndHour&0x000000ff);
            buffer[19] = (byte)  (nEndMin &0x000000ff);
        }

        return buffer;
    }

    public static byte[] setupDataForDevice_Unit_Language_BuzzVibrater(SharedPrefWrapper sharedPref, int unit) {
        byte[] buffer = new byte[6];
        buffer[0] = 0x02; // DEVICE SETTING
        buffer[1] = 0x00;
        buffer[2] = 0x3f;
        // Unit 0 sends 0x00 and any other value sends 0x03.
        if(unit==0)
            buffer[3] = 0x00;
        else
            buffer[3] = 0xff-0xfc;
        // The language value is truncated to its low 8 bits.
        buffer[4] = (byte)sharedPref.getDeviceLanguage().getValue();
        buffer[5] = (byte)(sharedPref.isDeviceVibrationEnable() ? 1 : 0);
        return buffer;
    }

    public static byte[] setupDataForPersonal_Stride_Weight_Calories(double stride, double weight) {
        int nWeightVal;
        byte[] buffer = new byte[5];

        buffer[0] = 0x04;
        // The cast drops the fraction, so a stride of 75.8 is sent as 75.
        buffer[1] = (byte)stride; // stride

        // Weight is sent in tenths as a 16-bit big-endian value, so 70.5 becomes 705, sent as 02
        // C1.
        nWeightVal = (int)(weight*10);
        buffer[2] = (byte)(nWeightVal>>8);
        buffer[3] = (byte)(nWeightVal);

        // This byte is always 75, whatever the inputs.
        buffer[4] = (byte)75; // calories burnt

        return buffer;
    }
}
