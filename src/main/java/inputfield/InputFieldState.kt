package inputfield

/** A text field as the form shows it: its text, what typing does, and its error. */
data class InputFieldState(
    val value: String,
    val onValueChange: (String) -> Unit,
    val isError: Boolean = false,
    val errorText: String = "",
)
