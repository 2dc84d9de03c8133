package navigationoptions

/**
 * How a screen is opened: with a request code, its result comes back to the caller's
 * onActivityResult.
 */
data class NavigationOptions(val requestCode: Int? = null)
