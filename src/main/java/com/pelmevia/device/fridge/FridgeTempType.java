package com.pelmevia.device.fridge;

/**
 * Three fridge box constants with no data; only identity and declaration order matter.
 */
public enum FridgeTempType {
	COLD_BOX,VERIABLE_BOX,FREEZ_BOX
}
