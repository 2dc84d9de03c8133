package viewstate

/** The state of a screen, as its presenter emits it. */
interface BaseViewState
