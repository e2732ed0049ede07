/*
 * Gathers static constants and small enums shared by the BLE code: characteristic property bits,
 * GATT service and characteristic UUIDs, intent extra keys, command, command-list, scan,
 * device-type and connection-state codes, delay, timeout and scan values, message codes and device
 * thresholds. The static ToString helpers turn platform integer codes into names for log output,
 * falling back to an UNKNOWN text. Nothing here holds state, so changing a number here changes
 * every place that compares against it.
 */
package com.belrenor.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

public class BleConst {

    // BLE characters properties (copied from BluetoothGattCharacteristic)
    public static final int CHARAC_READ      = 0x02;
    /**
     * Each value is a single bit, so a required set is built by OR: CHARAC_READ | CHARAC_NOTIFY =
     * 0x12, and such a mask given to BleCharac as its property makes checkAccess demand both bits.
     */
    public static final int CHARAC_WRITE     = 0x08;
    public static final int CHARAC_NOTIFY    = 0x10;

    /**
     * These standard UUIDs are 16-bit assigned numbers placed in the Bluetooth base UUID
     * 0000xxxx-0000-1000-8000-00805f9b34fb: 0x2902 is the client characteristic configuration
     * descriptor, 0x180D and 0x2A37 the heart rate service and measurement, 0x1816 and 0x2A5B the
     * cycling speed and cadence service and measurement.
     */
    public final static UUID UUID_CCC =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_S_HEART_RATE =
            UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_C_HEART_RATE =
            UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_S_CSC =
            UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_C_CSC_MEASUREMENT =
            UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb");
    /**
     * Vendor UUIDs are built with new UUID(mostSigBits, leastSigBits), and the trailing comment is
     * the same value in text form. All but UUID_S_GESTURE share the low 64 bits and the 7877656C
     * tail of the high half, differing only in the 16 bits after 4D61, e.g. 0611 for this service
     * and F601 for its characteristic; editing one long means keeping its comment in step, since
     * lookups compare UUIDs by value.
     */
    public final static UUID UUID_S_BIKE_COMPUTER =
            new UUID(0x4D6106117877656CL, 0x6C00477569646572L); //4D610611-7877-656C-6C00-477569646572
    public final static UUID UUID_C_BIKE_COMPUTER =
            new UUID(0x4D61F6017877656CL, 0x6C00477569646572L); //4D61F601-7877-656C-6C00-477569646572
    public final static UUID UUID_C_PHONE_NOTIFY =
            new UUID(0x4D61120D7877656CL, 0x6C00477569646572L); //4D61120D-7877-656C-6C00-477569646572
    public final static UUID UUID_C_INFORMATION =
            new UUID(0x4D6130217877656CL, 0x6C00477569646572L); //4D613021-7877-656C-6C00-477569646572
    /**
     * UUID_S_GESTURE is the exception: its 128-bit value shares nothing with that common base,
     * while its characteristic UUID_C_GESTURE does use it.
     */
    public final static UUID UUID_S_GESTURE =
            new UUID(0xD30F18CDC5A44487L, 0x97E196685ADD0C6FL); //"D30F18CD-C5A4-4487-97E1-96685ADD0C6F"
    public final static UUID UUID_C_GESTURE =
            new UUID(0x4D61CD017877656CL, 0x6C00477569646572L); //4D61CD01-7877-656C-6C00-477569646572

    // Intents, actions and extra data
    public final static String EXTRA_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    /**
     * Keys are plain strings, so sender and receiver must use these same constants; a mismatched
     * key simply reads back as a missing extra.
     */
    public final static String EXTRA_CONNECT_STATE  = "CONNECT_STATE";
    public final static String EXTRA_CHARAC_UUIDS   = "CHARAC_UUIDS";
    public final static String EXTRA_CHARAC_UUIDC   = "CHARAC_UUIDC";
    public final static String EXTRA_CHARAC_VALUE   = "CHARAC_VALUE";
    public final static String EXTRA_STATUS         = "STATUS";
    public final static String EXTRA_CHARAC_NOTIFY  = "CHARAC_NOTIFY";

    /**
     * Declaration order runs from UNKNOWN through INITING, INITED and FINISHING to FINISHED, so
     * ordinal() grows along that sequence; unlike the other enums here it carries no explicit
     * codes.
     */
    public enum BleWState {
        UNKNOWN,
        INITING, INITED,
        FINISHING, FINISHED
    }

    public enum CmdType {
        /**
         * BleCmdList.nextCmd dispatches only READ, WRITE and NOTIFY; a command left at UNKNOWN
         * hits the default branch, issues no GATT call, yet nextCmd still returns true.
         */
        UNKNOWN,
        READ, WRITE, NOTIFY
    }

    /**
     * Each list type carries a fixed code from getValue, 0 to 14 in declaration order;
     * BleCmdListList.getCmdListProgress matches lists by this enum and takes the first list of a
     * given type.
     */
    public enum CmdListType {
        UNKNOWN(0),
        // HRM
        CLHrmInit(1),
        // CSC
        CLCSCInit(2),
        CLBCInit(3),
        CLBCUpdateSetting(4),
        CLBCSyncTrip(5),
        CLBCDisplay(6),
        CLECPair(7),
        CLECSync(8),
        CLE2MaxPair(9),
        CLE2MaxSync(10),
        CLE2MaxAutoConnect(11),
        CLE2MaxSettings(12),
        CLE2MaxFitness(13),
        CLE2MaxBattery(14);

        private int value;

        private CmdListType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes run 0 to 9 in declaration order; like CmdListType there is no int-to-enum lookup, only
     * getValue.
     */
    public enum ScanType {
        UNKNOWN(0),
        ScanBG(1),
        ScanHRMPair(2),
        ScanCSCPair(3),
        ScanBCPair(4),
        ScanECPair(5),
        ScanECSync(6),
        ScanE2MaxPair(7),
        ScanE2MaxSync(8),
        ScanPairAllForNew(9);

        private int value;

        private ScanType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DTYPE {	// device type based on categories
        UNKNOWN(0),
        ENERGY_CAPSULE(1), // energy capsule
        HEART_RATE(2), // heart rate monitor
        CYCLE_SPEED_CADENCE(3), // cycle speed
        BIKE_COMPUTER(4), // bike computer
        CYCLE_POWER(5), // cycle power
        POWER_WATCH(6);

        private int value;

        private DTYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Overloads the compiler-made valueOf(String) with an int lookup; any code outside 0 to 6,
         * e.g. 7 or -1, maps to UNKNOWN instead of throwing, so a new constant needs a case here
         * as well.
         */
        public static DTYPE valueOf(int value) {
            switch (value) {
                case 0: return UNKNOWN;
                case 1: return ENERGY_CAPSULE;
                case 2: return HEART_RATE;
                case 3: return CYCLE_SPEED_CADENCE;
                case 4: return BIKE_COMPUTER;
                case 5: return CYCLE_POWER;
                case 6: return POWER_WATCH;
                default: return UNKNOWN;
            }
        }
    }

    public static final int VIBRATION_OFF = 0;
    public static final int VIBRATION_ON  = 2;

    public static final int SMART_KEY_NONE   = 0;
    public static final int SMART_KEY_PHONE  = 1;
    public static final int SMART_KEY_CAMERA = 2;
    public static final int SMART_KEY_VIDEO  = 3;

    public static final int DELAY_CHARAC            = 10;
    public static final int DELAY_CONNECT           = 100;
    public static final int TIMEOUT_CONNECT         = 12000;
    public static final int TIMEOUT_DISCONNECT      = 6000;
    public static final int TIMEOUT_CHARAC          = 5000;
    public static final int TIMEOUT_DISCOVER        = 12000;
    public static final int DELAY_DISCONNECT        = 200;
    public static final int DELAY_STOP_ALERT        = 10000; // 10s
    public static final int DELAY_UNEXPECTED_DISCONNECTION = 500;
    public static final int DELAY_DISCOVER          = 1000;

    public static final int REQUEST_ENABLE_BT       = 10000;

    public static final int REQUEST_RESULT_UNKNOWN     = 0;
    public static final int REQUEST_RESULT_USER_CANCEL = 1;
    public static final int REQUEST_RESULT_USER_OK     = 2;

    /**
     * getValue does not follow declaration order: DISCONNECTED is 0 though declared fourth, so its
     * ordinal() is 3; connection phases step by 100 up to DISCOVERED at 500, and the three
     * characteristic-operation states sit just above at 510, 520 and 530.
     */
    public enum BDevState {
        CONNECTING(100),
        CONNECTED(200),
        DISCONNECTING(300),
        DISCONNECTED(0),
        DISCOVERING(400),
        DISCOVERED(500),
        CharacWriting(510),
        CharacReading(520),
        CharacDesWriting(530);

        private int value;

        private BDevState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Matches the four BluetoothProfile connection states; any other int, e.g. a negative one,
     * returns the text UNKNOWN. The service-type, bond and adapter helpers below follow the same
     * switch with a default string.
     */
    public static String connectStateToString(int constant) {
        String state = "UNKNOWN";
        switch (constant) {
            case BluetoothProfile.STATE_CONNECTING:
                state = "STATE_CONNECTING";
                break;
            case BluetoothProfile.STATE_CONNECTED:
                state = "STATE_CONNECTED";
                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                state = "STATE_DISCONNECTING";
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                state = "STATE_DISCONNECTED";
                break;
        }
        return state;
    }

    public static String serviceTypeToString(int constant) {
        String type = "UNKNOWN";
        switch (constant) {
            case BluetoothGattService.SERVICE_TYPE_PRIMARY:
                type = "SERVICE_TYPE_PRIMARY";
                break;
            case BluetoothGattService.SERVICE_TYPE_SECONDARY:
                type = "SERVICE_TYPE_SECONDARY";
                break;
        }
        return type;
    }

    public static String characPropertiesToString(int iProperties) {
        // Stays false until the first name is added, so the " | " separator goes only between
        // names, never before the first.
        Boolean bFirstShow = false;
        // showProperties and showNames are parallel arrays: entry i of one names entry i of the
        // other, so both must keep the same order and length.
        int showProperties[] = {
                BluetoothGattCharacteristic.PROPERTY_BROADCAST,
                BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS,
                BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
        };
        String showNames[] = {
                "PROPERTY_BROADCAST",
                "PROPERTY_EXTENDED_PROPS",
                "PROPERTY_INDICATE",
                "PROPERTY_NOTIFY",
                "PROPERTY_READ",
                "PROPERTY_SIGNED_WRITE",
                "PROPERTY_WRITE",
                "PROPERTY_WRITE_NO_RESPONSE"
        };

        String desc = "";
        for (int i = 0; i < showProperties.length; i++) {
            // A bit counts only when fully present in iProperties; e.g. 0x12 gives
            // "PROPERTY_NOTIFY | PROPERTY_READ" in array order, and 0 gives an empty string.
            if ((showProperties[i] & iProperties) == showProperties[i]) {
                if (bFirstShow) desc += " | ";
                bFirstShow = true;

                desc += showNames[i];
            }
        }

        return desc;
    }

    public static String bondStateToString(int constant) {
        String state = "UNKNOWN";
        switch (constant) {
            case BluetoothDevice.BOND_NONE:
                state = "BOND_NONE";
                break;
            case BluetoothDevice.BOND_BONDING:
                state = "BOND_BONDING";
                break;
            case BluetoothDevice.BOND_BONDED:
                state = "BOND_BONDED";
                break;
        }
        return state;
    }

    public static String btAdapterStateToString(int constant) {
        String state = "UNKNOWN";
        switch (constant) {
            case BluetoothAdapter.STATE_OFF:
                state = "STATE_OFF";
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                state = "STATE_TURNING_ON";
                break;
            case BluetoothAdapter.STATE_ON:
                state = "STATE_ON";
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                state = "STATE_TURNING_OFF";
                break;
        }
        return state;
    }

    public static String gattStatusToString(int constant) {
        /* all status defined in BluetoothGatt.class */
        final int GATT_SUCCESS = 0;
        final int GATT_READ_NOT_PERMITTED = 0x2;
        final int GATT_WRITE_NOT_PERMITTED = 0x3;
        final int GATT_INSUFFICIENT_AUTHENTICATION = 0x5;
        final int GATT_REQUEST_NOT_SUPPORTED = 0x6;
        final int GATT_INSUFFICIENT_ENCRYPTION = 0xf;
        final int GATT_INVALID_OFFSET = 0x7;
        final int GATT_INVALID_ATTRIBUTE_LENGTH = 0xd;
        final int GATT_FAILURE = 0x101;

        // Default text for codes without a case, in lowercase hex from Integer.toHexString: 133
        // becomes "GATT STATUS UNKNOWN 0x85", and -1 gives 0xffffffff since the int is shown
        // unsigned.
        String status = "GATT STATUS UNKNOWN 0x" + Integer.toHexString(constant);
        switch (constant) {
            case GATT_SUCCESS:
                status = "GATT_SUCCESS";
                break;
            case GATT_READ_NOT_PERMITTED:
                status = "GATT_READ_NOT_PERMITTED";
                break;
            case GATT_WRITE_NOT_PERMITTED:
                status = "GATT_WRITE_NOT_PERMITTED";
                break;
            case GATT_INSUFFICIENT_AUTHENTICATION:
                status = "GATT_INSUFFICIENT_AUTHENTICATION";
                break;
            case GATT_REQUEST_NOT_SUPPORTED:
                status = "GATT_REQUEST_NOT_SUPPORTED";
                break;
            case GATT_INSUFFICIENT_ENCRYPTION:
                status = "GATT_INSUFFICIENT_ENCRYPTION";
                break;
            case GATT_INVALID_OFFSET:
                status = "GATT_INVALID_OFFSET";
                break;
            case GATT_INVALID_ATTRIBUTE_LENGTH:
                status = "GATT_INVALID_ATTRIBUTE_LENGTH";
                break;
            case GATT_FAILURE:
                status = "GATT_FAILURE";
                break;
        }
        return status;
    }

    /**
     * Each weekday is one bit, Sunday lowest, so days combine by OR: MONDAY | FRIDAY = 0x22, and
     * EVERYDAY 0x7f is all seven bits from 0x01 to 0x40 set.
     */
    public enum WEEKLY_ALARM {
        SUNDAY(0x1), MONDAY(0x2), TUESDAY(0x4), WEDNESDAY(0x8), THURSDAY(0x10), FRIDAY(0x20), SATURDAY(0x40),
        EVERYDAY(0x7f);

        private int value;
        WEEKLY_ALARM(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }
    }

    public static final int BATTERY_CHARGING = 101;
    public static final int BATTERY_FULL = 102;

    public static final int MSG_CONNECT_CHANGE = 201;

    public static final int MSG_SERVICES_DISCOVERED = 203;
    public static final int MSG_CHARAC_ONWRITE  = 204;
    public static final int MSG_CHARAC_ONREAD   = 205;
    public static final int MSG_CHARAC_ONCHANGED= 206;
    public static final int MSG_DES_WRITE       = 207;

    public static final int MSG_BLE_CONNECT     = 301;
    public static final int MSG_BLE_DISCONNECT  = 302;
    public static final int MSG_BLE_DISCOVER    = 303;
    public static final int MSG_BLE_WRITE       = 304;
    public static final int MSG_BLE_READ        = 305;
    public static final int MSG_BLE_NOTIFY      = 306;

    public static final int SCAN_FIRST_DELAY         = 6000;
    public static final int SCAN_BLE_BACKGROUND      = 6000;
    public static final int SCAN_BLE_PAIR_HRM        = 6000;
    public static final int SCAN_BLE_PAIR_CSC        = 6000;
    public static final int SCAN_BLE_PAIR_BC         = 6000;
    public static final int SCAN_BLE_PAIR_ADT        = 6000;
    public static final int SCAN_BLE_PAIR_NEW_ADT    = 15000;
    public static final int SCAN_BLE_SYNC_ADT        = 3000;
    public static final int SCAN_WINDOW              = 400;
    public static final int SCAN_PERIOD              = 600;
    public static final int SCAN_BACKGROUND_IDLE     = 3000;

    public static final int RECORD_DATA_MAX_DAY    = 7;

    public static final int SIZE_SYNC_TIME_EC   = 4;
    public static final int SIZE_SYNC_TIME_E2MAX= 5;

    /**
     * 1000 * 60 evaluates to 60000, one minute when read as milliseconds.
     */
    public static final int INTERVAL_READ_BATTERY = 1000 * 60;

    public static final double CALORIES_PER_KM_PER_KG           = 0.75;

    // Device specific parameter
    // Device RSSI (dBm) threshold to indicate out of range distance in far mode
    public static final int BT_DEVICE_RSSI_THRESHOLD_LOW_SENSITIVITY  = -95;
    // Device RSSI (dBm) threshold to indicate out of range distance in near mode
    public static final int BT_DEVICE_RSSI_THRESHOLD_HIGH_SENSITIVITY = -85;
    // Battery low level threshold
    public static final int BT_DEVICE_THRESHOLD_LOW_BATTERY           = 15;

    /**
     * Mode codes pair with the thresholds above: far mode with the -95 dBm value and near mode
     * with -85 dBm, 10 dB higher.
     */
    public static final int DEVICE_OUT_OF_RANGE_FAR_MODE              = 0;
    public static final int DEVICE_OUT_OF_RANGE_NEAR_MODE             = 1;

    public static final int DEVICE_GOAL_TYPE_ENERGY                   = 0;
    public static final int DEVICE_GOAL_TYPE_STEP                     = 1;

    // Device Name constant
    public static final String ENERGY_CAPSULE = "Energy Capsule";
    /**
     * These Strings share identifiers with DTYPE.ENERGY_CAPSULE and DTYPE.POWER_WATCH, but
     * BleConst.ENERGY_CAPSULE is a String and BleConst.DTYPE.ENERGY_CAPSULE an enum constant, so
     * the two cannot be swapped for each other.
     */
    public static final String POWER_WATCH    = "Power Watch";

}
