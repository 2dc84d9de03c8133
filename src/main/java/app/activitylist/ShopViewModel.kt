package app.activitylist

/** A row of an activity list: of the list of stays, or of the list of other activities. */
sealed interface ShopViewModel {
    interface NonStayItem : ShopViewModel

    interface StayItem : ShopViewModel
}
