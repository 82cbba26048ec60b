/*
 * Supplies the stream orientation and turns a Size to match it.
 */
package com.syvovio.mmp.castsource.internal.interfaces

import android.util.Size

/**
 * Gives the orientation to stream in and the size turned to it.
 */
interface IOrientationProvider {
    fun getOrientation(): Int

    fun orientedSize(size: Size): Size
}
