package com.norvino.beneficiary.booking.register.manual

/**
 * The states of the typed voucher number: the number checked as typed ([ButtonEnabled], or
 * [Validate] to check again what the field holds), its authentication ([Loading], then
 * [SessionStarted] with the voucher and [Feedback] when its confirmation code is still to be
 * given, or [Registered] and [Completed] when it came with its code), or the [Error] to show.
 */
sealed class ManualRegisterState {
    object Idle : ManualRegisterState()
    object Loading : ManualRegisterState()
    object Validate : ManualRegisterState()
    object Completed : ManualRegisterState()
    data class ButtonEnabled(val enabled: Boolean) : ManualRegisterState()
    data class SessionStarted(val code: String) : ManualRegisterState()
    data class Feedback(val message: String) : ManualRegisterState()
    data class Registered(val code: String, val message: String) : ManualRegisterState()
    data class Error(val message: String) : ManualRegisterState()
}
