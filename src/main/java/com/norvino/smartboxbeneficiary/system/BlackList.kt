/*
 * Supplies a fixed one-key array through a companion function.
 */
package com.norvino.smartboxbeneficiary.system

class BlackList {

    companion object {
        fun getBlacklistedKeys(): Array<String> {
            return arrayOf("deeplinkToggle")
        }
    }
}
