/*
 * Builds RegisterHelpArgs from a navigation Bundle, accepting only a present, non-null "type"
 * value and throwing in every other case.
 */
package app.voucher.register

import com.norvino.beneficiary.domain.legacy.vouchers.register.VoucherRegisterModeLegacy
import androidx.navigation.NavArgs

data class RegisterHelpArgs(
  val type: VoucherRegisterModeLegacy
) : NavArgs {

  override fun toString(): String = "RegisterHelpFragmentArgs(type=" + type + ")"

  companion object {
    @kotlin.jvm.JvmStatic
    fun fromBundle(bundle: android.os.Bundle): RegisterHelpArgs {
      // Set before reading, so a Parcelable or Serializable value is restored with this class's
      // loader.
      bundle.classLoader = RegisterHelpArgs::class.java.classLoader
      val type : VoucherRegisterModeLegacy?
      if (bundle.containsKey("type")) {
        // Enum types pass this check because Kotlin enums are Serializable; a type that is neither
        // fails before any value is read.
        if (android.os.Parcelable::class.java.isAssignableFrom(VoucherRegisterModeLegacy::class.java) ||
            java.io.Serializable::class.java.isAssignableFrom(VoucherRegisterModeLegacy::class.java)) {
          type = bundle.get("type") as VoucherRegisterModeLegacy?
        } else {
          throw UnsupportedOperationException(VoucherRegisterModeLegacy::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected just as a missing key is.
        if (type == null) {
          throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
      }
      return RegisterHelpArgs(type)
    }
  }
}
