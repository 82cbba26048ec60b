/*
 * Bundles one USB accessory message: an mDataType tag from UsbDataType plus payload slots; it
 * defaults to ORIENTATION_TYPE with all payloads null.
 */
package com.syvovio.mmp.castsource.internal.data.usb

data class UsbAccessoryUserData(var mDataType: Int = UsbDataType.ORIENTATION_TYPE,
									var mOrientationData: OrientationData? = null,
									var mStreamInfo: StreamInfo? = null,
									var mControlData: ControlData? = null) {

	/**
	 * Each secondary constructor fills one payload slot and leaves the other two null; passing a
	 * bare null makes the overload ambiguous, so use a typed argument.
	 */
	constructor(mDataType: Int, mOrientationData: OrientationData?) : this(mDataType, mOrientationData, null, null)
	constructor(mDataType: Int, mStreamInfo: StreamInfo?) : this(mDataType, null, mStreamInfo, null)
	constructor(mDataType: Int, mControlData: ControlData?) : this(mDataType, null, null, mControlData)

	data class OrientationData(var mOrientation: Int = 0,
										var mRotation: Int = 0,
										var mWidth: Int = 0,
										var mHeight: Int = 0)

	/**
	 * Both fields default to an empty string but also accept null.
	 */
	data class StreamInfo(var mStreamId: String? = "",
								var mPassPhrase: String? = "")

	data class ControlData(var mCommand: String = "")
}
