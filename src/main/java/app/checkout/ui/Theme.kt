/*
 * Names the two theme choices, dark and light.
 */
package app.checkout.ui

enum class Theme {
    DARK, LIGHT
}
