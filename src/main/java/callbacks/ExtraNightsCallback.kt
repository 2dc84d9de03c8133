package callbacks

/**
 * The screen that shows the extra nights sheet; [gotIt] is false when the sheet was closed with its
 * button, true when swiped away or closed with back.
 */
interface ExtraNightsCallback {
    fun onExtraNightsDismissed(gotIt: Boolean)
}
