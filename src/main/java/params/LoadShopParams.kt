package params

/** A shop screen starts loading. */
class LoadShopParams
