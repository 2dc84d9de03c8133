/*
 * Describes the activity list screen as an immutable snapshot of data, flags and click callbacks,
 * in one of two shapes: Stay carries stay items and NonStay carries non-stay items. Callers can
 * read the shared abstract members without knowing which variant they hold. The open members
 * supply defaults for banner, view-more and retail mode, and each variant replaces only some of
 * them. Stay routes banner and view-more clicks to its private constructor lambdas, while NonStay
 * leaves those as no-ops and supplies the retail-mode flag instead.
 */
package app.activitylist

import items.ItemList
import activity.ActivityListing.ActivityListItem
import viewmore.ViewMoreItem
import callback.ActionCallback

sealed class ActivityListState {
    /**
     * Each variant narrows this to a list of its own item subtype, which compiles only because
     * ItemList's type parameter is covariant.
     */
    abstract val items: ItemList<ShopViewModel>
    abstract val isLoading: Boolean
    abstract val didFail: Boolean
    abstract val isFavouritesEnabled: Boolean
    abstract val shouldScrollToTop: Boolean
    abstract val filtersSelectedCount: Int?
    abstract val noResultsPromptData: NoResultsPromptData
    abstract val onMapButtonClicked: ActionCallback<Unit>
    abstract val onFilterButtonClicked: ActionCallback<Unit>
    abstract val onRefineSearchButtonClicked: ActionCallback<Unit>
    abstract val onActivityClicked: (ActivityListItem) -> Unit
    abstract val onActivityFavoriteClicked: (activityId: String) -> Unit
    abstract val onScrollBottomReached: ActionCallback<Unit>

    abstract val onRefineSearchBannerActionClicked: ActionCallback<Unit>
    abstract val onRefineSearchBannerDismissClicked: (channel: Long, sequence: Long) -> Unit
    /**
     * Stay never overrides this, so a Stay state always reports false here.
     */
    open val isRetailMode: Boolean = false

    /**
     * Only Stay replaces this default and the two below it, so on NonStay these clicks do nothing.
     */
    open val bannerAction: (ShopViewModel) -> Unit = {}

    open val bannerDismiss: (ShopViewModel) -> Unit = {}

    open val viewMore: (ViewMoreItem) -> Unit = {}

    /**
     * Because the data class holds lambdas, equals compares them by reference, so two states built
     * with fresh lambdas are unequal even when their data match.
     */
    data class Stay(
        override val items: ItemList<ShopViewModel.StayItem>,
        override val isLoading: Boolean,
        override val didFail: Boolean,
        override val isFavouritesEnabled: Boolean,
        override val shouldScrollToTop: Boolean,
        override val filtersSelectedCount: Int?,
        override val noResultsPromptData: NoResultsPromptData,
        override val onMapButtonClicked: ActionCallback<Unit>,
        override val onFilterButtonClicked: ActionCallback<Unit>,
        override val onRefineSearchButtonClicked: ActionCallback<Unit>,
        override val onActivityClicked: (ActivityListItem) -> Unit,
        override val onActivityFavoriteClicked: (activityId: String) -> Unit,
        private val onViewMoreClicked: (ViewMoreItem) -> Unit,
        private val onBannerActionClicked: (ShopViewModel) -> Unit,
        private val onBannerDismissClicked: (ShopViewModel) -> Unit,
        override val onScrollBottomReached: ActionCallback<Unit>,
        override val onRefineSearchBannerActionClicked: ActionCallback<Unit>,
        override val onRefineSearchBannerDismissClicked: (channel: Long, sequence: Long) -> Unit
    ) : ActivityListState() {

        /**
         * The private lambda is exposed only through the base getter, but it still takes part in
         * equals and copy.
         */
        override val viewMore: (ViewMoreItem) -> Unit
            get() = onViewMoreClicked

        override val bannerAction: (ShopViewModel) -> Unit
            get() = onBannerActionClicked

        override val bannerDismiss: (ShopViewModel) -> Unit
            get() = onBannerDismissClicked
    }

    data class NonStay(
        override val items: ItemList<ShopViewModel.NonStayItem>,
        private val isInRetailMode: Boolean,
        override val isLoading: Boolean,
        override val didFail: Boolean,
        override val filtersSelectedCount: Int?,
        override val isFavouritesEnabled: Boolean,
        override val shouldScrollToTop: Boolean,
        override val noResultsPromptData: NoResultsPromptData,
        override val onMapButtonClicked: ActionCallback<Unit>,
        override val onFilterButtonClicked: ActionCallback<Unit>,
        override val onRefineSearchButtonClicked: ActionCallback<Unit>,
        override val onActivityClicked: (ActivityListItem) -> Unit,
        override val onActivityFavoriteClicked: (activityId: String) -> Unit,
        override val onScrollBottomReached: ActionCallback<Unit>,
        override val onRefineSearchBannerActionClicked: ActionCallback<Unit>,
        override val onRefineSearchBannerDismissClicked: (channel: Long, sequence: Long) -> Unit
    ) : ActivityListState() {

        override val isRetailMode: Boolean
            get() = isInRetailMode
    }
}
