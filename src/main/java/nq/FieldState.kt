package nq

/** A field of a form: what it holds, and the error it shows, if any. */
data class FieldState(val value: String = "", val error: String? = null)
