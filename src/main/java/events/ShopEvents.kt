package events

/** The shop's page loaded. */
class ShopLoadedEvent

/** The shop's page could not be loaded. */
class ShopLoadFailedEvent
