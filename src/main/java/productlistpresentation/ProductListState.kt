package productlistpresentation

import viewstate.BaseViewState

/** The product list's state, as its screen renders it: its host renders none of its own. */
sealed class ProductListState : BaseViewState
