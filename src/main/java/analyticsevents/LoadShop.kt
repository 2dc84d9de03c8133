package analyticsevents

/** A shop screen loaded. */
class LoadShop(val name: String = "load_shop")
