/*
 * Appends text and adds the separator first only when the builder already has non-blank content;
 * null text is skipped.
 */
package com.norvino.smartboxbeneficiary.extensions.platform

fun StringBuilder.appendWithSeparator(info: String?, separator: String) {
    if (info == null) return

    if (this.isNotBlank()) {
        this.append(separator)
    }

    this.append(info)
}
