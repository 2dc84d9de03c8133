package model

/**
 * The voucher that the backend answered for the register screens, by its number, with the text
 * that tells the user about it.
 */
class ErrorMessage(val id: String, val message: String)
