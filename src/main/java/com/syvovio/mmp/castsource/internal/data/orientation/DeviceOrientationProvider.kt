/*
 * Answers orientation queries by asking the Context on every call, with nothing cached, so two
 * calls can return different results.
 */
package com.syvovio.mmp.castsource.internal.data.orientation

import android.content.Context
import android.util.Size

import com.syvovio.mmp.castsource.internal.interfaces.IOrientationProvider
import com.syvovio.mmp.castsource.internal.utils.getDeviceOrientation
import com.syvovio.mmp.castsource.internal.utils.isDevicePortrait

class DeviceOrientationProvider constructor(private val context: Context) : IOrientationProvider
{
	override fun getOrientation():Int
	{
		return context.getDeviceOrientation()
	}

	override fun orientedSize(size: Size): Size
	{
		return when
		{
			// In portrait, width and height swap, e.g. 1920x1080 becomes 1080x1920; otherwise a
			// new Size with the same dimensions is returned.
			context.isDevicePortrait() -> Size(size.height, size.width)
			else -> Size(size.width, size.height)
		}
	}
}
