/*
 * Bundles the no-results prompt's title, message and button text as Int values with the button's
 * click callback.
 */
package app.activitylist

import callback.ActionCallback

data class NoResultsPromptData(
    val title: Int,
    val message: Int,
    val buttonText: Int,
    val onButtonClicked: ActionCallback<Unit>
)
