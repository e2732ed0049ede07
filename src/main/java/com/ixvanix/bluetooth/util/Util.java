package com.ixvanix.bluetooth.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Util
 */
public class Util {
    final private static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
    public static String byteArrayToHexString(byte[] bytes) {
        char[] output = new char[bytes.length * 2];

        for(int i = 0; i < bytes.length; i++) {
            // Mask to 0-255 so negative bytes index the table correctly, e.g. -1 -> 255 -> "FF".
            int v = bytes[i] & 0xFF;

            output[i * 2] = HEX_CHARS[v >>> 4];
            output[i * 2 + 1] = HEX_CHARS[v & 0xF];
        }

        return new String(output);
    }

    /**
     * 將 byte array 轉成 integer, 目前只接受長度不大於 4 的 array, 否則回傳 0
     */
    public static int byteArrayToInt(byte[] arr) {
        int ret = 0;

        // Left-pads to four bytes and reads big-endian, e.g. {0x01, 0x02} -> 258. Arrays longer
        // than 4 return 0.
        if (arr.length <= 4) {
            ByteBuffer buff = ByteBuffer.allocate(4);
            for (int i= 0; i< 4 - arr.length; i++) {
                buff.put((byte) 0);
            }
            buff.put(arr);
            ((Buffer) buff).flip();

            ret = buff.getInt();
        }

        return ret;
    }

    /**
     * 把 byte 透過 bitmask 轉換成無號 int, ex: 0010 0000 要回傳 32
     */
    public static int byteToInt(byte b) {
        return ((int) b) & 0xff;
    }

    public static byte[] intToByteArray(int value) {
        // Big-endian, e.g. 258 -> {0, 0, 1, 2}.
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    /**
     * The band's energy as the app counts it: only the part above the steps is divided by 3, with
     * integer division. Energy 400 and steps 100 give 300/3+100 = 200; energy at or below the steps
     * is kept: 80 and 100 stay 80.
     */
    public static int scaleEnergy(int energy, int steps) {
        return (energy > 0 && energy > steps) ? ((energy - steps) / 3) + steps : energy;
    }
}
