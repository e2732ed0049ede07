/*
 * Defines two distinct single-bit integer constants, FACEBOOK and WEIBO.
 */
package com.ralneza.bodysensor;

public class UtilShare {
    public static final int FACEBOOK = 0x00000001;
    public static final int WEIBO = 0x00000002;
}
