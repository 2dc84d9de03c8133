/*
 * Shows a Compose form built from the view model's state flow, sends code edits to the view model,
 * and navigates up when the view model's event flow emits a back event.
 */
package com.norvino.beneficiary.booking.user

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import com.norvino.beneficiary.core.lifecycle.fragment.StatefulComposeFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import booking.user.UserDetailsViewModel
import userdetails.userDetailsFormScreen
import userdetailsmodel.NavigationEvent

class UserDetailsFormFragment : StatefulComposeFragment<UserDetailsViewModel>() {
    /**
     * Koin resolves this lazily, scoped to this fragment.
     */
    override val viewModel: UserDetailsViewModel by viewModel()

    @Composable
    override fun FragmentContent() {
        val formState by viewModel.stateFlow.collectAsStateWithLifecycle()
        // Holds null until an event arrives, and the when below ignores null.
        val navigationEvent by viewModel.eventFlow.collectAsStateWithLifecycle(null)

        // The effect restarts only when the collected event value changes, so navigateUp runs once
        // for each distinct value.
        LaunchedEffect(navigationEvent) {
            when (navigationEvent) {
                NavigationEvent.NavigateBack -> {
                    findNavController().navigateUp()
                }
                null -> {}
            }
        }

        userDetailsFormScreen(
            formState = formState,
            onFirstNameChanged = { },
            onLastNameChanged = { },
            onEmailChanged = { },
            onPhoneNumberChanged = { },
            onPrefixChanged = { },
            onCodeChanged = viewModel::updateCode,
        )
    }
}
