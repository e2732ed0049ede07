package com.ralneza.bodysensor.sharepreference;

/**
 * A stored preference key; SharedPrefWrapper reads and writes each value under getKey().
 */
public interface PreferenceKey {
	String getKey();
}
