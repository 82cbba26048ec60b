/*
 * Wraps a user-defined Int reject code; as a data class it compares by value.
 */
package com.syvovio.mmp.srtdroid.models.rejectreason

data class UserDefinedRejectReason(val code: Int) : RejectReason()
