package com.syvovio.mmp.castsource.error

/**
 * Error raised by the cast source with its own code, e.g. -4004 for a broken SRT connection.
 */
class CastSourceError(val code: Int, message: String) : Exception(message)
