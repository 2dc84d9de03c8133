package uistate

/** What the list of a box's activities asks of its host. */
sealed class ActivityListNonStayEvent {
    object ActivityClicked : ActivityListNonStayEvent()
    object BackButtonClicked : ActivityListNonStayEvent()
    object FavoritesClicked : ActivityListNonStayEvent()
    object FilterButtonClicked : ActivityListNonStayEvent()
    object MapButtonClicked : ActivityListNonStayEvent()
    object OptionButtonClicked : ActivityListNonStayEvent()
    object RefineSearchDateClicked : ActivityListNonStayEvent()
    object RefineSearchLocationClicked : ActivityListNonStayEvent()
}
