/*
 * Defines shared string constants that name a Bluetooth address and a pairing code.
 */
package com.talrara.ble.constant;

public class ConstCommon {
    // 蓝牙的地址
    public static final String KEY_BLUETOOTH_ADDRESS = "ble_device_address";
    // 蓝牙配对码
    public static final String KEY_BLUETOOTH_PASS = "bluetooth_pass";
}
