/*
 * Holds a single constant flag, status, that is always true.
 */
package com.norvino.smartboxbeneficiary.di

class InjectedData {
    
    val status = true

}
