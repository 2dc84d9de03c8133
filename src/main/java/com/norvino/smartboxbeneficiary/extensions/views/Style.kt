/*
 * Picks the dark or light icon variant for the action bar buttons.
 */
package com.norvino.smartboxbeneficiary.extensions.views

enum class Style {
    DARK,
    LIGHT;

}
