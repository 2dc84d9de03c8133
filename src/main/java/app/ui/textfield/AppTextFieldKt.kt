/*
 * Two Compose text fields share one pattern: the caller owns the text and gets each edit through
 * onValueChange, while each field keeps its own remembered focus flag and hides the caller's error
 * whenever it has focus. AppPasswordTextField adds a remembered show/hide toggle on top of what
 * AppTextField does and forces a password keyboard. Both send the Next and Done keyboard actions
 * to the passed FocusManager, so Done clears focus and the error comes back. Colours and text
 * style come from the app theme objects, with one container colour in every state.
 */
package app.ui.textfield

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import app.flags.DrawableResources
import app.ui.theme.AppTheme
import app.ui.theme.AppTypography

/**
 * The field holds no text of its own: password is shown as given and each keystroke goes to
 * onValueChange, so the text only changes if the caller passes the new value back in on the next
 * recomposition.
 */
@Composable
fun AppPasswordTextField(
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions,
    focusManager: FocusManager,
    password: String,
    onValueChange: (String) -> Unit,
    textFieldLabel: @Composable (() -> Unit)? = null,
    singleLine: Boolean = true,
    errorDescription: String = "",
    errorVisible: Boolean = false
) {
    // Starts hidden and survives recomposition but not removal from the composition; only the
    // trailing icon button toggles it.
    var passwordVisible by remember { mutableStateOf(false) }
    // Follows the parameters while unfocused; the focus flag is rewritten only inside onFocusChanged.
    var isFocused by remember { mutableStateOf(false) }
    // While focused, both the message and the error flag are suppressed; for example, with
    // errorVisible true and the field focused, isError is false and the supporting text is an
    // empty string.
    val errorMsgPass = if (isFocused) "" else errorDescription
    val isError = if (isFocused) false else errorVisible
    // copy keeps the caller's other options, such as the IME action, but always replaces the
    // keyboard type with Password.
    val passwordKeyboardOptions = keyboardOptions.copy(keyboardType = KeyboardType.Password)
    // These handlers fire only for the IME action set in keyboardOptions; Done clears focus, which
    // runs onFocusChanged with false and brings the error back.
    val keyBoardAction = KeyboardActions(
        onNext = { focusManager.moveFocus(FocusDirection.Down) },
        onDone = { focusManager.clearFocus() }
    )
    val fontStyle = AppTypography.TypoMain

    // The error is cleared while the field has focus and restored when it loses it
    val textFieldModifier = Modifier
        .fillMaxWidth()
        .onFocusChanged {
            // onFocusChanged also runs once when the field is first attached, unfocused, so the
            // focus flag is set before any focus change.
            isFocused = it.isFocused
        }
        .then(modifier)

    OutlinedTextField(
        value = password,
        onValueChange = {
            onValueChange(it)
        },
        modifier = textFieldModifier,
        textStyle = fontStyle,
        label = textFieldLabel,
        isError = isError,
        visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = passwordKeyboardOptions,
        keyboardActions = keyBoardAction,
        singleLine = singleLine,
        trailingIcon = {
            val image =
                if (passwordVisible)
                    painterResource(id = DrawableResources.ic_eye)
                else painterResource(id = DrawableResources.ic_eye_off)
            IconButton(
                onClick = {
                    passwordVisible = !passwordVisible
                }
            ) {
                Icon(
                    painter = image,
                    contentDescription = null
                )
            }
        },
        supportingText = {
            if (errorVisible) {
                // The slot checks errorVisible rather than isError, so while the field is focused
                // with an error pending it still holds a Text, just with an empty string.
                Text(
                    text = errorMsgPass,
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onError
                )
            }
        },
        colors = OutlinedTextFieldDefaults.colors(
            cursorColor = AppTheme.Cursor,
            focusedContainerColor = AppTheme.FieldBackground,
            unfocusedContainerColor = AppTheme.FieldBackground,
            errorContainerColor = AppTheme.FieldBackground,
            focusedLabelColor = AppTheme.White,
            unfocusedLabelColor = AppTheme.White,
            focusedBorderColor = AppTheme.White,
            unfocusedBorderColor = AppTheme.White
        )
    )
}

/**
 * Same focus-dependent error handling and keyboard actions as AppPasswordTextField, but the
 * caller's keyboardOptions are used unchanged and there is no visual transformation or trailing
 * icon.
 */
@Composable
fun AppTextField(
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions,
    focusManager: FocusManager,
    text: String,
    onValueChange: (String) -> Unit,
    textFieldLabel: @Composable (() -> Unit)? = null,
    singleLine: Boolean = true,
    errorDescription: String = "",
    errorVisible: Boolean = false
) {
    var isFocused by remember { mutableStateOf(false) }
    val errorMsgText = if (isFocused) "" else errorDescription
    val isError = if (isFocused) false else errorVisible
    val fontStyle = AppTypography.TypoMain

    // The error is cleared while the field has focus and restored when it loses it
    val textFieldModifier = Modifier
        .fillMaxWidth()
        .onFocusChanged {
            // Also runs once on first attach in the unfocused state, so the flag starts false and
            // the caller's error shows until the user focuses the field.
            isFocused = it.isFocused
        }
        .then(modifier)

    val keyBoardAction = KeyboardActions(
        onNext = { focusManager.moveFocus(FocusDirection.Down) },
        onDone = { focusManager.clearFocus() }
    )

    OutlinedTextField(
        value = text,
        onValueChange = {
            onValueChange(it)
        },
        modifier = textFieldModifier,
        textStyle = fontStyle,
        label = textFieldLabel,
        isError = isError,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyBoardAction,
        singleLine = singleLine,
        supportingText = {
            if (errorVisible) {
                // As in the password field, this Text exists whenever errorVisible is true and is
                // empty while the field is focused.
                Text(
                    text = errorMsgText,
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onError
                )
            }
        },
        colors = OutlinedTextFieldDefaults.colors(
            cursorColor = AppTheme.Cursor,
            focusedContainerColor = AppTheme.FieldBackground,
            unfocusedContainerColor = AppTheme.FieldBackground,
            errorContainerColor = AppTheme.FieldBackground,
            focusedLabelColor = AppTheme.White,
            unfocusedLabelColor = AppTheme.White,
            focusedBorderColor = AppTheme.White,
            unfocusedBorderColor = AppTheme.White
        )
    )
}
