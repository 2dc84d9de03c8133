package requests

/**
 * Asks the vouchers list to load the account's vouchers again.
 */
class RefreshRequest
