package utils

import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholder

/** The text with its {key} placeholder filled with [value]. */
fun String.placeholder(key: String, value: String): String = replacePlaceholder(key, value)
