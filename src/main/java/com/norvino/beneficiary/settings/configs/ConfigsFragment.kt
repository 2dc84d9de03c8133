/*
 * Settings screen that shows account, language and account-deletion options according to
 * ConfigsState, plus a notifications switch. When the view is created it starts the view model's
 * load, then wires the toolbar and click handlers, and each state it receives comes back through
 * render. On every resume it reads the system notification permission into the switch and runs the
 * shop-loading use case. The switch listener only reacts while the fragment is resumed, so this
 * sync in onResume does not trigger navigation.
 */
package com.norvino.beneficiary.settings.configs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import com.norvino.beneficiary.core.lifecycle.fragment.StatefulFragment
import com.norvino.beneficiary.core.utils.setOnClick as setClickListener
import com.norvino.beneficiary.core.utils.setVisible
import com.norvino.beneficiary.settings.account.DeleteAccountFragment

import com.norvino.smartboxbeneficiary.R.drawable as DrawableResources
import com.norvino.smartboxbeneficiary.R.string as StringResources

import intents.AppSettingsRequest
import usecase.LoadShopUseCase
import config.SettingsProvider
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import params.LoadShopParams
import navigation.Navigator
import navigation.StateRenderer
import navigation.navigateTo
import databinding.FragmentConfigsBinding
import router.NavigationRouter

internal class ConfigsFragment : StatefulFragment<FragmentConfigsBinding, ConfigsViewModel, ConfigsState>() {
    override val viewModel: ConfigsViewModel by viewModel()
    private val configsUseCase: LoadShopUseCase by inject()
    private val settingsProvider: SettingsProvider by inject()
    private val stateRenderer: StateRenderer by inject()
    private val navigator : Navigator by inject()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentConfigsBinding.inflate(inflater, container, false)

    /**
     * In Content, the manage and delete options follow isAccountManaged, and both language options
     * need an unmanaged account with languages available. For example, isAccountManaged=true shows
     * manage and delete and hides both language options, whatever areLanguagesAvailable is.
     */
    override fun render(state: ConfigsState) {
        when (state) {
            // Hidden is handed to stateRenderer, and the option views keep whatever visibility
            // they were last given.
            ConfigsState.Hidden -> stateRenderer.hide()
            is ConfigsState.Content -> {
                binding.optionManageAccount.setVisible(state.isAccountManaged)
                binding.optionChangeCountryLanguage.setVisible(!state.isAccountManaged && state.areLanguagesAvailable)
                binding.optionChangeLanguage.setVisible(!state.isAccountManaged && state.areLanguagesAvailable)
                binding.optionDeleteAccount.setVisible(state.isAccountManaged)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Launched in the fragment's lifecycleScope, so the load is cancelled when the fragment's
        // lifecycle is destroyed.
        lifecycleScope.launch {
            viewModel.load()
        }
        setupToolbar()
        setupContent()
    }

    private fun setupToolbar() {
        binding.toolbarLayout.toolbar.apply {
            title = getString(StringResources.side_menu_settings)
            navigationIcon = ContextCompat.getDrawable(
                requireContext(),
                DrawableResources.ic_arrow_left_primary_color
            )
            setNavigationOnClickListener {
                requireActivity().onBackPressed()
            }
        }
    }

    private fun setupContent() {
        binding.notificationsSwitch.apply {
            // Both arguments are ignored, so the switch stores no preference itself. A toggle only
            // opens the system notification settings, and the next onResume resets the switch to
            // the real permission.
            setOnCheckedChangeListener { _, _ ->
                // Changes made while not resumed (such as the sync in onResume) are ignored
                if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                    NavigationRouter.navigateToNotifications(AppSettingsRequest(requireActivity()))
                }
            }
        }

        binding.optionManageAccount.setClickListener(lifecycleScope) {
            // settingsProvider.current() is read at click time, so the latest settings value is
            // passed to the navigator.
            navigator.navigateTo(settingsProvider.current(), StringResources.settings_my_account_title, true)
        }

        binding.optionChangeCountryLanguage.setClickListener(lifecycleScope) {
            lifecycleScope.launch {
                viewModel.changeLanguage()
            }
        }

        binding.optionDeleteAccount.setClickListener(lifecycleScope) {
            showDeleteAccountDialog()
        }
    }

    private fun showDeleteAccountDialog() {
        val activity = requireActivity()
        // Shown on the activity's fragment manager rather than the child fragment manager, so the
        // dialog belongs to the activity.
        DeleteAccountFragment.show(activity.supportFragmentManager)
    }

    override fun onResume() {
        super.onResume()
        // Read again on each resume, so a change made in system settings shows up when the user
        // returns.
        val notificationsEnabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
        // This assignment runs before the lifecycle reports RESUMED, so the checked-change
        // listener skips navigation.
        binding.notificationsSwitch.isChecked = notificationsEnabled
        lifecycleScope.launch {
            // Runs with default params on every resume, and its result is not used in this
            // fragment.
            configsUseCase.execute(LoadShopParams())
        }
    }
}
