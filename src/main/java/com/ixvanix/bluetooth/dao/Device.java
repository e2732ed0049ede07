/*
 * Row object for the DEVICE table: address is the primary key and model an integer that stays 0
 * when the shorter constructors are used; DeviceDao fills it through the constructor or setters.
 */
package com.ixvanix.bluetooth.dao;

public class Device {
    private String address;
    private int model;

    public Device() {
    }

    public Device(String address) {
        this.address = address;
    }

    public Device(String address, int model) {
        this.address = address;
        this.model = model;
    }

    public String getAddress() {
        return address;
    }

    public int getModel() {
        return model;
    }

    public void setAddress(String address) { this.address = address; }

    public void setModel(int model) { this.model = model; }
}
