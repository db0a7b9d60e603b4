package vn.lanralix.android.chat.extensions

internal fun String?.takeIfNotBlank(): String? = this?.takeIf { it.isNotBlank() }

internal fun String?.takeIfNotEmpty(): String? = this?.takeIf { it.isNotEmpty() }
