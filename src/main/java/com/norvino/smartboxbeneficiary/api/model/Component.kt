/*
 * Holds one component, identified only by its non-null name string.
 */
package com.norvino.smartboxbeneficiary.api.model

data class Component(
    val name: String
)
