/*
 * Copies every key-value pair of a string map into a new Bundle as string entries.
 */
package com.norvino.smartboxbeneficiary.extensions.platform

import android.os.Bundle
import java.util.HashMap

fun HashMap<String, String>.toBundle(): Bundle {
    val result = Bundle()

    entries.forEach {
        result.putString(it.key, it.value)
    }

    return result
}
