package app.voucher

/** Where a voucher stands: loaded (not yet sold), valid, suspended, refunded, expired or used (burned). */
enum class VoucherState { LOADED, VALID, SUSPENDED, REFUNDED, EXPIRED, BURNED }
