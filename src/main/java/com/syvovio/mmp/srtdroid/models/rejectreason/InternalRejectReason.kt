/*
 * Marks a rejection with one of the built-in RejectReasonCode values.
 */
package com.syvovio.mmp.srtdroid.models.rejectreason

import com.syvovio.mmp.srtdroid.enums.RejectReasonCode

data class InternalRejectReason(val code: RejectReasonCode) : RejectReason()
