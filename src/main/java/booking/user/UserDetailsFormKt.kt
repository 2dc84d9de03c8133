/*
 * Renders the booking user-details screen: a top bar with back navigation, a scrolling form of
 * text fields and two switches, and a bottom bar showing the price and a next button. Every field
 * value, error flag and switch position is read from the UserDetailsState passed in, and every
 * user action goes out through a callback, so the caller owns all form data. The only local state
 * is whether the country code picker is open: tapping the code input sets it, dismissing the
 * dialog clears it, and a chosen code is passed up through onCountryCodeChanged.
 */
package booking.user

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.textfield.HtmlText
import components.PrimaryButton
import app.ui.countrycode.CountryCodeInput
import app.ui.countrycode.CountryCodeSelectorDialog
import inputfield.InputFieldState
import com.norvino.smartboxbeneficiary.R
import theme.AppColors
import theme.AppTypography
import userdetails.UserDetailsState

/**
 * Binds one InputFieldState to a single-line outlined field, taking its text, change handler,
 * error flag and error message from the state, so typed text appears only once the caller updates
 * that state.
 */
@Composable
private fun UserDetailsFormInputField(
	state: InputFieldState,
	label: String,
	modifier: Modifier = Modifier
) {
	// The container stays white whether focused, unfocused, disabled or in error, so only the
	// border and supporting text switch to the error color when isError is true.
	OutlinedTextField(
		value = state.value,
		onValueChange = state.onValueChange,
		modifier = modifier
			.fillMaxWidth(),
		label = { Text(label) },
		isError = state.isError,
		supportingText = {
			Text(
				text = state.errorText,
				style = AppTypography.caption.copy(color = AppColors.error)
			)
		},
		singleLine = true,
		colors = OutlinedTextFieldDefaults.colors(
			focusedContainerColor = Color.White,
			unfocusedContainerColor = Color.White,
			disabledContainerColor = Color.White,
			errorContainerColor = Color.White,
			focusedBorderColor = AppColors.outline,
			unfocusedBorderColor = AppColors.outline,
			errorBorderColor = AppColors.error,
			focusedLabelColor = AppColors.textSecondary,
			errorSupportingTextColor = AppColors.error
		)
	)
}

/**
 * All content comes from state and all events go to the callbacks; the screen itself keeps only
 * picker visibility.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserDetailsFormScreen(
	state: UserDetailsState,
	onBackButtonClicked: () -> Unit,
	onNextButtonClicked: () -> Unit,
	onUseInfoSwitchChanged: (value: Boolean) -> Unit,
	onAgreeWithTermsSwitchChanged: (value: Boolean) -> Unit,
	onPriceBreakdownButtonClicked: () -> Unit,
	onCountryCodeChanged: (value: String) -> Unit
) {
	// Held with remember rather than rememberSaveable, so an open picker closes if the activity is
	// recreated.
	var showCountryPicker by remember { mutableStateOf(false) }

	// The Box lets the country dialog sit alongside the Scaffold instead of inside one of its
	// slots.
	Box {
		Scaffold(
			topBar = {
				Surface(
					shadowElevation = 4.dp
				) {
					TopAppBar(
						title = {
							Text(state.title, style = AppTypography.toolbarTitle)
						},
						navigationIcon = {
							IconButton(onClick = onBackButtonClicked) {
								Icon(
									painter = painterResource(id = R.drawable.app_arrow_back),
									contentDescription = "navigationIcon",
									modifier =  Modifier.size(24.dp)
								)
							}
						}
					)
				}
			},
			bottomBar = {
				Column {
					HorizontalDivider()
					Row (
						modifier = Modifier
							.fillMaxWidth()
							.padding(8.dp),
						verticalAlignment = Alignment.CenterVertically
					){
						IconButton(
							onClick = onPriceBreakdownButtonClicked,
							modifier = Modifier.size(36.dp)
						) {
							Icon(
								painter = painterResource(id = R.drawable.app_info_icon),
								contentDescription = null
							)
						}
						Column(
							modifier = Modifier.padding(start = 4.dp)
						) {
							Text(state.price, style = AppTypography.subtitle)
							Text(
								stringResource(R.string.pay_amount),
								modifier = Modifier.padding(top = 4.dp),
								style = AppTypography.body.copy(color = AppColors.textSecondary)
							)
						}
						// The fixed spacer keeps at least 16dp between a long price text and the
						// button, while the weighted spacer after it takes the remaining width and
						// pushes the button to the row's end.
						Spacer(Modifier.width(16.dp))
						Spacer(Modifier.weight(1f))
						// fillMaxWidth under a 150dp cap lets the button grow to 150dp but shrink
						// when the row is narrower.
						PrimaryButton(
							text = stringResource(R.string.next),
							modifier = Modifier
								.widthIn(max = 150.dp)
								.fillMaxWidth(),
							onClick = onNextButtonClicked,
						)
					}
				}
			},
			content = { padding ->
				Column(
					modifier = Modifier
						.padding(padding)
						.fillMaxSize()
						.verticalScroll(rememberScrollState())
						.focusGroup()
						.padding(16.dp),
				) {
					Text(stringResource(R.string.form_title), style = AppTypography.headline)
					UserDetailsFormInputField(state.firstName, label = stringResource(R.string.form_first_name), modifier = Modifier.padding(top = 16.dp))
					UserDetailsFormInputField(state.lastName, label = stringResource(R.string.form_last_name), modifier = Modifier.padding(top = 16.dp))
					UserDetailsFormInputField(state.email, label = stringResource(R.string.upsell_personal_form_email), modifier = Modifier.padding(top = 16.dp))
					Row(
						modifier = Modifier.padding(top = 16.dp),
						verticalAlignment = Alignment.CenterVertically
					) {
						// Tapping the code only opens the picker; the shown code always comes from
						// state.countryCode.
						CountryCodeInput(
							code = state.countryCode,
							onClick = { showCountryPicker = true}
						)
						// A fixed 200dp width leaves the rest of the row for the country code
						// input.
						UserDetailsFormInputField(state.phone, label = stringResource(R.string.upsell_personal_form_phone), modifier = Modifier.width(200.dp))
					}
					// Unlike the fields above, this one has no top padding.
					UserDetailsFormInputField(state.additionalRequirement, label = stringResource(R.string.additional_requirement), modifier= Modifier)
					Row(
						modifier = Modifier.fillMaxWidth(),
						verticalAlignment = Alignment.CenterVertically
					) {
						Text(
							stringResource(R.string.upsell_from_accept_share_data_toggle),
							modifier = Modifier
								.weight(1f)
								.padding(end = 16.dp),
							style = AppTypography.body
						)
						// The switch shows state.useInfo and forwards changes, so it flips only
						// after the caller updates that value.
						Switch(checked = state.useInfo, onCheckedChange = onUseInfoSwitchChanged, modifier = Modifier.padding(end = 16.dp))
					}
					HorizontalDivider(modifier = Modifier.padding(top = 16.dp))
					Row(
						modifier = Modifier
							.fillMaxWidth()
							.padding(top = 16.dp),
						verticalAlignment = Alignment.CenterVertically
					) {
						// The weight lets the terms text wrap across the free width while the
						// switch stays at the row's end.
						HtmlText(
							stringWithLink = stringResource(R.string.booking_terms_and_conditions),
							schema = "terms",
							modifier = Modifier
								.weight(1f)
								.padding(end = 16.dp),
							textAppearance = R.style.Body1
						)
						Switch(checked = state.agreeWithTerms, onCheckedChange = onAgreeWithTermsSwitchChanged, modifier = Modifier.padding(end = 16.dp))
					}
				}
			}
		)

		// The dialog is always in the composition and relies on isVisible. The selection callback
		// forwards only the code string, ignores its second argument and leaves showCountryPicker
		// unchanged, so the flag is reset only through onDialogDismissed.
		CountryCodeSelectorDialog(
			isVisible = showCountryPicker,
			onDialogDismissed = { showCountryPicker = false },
			onCountrySelected = { codeString, _ ->
				onCountryCodeChanged(codeString)
			}
		)
	}
}
