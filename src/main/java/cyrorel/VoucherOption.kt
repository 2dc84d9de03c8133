/*
 * Closed set of seven singleton options, so a when over VoucherOption can be exhaustive without an
 * else branch.
 */
package cyrorel

sealed class VoucherOption {
    object OptionOne : VoucherOption()
    object OptionTwo : VoucherOption()
    object OptionThree : VoucherOption()
    object OptionFour : VoucherOption()
    object OptionFive : VoucherOption()
    object OptionSix : VoucherOption()
    object OptionSeven : VoucherOption()
}
