package com.syvovio.mmp.srtdroid.models.rejectreason

/**
 * Contains expected codes for SRT usage, SRT built-in internal reject reason enums, and the codes for user-defined
 * reject reason.
 */

abstract class RejectReason
