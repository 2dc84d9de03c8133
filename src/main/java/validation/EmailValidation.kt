package validation

import android.util.Patterns

object EmailValidation {

    /** Whether the text is an email address: something, an @, and a domain with a dot. */
    fun isValid(text: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(text).matches()
}
