/*
 * Integer tags for USB accessory messages and control commands, as offsets from zero: PAYLOAD_TYPE
 * and ORIENTATION_TYPE are 1, STREAM_INFO_TYPE and CONTROL_TYPE are 2, CONTROL_COMMAND_TYPE is 3.
 */
package com.syvovio.mmp.castsource.internal.data.usb

class UsbDataType {
	companion object {
		private const val DATA_TYPE_START_VALUE: Int = 0
		private const val CONTROL_DATA_START_VALUE = 0
		const val PAYLOAD_TYPE: Int = (DATA_TYPE_START_VALUE + 1)
		const val ORIENTATION_TYPE: Int = (DATA_TYPE_START_VALUE + 1)
		const val STREAM_INFO_TYPE: Int = (DATA_TYPE_START_VALUE + 2)
		const val CONTROL_TYPE: Int = (DATA_TYPE_START_VALUE + 2)

		const val CONTROL_COMMAND_TYPE: Int = (CONTROL_DATA_START_VALUE + 3)
		const val CONTROL_COMMAND_EXIT  = "STOP_MIRROR"
	}
}
