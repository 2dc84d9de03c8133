/*
 * Shows the voucher registration help screen, whose images and texts depend on the register mode
 * passed in the navigation arguments. The arguments are read lazily through NavArgsLazy backed by
 * ArgumentsProvider, so they are first parsed in onViewCreated, and a fragment without an
 * arguments bundle fails there with IllegalStateException. onViewCreated sets up the toolbar close
 * menu, fills the e-box hint, then fills the physical, e-box and gift card rows with a drawable
 * and a string whose "brand" placeholder is replaced. The close action goes back through the
 * hosting activity.
 */
package com.norvino.beneficiary.booking.register.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.NavArgsLazy
import com.norvino.beneficiary.core.lifecycle.fragment.StatelessFragment
import com.norvino.beneficiary.domain.legacy.vouchers.register.VoucherRegisterModeLegacy
import app.voucher.register.RegisterHelpArgs
import com.norvino.smartboxbeneficiary.R.drawable as DrawableResources
import com.norvino.smartboxbeneficiary.R.id as IdResources
import com.norvino.smartboxbeneficiary.R.menu as MenuResources
import com.norvino.smartboxbeneficiary.R.string as StringResources
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholder
import app.ui.binding.RegisterHelpBinding

class RegisterHelpFragment : StatelessFragment<RegisterHelpBinding>() {
    private var showHints = false

    /**
     * NavArgsLazy calls ArgumentsProvider only when args is first read, so this field can be
     * created before the fragment has its arguments attached.
     */
    private val argsLazy = NavArgsLazy(RegisterHelpArgs::class, ArgumentsProvider(this))
    private val args
        get() = argsLazy.value

    /**
     * Reports the showHints field, which starts as false.
     */
    override fun shouldShowHints() = showHints

    /**
     * Passing false leaves adding the view to the container to the fragment framework.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        RegisterHelpBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The close menu is inflated before the listener is set so that its action_close item
        // exists when clicks arrive.
        binding.toolbar.apply {
            inflateMenu(MenuResources.close_menu)
            setOnMenuItemClickListener { handleMenuItem(it) }
        }

        binding.eBoxHint.text =
            getString(StringResources.register_box_hint_e_box)
                .replacePlaceholder("brand", "ExampleBrand")

        // AUTOMATIC uses help images 4 to 6 and the auto strings, MANUAL uses images 1 to 3 and
        // the manual strings, with each of the three rows set in both branches.
        when (args.type) {
            VoucherRegisterModeLegacy.AUTOMATIC -> {
                binding.physicalImage.setImageResource(DrawableResources.ic_scan_help_4)
                binding.physicalInfo.text = getString(StringResources.register_box_hint_info_physical_auto)
                    .replacePlaceholder("brand", "ExampleBrand")

                binding.eBoxImage.setImageResource(DrawableResources.ic_scan_help_5)
                binding.eBoxInfo.text = getString(StringResources.register_box_hint_info_e_box_auto)
                    .replacePlaceholder("brand", "ExampleBrand")

                binding.giftCardImage.setImageResource(DrawableResources.ic_scan_help_6)
                binding.giftCardInfo.text = getString(StringResources.register_box_hint_info_gift_card_auto)
                    .replacePlaceholder("brand", "ExampleBrand")
            }

            VoucherRegisterModeLegacy.MANUAL -> {
                binding.physicalImage.setImageResource(DrawableResources.ic_scan_help_1)
                binding.physicalInfo.text = getString(StringResources.register_box_hint_info_physical_manual)
                    .replacePlaceholder("brand", "ExampleBrand")

                binding.eBoxImage.setImageResource(DrawableResources.ic_scan_help_2)
                binding.eBoxInfo.text = getString(StringResources.register_box_hint_info_e_box_manual)
                    .replacePlaceholder("brand", "ExampleBrand")

                binding.giftCardImage.setImageResource(DrawableResources.ic_scan_help_3)
                binding.giftCardInfo.text = getString(StringResources.register_box_hint_info_gift_card_manual)
                    .replacePlaceholder("brand", "ExampleBrand")
            }
        }
    }

    /**
     * Returns true only for the close item to mark the click as consumed; any other item returns
     * false so it can be handled elsewhere.
     */
    private fun handleMenuItem(item: MenuItem): Boolean {
        if (item.itemId == IdResources.action_close) {
            // When the fragment has no activity the safe call does nothing, yet the click still
            // counts as consumed.
            activity?.onBackPressed()
            return true
        }

        return false
    }

    /**
     * Supplies the arguments bundle to NavArgsLazy on demand and throws rather than returning an
     * empty bundle, so missing arguments fail at once with the fragment named in the message.
     */
    private class ArgumentsProvider(private val fragment: Fragment) : Function0<Bundle> {
        override fun invoke(): Bundle =
            fragment.arguments
                ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }

}
