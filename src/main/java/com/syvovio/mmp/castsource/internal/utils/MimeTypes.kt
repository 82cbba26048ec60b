package com.syvovio.mmp.castsource.internal.utils

fun String.isVideo(): Boolean = startsWith("video/")

fun String.isAudio(): Boolean = startsWith("audio/")
