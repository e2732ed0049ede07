/*
 * Holds the single preference key string used for the heart-rate measurement frequency setting.
 */
package com.ralneza.bodysensor.sharepreference;

public enum HeartRateKey implements PreferenceKey
{

    MEASUREMENT_FREQUENCY("current_measurement_frequency");

    private String key;
    HeartRateKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

}
