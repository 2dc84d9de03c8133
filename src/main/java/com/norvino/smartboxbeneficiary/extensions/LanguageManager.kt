/*
 * Reports whether more than one language is available, so a count of zero or one gives false.
 */
package com.norvino.smartboxbeneficiary.extensions

import com.norvino.smartboxbeneficiary.system.LanguageManager

fun LanguageManager.hasMultipleLanguages() = countAvailableLanguages() > 1
