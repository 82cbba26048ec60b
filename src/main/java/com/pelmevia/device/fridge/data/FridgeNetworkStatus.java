package com.pelmevia.device.fridge.data;

/**
 * Three fridge network states; FridgeData.CurrentStatus starts at APModel.
 */
public enum FridgeNetworkStatus {
	APModel, WIFIModel, OFFLine
}
