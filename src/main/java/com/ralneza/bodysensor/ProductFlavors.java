/*
 * Holds the selected build variant, Maxwell unless reassigned at runtime.
 */
package com.ralneza.bodysensor;

public class ProductFlavors {
	public enum TYPE {
	    Maxwell,
	    Nyftii,
	    Micromax,
	}

	public static TYPE sType = TYPE.Maxwell;

}
