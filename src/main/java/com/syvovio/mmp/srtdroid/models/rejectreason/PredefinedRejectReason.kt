/*
 * Wraps a reject reason as a raw Int; as a plain class it compares by reference.
 */
package com.syvovio.mmp.srtdroid.models.rejectreason

class PredefinedRejectReason(val code: Int) : RejectReason()
