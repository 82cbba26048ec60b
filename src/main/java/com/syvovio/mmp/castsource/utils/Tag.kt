package com.syvovio.mmp.castsource.utils

/**
 * Log tag of any object: its class's simple name.
 */
val Any.TAG: String
    get() = this::class.java.simpleName
