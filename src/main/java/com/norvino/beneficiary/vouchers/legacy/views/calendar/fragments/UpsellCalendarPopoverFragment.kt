/*
 * Builds a single calendar banner view from a PopoverType handed to the fragment through its
 * arguments. newInstance stores the type in the argument Bundle, and popoverType reads it back
 * lazily. For each type, onCreateView picks the layout, message string, text and marker colours
 * and icon, then passes them to createBannerView. createBannerView inflates the layout, colours
 * it, and calls updateMessage, which fills the message placeholders from the type's dates or
 * minimum duration. Lists of two to five unavailable dates get a message worded for that count
 * from buildUnavailableMessage. Other lists fall back to a generic string.
 */
package com.norvino.beneficiary.vouchers.legacy.views.calendar.fragments

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.smartboxbeneficiary.R
import utils.ColorBinder
import utils.DateFormatUtils
import utils.PlaceholderUtils

class UpsellCalendarPopoverFragment : Fragment() {
    /**
     * Read once, on first access, and then cached, so later changes to arguments are not seen. If
     * the fragment was not built through newInstance, arguments is null and so is the value, which
     * sends onCreateView to its else branch.
     */
    private val popoverTypeLazy = lazy {
        arguments?.getParcelable<PopoverType>(UPSELL_POPOVER_TYPE_LABEL)
    }
    private val popoverType get() = popoverTypeLazy.value

    companion object {
        private const val UPSELL_POPOVER_TYPE_LABEL =
            "UpsellCalendarPopoverFragment.availability"

        /**
         * Keeping the type in arguments rather than in a constructor parameter lets the Fragment
         * framework restore it when it recreates the fragment.
         */
        fun newInstance(popoverType: PopoverType): UpsellCalendarPopoverFragment {
            return UpsellCalendarPopoverFragment().apply {
                arguments = bundleOf(UPSELL_POPOVER_TYPE_LABEL to popoverType)
            }
        }
    }

    /**
     * Only the first five entries are read. The last date present is formatted with formatDate and
     * every earlier one with formatLeadingDate. For example, three dates give leading(1),
     * leading(2), date(3) and the three-date message. The 3-dates string is looked up with
     * getString, so the fragment must be attached when this runs.
     */
    private fun buildUnavailableMessage(dateList: List<DateAvailability>): String {
        val firstDate = dateList.getOrNull(0)?.date
        val secondDate = dateList.getOrNull(1)?.date
        val thirdDate = dateList.getOrNull(2)?.date
        val fourthDate = dateList.getOrNull(3)?.date
        val fifthDate = dateList.getOrNull(4)?.date

        // The last date of the list uses formatDate, the dates before it formatLeadingDate
        val firstFormattedDate = firstDate?.let { DateFormatUtils.formatLeadingDate(it) }
        // The second date is the last one only when there is no third date. The same rule applies
        // to the third and fourth dates on the next two lines.
        val secondFormattedDate = if (thirdDate == null) secondDate?.let { DateFormatUtils.formatDate(it) } else secondDate?.let { DateFormatUtils.formatLeadingDate(it) }
        val thirdFormattedDate = if (fourthDate == null) thirdDate?.let { DateFormatUtils.formatDate(it) } else thirdDate?.let { DateFormatUtils.formatLeadingDate(it) }
        val fourthFormattedDate = if (fifthDate == null) fourthDate?.let { DateFormatUtils.formatDate(it) } else fourthDate?.let { DateFormatUtils.formatLeadingDate(it) }
        val fifthFormattedDate = fifthDate?.let { DateFormatUtils.formatDate(it) }

        // Extension lambda, so the when conditions below read as method calls on each nullable
        // string.
        val notNullNorBlank: String?.() -> Boolean = { !this.isNullOrBlank() }

        // The branches are tested in order. Each one needs every earlier position to be non-blank
        // and the position just after its count to be blank. A list of zero or one date, or one
        // with a blank date in the middle, matches no branch and gets the generic message.
        return when {
            thirdFormattedDate.isNullOrBlank() && secondFormattedDate.notNullNorBlank() && firstFormattedDate.notNullNorBlank() -> {
                // The same key is repeated, and the pairs are passed from first date to last, so
                // the order of the arguments decides which date fills which slot.
                PlaceholderUtils.replacePlaceholdersInOrder(
                    getString(R.string.upsell_popover_unavailable_status_2_dates_message),
                    "date_unavailable" to firstFormattedDate.orEmpty(),
                    "date_unavailable" to secondFormattedDate.orEmpty(),
                )
            }

            fourthFormattedDate.isNullOrBlank() && thirdFormattedDate.notNullNorBlank() && secondFormattedDate.notNullNorBlank() && firstFormattedDate.notNullNorBlank() -> {
                PlaceholderUtils.replacePlaceholdersInOrder(
                    getString(R.string.upsell_popover_unavailable_status_3_dates_message),
                    "date_unavailable" to firstFormattedDate.orEmpty(),
                    "date_unavailable" to secondFormattedDate.orEmpty(),
                    "date_unavailable" to thirdFormattedDate.orEmpty()
                )
            }

            fifthFormattedDate.isNullOrBlank() && fourthFormattedDate.notNullNorBlank() && thirdFormattedDate.notNullNorBlank() && secondFormattedDate.notNullNorBlank() && firstFormattedDate.notNullNorBlank() -> {
                PlaceholderUtils.replacePlaceholdersInOrder(
                    getString(R.string.upsell_popover_unavailable_status_4_dates_message),
                    "date_unavailable" to firstFormattedDate.orEmpty(),
                    "date_unavailable" to secondFormattedDate.orEmpty(),
                    "date_unavailable" to thirdFormattedDate.orEmpty(),
                    "date_unavailable" to fourthFormattedDate.orEmpty()
                )
            }

            fifthFormattedDate.notNullNorBlank() && fourthFormattedDate.notNullNorBlank() && thirdFormattedDate.notNullNorBlank() && secondFormattedDate.notNullNorBlank() && firstFormattedDate.notNullNorBlank() -> {
                PlaceholderUtils.replacePlaceholdersInOrder(
                    getString(R.string.upsell_popover_unavailable_status_5_dates_message),
                    "date_unavailable" to firstFormattedDate.orEmpty(),
                    "date_unavailable" to secondFormattedDate.orEmpty(),
                    "date_unavailable" to thirdFormattedDate.orEmpty(),
                    "date_unavailable" to fourthFormattedDate.orEmpty(),
                    "date_unavailable" to fifthFormattedDate.orEmpty()
                )
            }

            else -> getString(R.string.popover_multiple_date_unavailable_message)
        }
    }

    /**
     * The resource parameters are nullable only for the caption fallback in onCreateView, which
     * passes null for all of them. attachToRoot is false because onCreateView returns the view and
     * the framework attaches it.
     */
    private fun createBannerView(
        container: ViewGroup?,
        context: Context,
        type: PopoverType?,
        @LayoutRes layout: Int,
        @StringRes stringRes: Int?,
        @ColorRes colorTextRes: Int?,
        @ColorRes colorMarkerRes: Int?,
        @DrawableRes iconRes: Int?
    ): View {
        val view = layoutInflater.inflate(layout, container, false)

        // The block receives the four ids as non-null Ints, in the same order they are passed in.
        ColorBinder.ifAllNotNull(stringRes, colorTextRes, colorMarkerRes, iconRes) { messageId, textColorId, markerColorId, iconId ->

            view.findViewById<TextView>(R.id.booking_info_banner_message)
                .setTextColor(ContextCompat.getColor(context, textColorId))

            // The text colour is set before the message. In the InstantlyBookable case, the span
            // set later in updateMessage overrides this colour for the label's characters only.
            updateMessage(view.findViewById(R.id.booking_info_banner_message), messageId, type)

            view.findViewById<View>(R.id.booking_info_banner_color_marker)
                .setBackgroundColor(ContextCompat.getColor(context, markerColorId))

            view.findViewById<ImageView>(R.id.booking_info_banner_icon).setImageResource(iconId)
        }
        return view
    }

    /**
     * type is the same PopoverType that onCreateView branched on, and stringRes is the message
     * chosen there. Each case below decides how that message's placeholders are filled.
     */
    private fun updateMessage(textView: TextView, @StringRes stringRes: Int, type: PopoverType?) {
        when (type) {
            is PopoverType.RangeProvisional -> {
                // The start date gets the leading format and the end date the final format, the
                // same rule as in buildUnavailableMessage. A null date becomes an empty string in
                // the text.
                val message = requireContext().getString(stringRes)
                val start = type.startDate?.let { DateFormatUtils.formatLeadingDate(it) }
                val end = type.endDate?.let { DateFormatUtils.formatDate(it) }
                textView.text = PlaceholderUtils.replacePlaceholders(
                    message,
                    "start_date" to start.orEmpty(),
                    "end_date" to end.orEmpty()
                )
            }

            is PopoverType.RangeInstant -> {
                // Same handling as RangeProvisional; only the message resource chosen in
                // onCreateView differs.
                val message = requireContext().getString(stringRes)
                val start = type.startDate?.let { DateFormatUtils.formatLeadingDate(it) }
                val end = type.endDate?.let { DateFormatUtils.formatDate(it) }
                textView.text = PlaceholderUtils.replacePlaceholders(
                    message,
                    "start_date" to start.orEmpty(),
                    "end_date" to end.orEmpty()
                )
            }

            is PopoverType.RangeUnavailableDate -> {
                val message = requireContext().getString(stringRes)
                // Only the first date is shown. An empty list puts an empty string in place of the
                // placeholder.
                val formattedDate = type.unavailableDates.getOrNull(0)?.date?.let { DateFormatUtils.formatDate(it) }.orEmpty()
                textView.text = PlaceholderUtils.replacePlaceholder(message, "date_unavailable", formattedDate)
            }

            is PopoverType.RangeUnavailableMultipleDates -> {
                // More than five dates shows stringRes unchanged. From onCreateView this is the
                // same generic string that buildUnavailableMessage uses as its fallback, so six
                // dates and a single date both end up with that text.
                textView.text =
                    if (hasTooManyDates(type.unavailableDates)) getString(stringRes) else buildUnavailableMessage(type.unavailableDates)
            }

            is PopoverType.RangeMinimumNotSelected -> {
                val message = requireContext().getString(stringRes)
                // The duration is inserted as plain toString text, with no unit or plural
                // handling.
                textView.text = PlaceholderUtils.replacePlaceholder(message, "minimum_booking_duration", type.minimumBookingDuration.toString())
            }

            is PopoverType.TimedUnavailableDate -> {
                val message = requireContext().getString(stringRes)
                val formattedDate = type.unavailableDates.getOrNull(0)?.date?.let { DateFormatUtils.formatDate(it) }.orEmpty()
                textView.text = PlaceholderUtils.replacePlaceholder(message, "date_unavailable", formattedDate)
            }

            is PopoverType.InstantlyBookable -> {
                // The label is inserted through the placeholder and then searched for again, so
                // that its characters can be coloured.
                val highlightedLabel = getString(R.string.bed_banks_calendar_instant_label)
                val formattedText = PlaceholderUtils.replacePlaceholder(
                    getString(stringRes),
                    "bed_banks_calendar_instant_label",
                    highlightedLabel
                )
                val spannable = SpannableString(formattedText)
                // This finds the first case-insensitive match. That is the inserted label only if
                // the surrounding message does not contain the same words earlier.
                val instantLabelIndex = formattedText.indexOf(
                    highlightedLabel,
                    ignoreCase = true
                )
                // The span covers exactly the label's length from the match index.
                spannable.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorInstantBooking
                        )
                    ),
                    instantLabelIndex,
                    instantLabelIndex + highlightedLabel.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                // SPANNABLE buffer type keeps the colour span on the text set in the TextView.
                textView.setText(spannable, TextView.BufferType.SPANNABLE)
            }

            else -> {
                // Types whose messages have no placeholders, such as RangeNotContinuous and
                // TimedCheckOutNotSelected, show the string as is.
                textView.text = getString(stringRes)
            }
        }
    }

    /**
     * The limit of five matches the largest date count that buildUnavailableMessage has a message
     * for.
     */
    private fun hasTooManyDates(dateList: List<DateAvailability>): Boolean {
        return dateList.size > 5
    }

    /**
     * Object cases are matched by equality and the others with is. Every banner case uses the same
     * layout and differs only in its message, colours and icon.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return when (popoverType) {
            // Instant booking: neutral text colour with the instant-booking colour on the marker
            // and a green instant icon.
            PopoverType.InstantlyBookable -> {
                createBannerView(
                    container,
                    requireContext(),
                    popoverType,
                    R.layout.fragment_upsell_popover_fragment,
                    R.string.bed_banks_calendar_instant_warning,
                    R.color.colorNeutralPlus,
                    R.color.colorInstantBooking,
                    R.drawable.ic_instant_green
                )
            }

            // The message resource is used without placeholders, because updateMessage has no case
            // for this type.
            PopoverType.RangeNotContinuous -> {
                createBannerView(
                    container,
                    requireContext(),
                    popoverType,
                    R.layout.fragment_upsell_popover_fragment,
                    R.string.upsell_popover_next_continuous_availability,
                    R.color.colorNeutralPlus,
                    R.color.colorInfoPlus,
                    R.drawable.ic_info_blue
                )
            }

            is PopoverType.RangeMinimumNotSelected -> {
                // This is one of four types in this when that share the neutral text,
                // unavailable-marker colour and grey warning icon.
                createBannerView(
                    container,
                    requireContext(),
                    popoverType,
                    R.layout.fragment_upsell_popover_fragment,
                    R.string.upsell_popover_minimum_booking_date_message,
                    R.color.colorNeutral,
                    R.color.calendarUnavailableMarkerColor,
                    R.drawable.ic_warning_grey
                )
            }

            is PopoverType.RangeUnavailableMultipleDates -> {
                // The string passed here is also what updateMessage shows when the list has more
                // than five dates.
                createBannerView(
                    container,
                    requireContext(),
                    popoverType,
                    R.layout.fragment_upsell_popover_fragment,
                    R.string.popover_multiple_date_unavailable_message,
                    R.color.colorNeutral,
                    R.color.calendarUnavailableMarkerColor,
                    R.drawable.ic_warning_grey
                )
            }

            is PopoverType.TimedUnavailableDate,
            is PopoverType.RangeUnavailableDate -> {
                // Both single-date types share the same message and styling, and both show only
                // the first unavailable date.
                createBannerView(
                    container,
                    requireContext(),
                    popoverType,
                    R.layout.fragment_upsell_popover_fragment,
                    R.string.upsell_popover_unavailable_status_date_message,
                    R.color.colorNeutral,
                    R.color.calendarUnavailableMarkerColor,
                    R.drawable.ic_warning_grey
                )
            }

            is PopoverType.RangeInstant -> {
                // Text and marker both use the instant-booking colour.
                createBannerView(
                    container,
                    requireContext(),
                    popoverType,
                    R.layout.fragment_upsell_popover_fragment,
                    R.string.upsell_popover_confirmed_status_date_message,
                    R.color.colorInstantBooking,
                    R.color.colorInstantBooking,
                    R.drawable.ic_instant_green
                )
            }

            is PopoverType.RangeProvisional -> {
                // Provisional ranges use the warning colours and the clock icon.
                createBannerView(
                    container,
                    requireContext(),
                    popoverType,
                    R.layout.fragment_upsell_popover_fragment,
                    R.string.upsell_popover_pending_status_date_message,
                    R.color.colorWarningPlus,
                    R.color.colorWarning,
                    R.drawable.ic_clock_yellow
                )
            }

            // Matched by equality, so this must be an object case of PopoverType.
            PopoverType.TimedCheckOutNotSelected -> {
                createBannerView(
                    container,
                    requireContext(),
                    popoverType,
                    R.layout.fragment_upsell_popover_fragment,
                    R.string.upsell_popover_select_checkout,
                    R.color.colorNeutralPlus,
                    R.color.colorInfoPlus,
                    R.drawable.ic_info_blue
                )
            }

            else -> {
                // Reached for a null popoverType or any type not listed above. It uses the caption
                // layout and passes null for the type and every resource id.
                createBannerView(
                    container = container,
                    context = requireContext(),
                    type = null,
                    layout = R.layout.upsell_calendar_caption_component,
                    stringRes = null,
                    colorTextRes = null,
                    colorMarkerRes = null,
                    iconRes = null
                )
            }
        }
    }
}
