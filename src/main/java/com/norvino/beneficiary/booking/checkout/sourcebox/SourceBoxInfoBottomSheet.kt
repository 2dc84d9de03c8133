/*
 * Shows an information bottom sheet about a source box and records when it opens and closes.
 * onCreate applies the sheet theme and tracks an event with dismissed false. onCreateDialog then
 * inflates the layout, fills the description template with the two box titles, loads the image,
 * and makes the button dismiss the sheet. onDestroy tracks the same event with dismissed true.
 * Parameters are re-read from the fragment arguments at each of these three steps, so the
 * arguments must be set before the fragment is created.
 */
package com.norvino.beneficiary.booking.checkout.sourcebox

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import com.norvino.smartboxbeneficiary.R.style as AppStyles
import com.norvino.smartboxbeneficiary.R.string as StringResources
import app.ui.binding.BottomSheetSourceBoxInfoBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norvino.beneficiary.core.utils.ImageLoader
import events.SourceBoxInfoEvent
import extensions.format
import formatting.toDisplayText
import org.koin.android.ext.android.inject
import analytics.AnalyticsTracker as ScreenTracker

class SourceBoxInfoBottomSheet : BottomSheetDialogFragment() {

    /**
     * Koin-injected tracker, used only to send the open and dismiss events.
     */
    private val viewModel by inject<ScreenTracker>()

    companion object

    private fun readParameters(): SourceBoxInfoBottomSheetParameters {
        // Throws if there are no arguments or the bundle lacks this key, which makes creation fail
        // for a fragment shown without parameters.
        return arguments?.getParcelable<SourceBoxInfoBottomSheetParameters>("SourceBoxInfoBottomSheet.parameters")
            ?: throw Exception("Missing source box info parameters.")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val binding = BottomSheetSourceBoxInfoBinding.inflate(LayoutInflater.from(context))
        val parameters = readParameters()

        dialog.setContentView(binding.root)
        // Null titles become empty strings, so their placeholders are filled with nothing rather
        // than left in the text.
        binding.description.text = getString(StringResources.plus_source_box_details)
            .format(
                Pair("source_box_title", parameters.sourceBoxTitle.orEmpty()),
                Pair("gifted_box_title", parameters.giftedBoxTitle.orEmpty())
            ).toDisplayText()

        binding.button.setOnClickListener { dismiss() }

        ImageLoader.load(parameters.imageUrl.orEmpty(), binding.image)

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, AppStyles.BottomSheetDialogTheme)
        viewModel.track(SourceBoxInfoEvent(sourceBoxId = readParameters().sourceBoxId, dismissed = false))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the event sent in onCreate, both carrying the same sourceBoxId.
        viewModel.track(SourceBoxInfoEvent(sourceBoxId = readParameters().sourceBoxId, dismissed = true))
    }
}
