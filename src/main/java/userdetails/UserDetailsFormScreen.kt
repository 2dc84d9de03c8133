/*
 * Adapts fo.UserDetailsState to the booking module's UserDetailsFormScreen. Each text field
 * becomes an InputFieldState that keeps its own saved copy of the value, and the two switches are
 * held only here. Typing updates the local copy and then calls the matching callback. The caller
 * still supplies each field's own error through field.error.
 */
package userdetails

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import booking.user.UserDetailsFormScreen
import com.norvino.smartboxbeneficiary.R
import fo.UserDetailsState as UserDetailsFormState
import inputfield.InputFieldState
import nq.FieldState

/**
 * The user details form of [formState]: it keeps what is typed in each field, passing it on, and
 * shows a required field's error once it has been left empty. Its back arrow goes back as the
 * system back does.
 */
@Composable
fun userDetailsFormScreen(
    formState: UserDetailsFormState,
    onFirstNameChanged: (String) -> Unit,
    onLastNameChanged: (String) -> Unit,
    onEmailChanged: (String) -> Unit,
    onPhoneNumberChanged: (String) -> Unit,
    onPrefixChanged: (String) -> Unit,
    onCodeChanged: (String) -> Unit,
) {
    // Starts from formState.onTheSocialCart and survives recreation; rememberSaveable has no key
    // here, so a later formState does not reset it.
    var useInfo by rememberSaveable { mutableStateOf(formState.onTheSocialCart) }
    var agreeWithTerms by rememberSaveable { mutableStateOf(false) }
    // Null when no dispatcher owner is provided; the back arrow then does nothing.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    UserDetailsFormScreen(
        state = UserDetailsState(
            title = formState.activityName,
            price = formState.priceToPay,
            firstName = inputField(formState.firstName, required = true, onFirstNameChanged),
            lastName = inputField(formState.lastName, required = true, onLastNameChanged),
            email = inputField(formState.email, required = true, onEmailChanged),
            countryCode = formState.countryISOCode,
            phone = inputField(formState.phone, required = true, onPhoneNumberChanged),
            additionalRequirement = inputField(formState.notes, required = false) {},
            useInfo = useInfo,
            agreeWithTerms = agreeWithTerms,
        ),
        onBackButtonClicked = { backDispatcher?.onBackPressed() },
        onNextButtonClicked = {},
        onUseInfoSwitchChanged = { useInfo = it },
        onAgreeWithTermsSwitchChanged = { agreeWithTerms = it },
        onPriceBreakdownButtonClicked = {},
        onCountryCodeChanged = onCodeChanged,
    )
}

/**
 * Each call has its own remembered slots by position, so the fields must be built in the same
 * order on every composition.
 */
@Composable
private fun inputField(field: FieldState, required: Boolean, onChanged: (String) -> Unit): InputFieldState {
    // Keyed on field.value: when the caller's value changes, the local copy restarts from it,
    // while the edited flag below is kept.
    var value by rememberSaveable(field.value) { mutableStateOf(field.value) }
    // Stays false until the first keystroke, so a required field that starts blank shows no error;
    // typing "a" and then deleting it leaves value "" with edited true, which makes isMissing
    // true.
    var edited by rememberSaveable { mutableStateOf(false) }
    val isMissing = required && edited && value.isBlank()
    // The local required-field message takes precedence over field.error; with neither present,
    // isError is false and errorText is empty.
    return InputFieldState(
        value = value,
        onValueChange = {
            value = it
            edited = true
            onChanged(it)
        },
        isError = isMissing || field.error != null,
        errorText = if (isMissing) stringResource(R.string.form_field_required) else field.error.orEmpty(),
    )
}
