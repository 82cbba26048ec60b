/*
 * Always reports orientation 0, since nothing here reassigns the private field, and returns the
 * same Size object it receives, unrotated.
 */
package com.syvovio.mmp.castsource.internal.data.orientation

import android.util.Size

import com.syvovio.mmp.castsource.internal.interfaces.IOrientationProvider

class DummyOrientationProvider : IOrientationProvider
{
	private var orientation:Int = 0

	override fun getOrientation(): Int = orientation

	override fun orientedSize(size: Size): Size{ return size }
}
