/*
 * Shows a banner that describes how bookable a chosen date and stay length are, with an optional
 * close button. newInstance packs the date, night count, availability status and dismissable flag
 * into the arguments bundle. onAttach unpacks them into fields before onCreateView reads them.
 * onCreateView then picks a message, two colours and an icon from the status and from whether the
 * stay is a single night, and setupView fills in the formatted start and end dates. Dismissal is
 * passed to the hosting context when it implements BookingInformationBannerListener.
 */
package com.norvino.smartboxbeneficiary.views.bookingpersonaldetails.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat.getColor
import androidx.core.content.ContextCompat.getDrawable
import androidx.fragment.app.Fragment

import com.norvino.smartboxbeneficiary.R
import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.platform.toSpanned
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.state.states.DateAvailability

import kotlinx.android.synthetic.main.fragment_booking_information_banner.view.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter.ISO_DATE
import org.threeten.bp.format.DateTimeFormatter.ofLocalizedDate
import org.threeten.bp.format.FormatStyle

class BookingInformationBannerFragment : Fragment() {

    /**
     * Lazy, so the cast runs once, at first use in onCreateView. It is null when the host context
     * does not implement the listener; the close button is then hidden and dismiss calls do
     * nothing.
     */
    private val listener by lazy { context as? BookingInformationBannerListener }

    private var date: LocalDate? = null
    private var duration: Int? = null
    private var availability: DateAvailability.Status? = null
    private var dismissable: Boolean = true

    companion object {
        private const val TAG = "BookingInfoBannerFrag"
        const val DATE_KEY = "$TAG.date"
        const val DURATION_KEY = "DatePickerFragment.duration"
        const val AVAILABILITY_KEY = "$TAG.availability"
        const val DISMISSABLE_KEY = "$TAG.dismissable"

        fun newInstance(
                date: LocalDate,
                duration: Int,
                availability: DateAvailability.Status,
                dismissable: Boolean = true
        ) =
                BookingInformationBannerFragment().apply {
                    // The date is stored as an ISO_DATE string and the status by enum name.
                    // onAttach must parse with the same formatter and with valueOf, so renaming a
                    // Status constant breaks arguments already saved.
                    arguments =
                            bundleOf(
                                    DATE_KEY to date.format(ISO_DATE),
                                    DURATION_KEY to duration,
                                    AVAILABILITY_KEY to availability.name,
                                    DISMISSABLE_KEY to dismissable
                            )
                }
    }

    /**
     * The arguments are read here rather than in onCreateView because onAttach runs first, so the
     * fields are set before the view is built.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        arguments?.getString(DATE_KEY)?.let { date = LocalDate.parse(it, ISO_DATE) }
        // getInt yields 0 when the key is missing, so duration stays null only when there are no
        // arguments at all.
        arguments?.getInt(DURATION_KEY)?.let { duration = it }
        arguments?.getString(AVAILABILITY_KEY)?.let { availability = DateAvailability.Status.valueOf(it) }
        arguments?.getBoolean(DISMISSABLE_KEY)?.let { dismissable = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_booking_information_banner, container, false)

        // True for null, 0 or 1 nights. For example, a duration of 3 selects the multiple-date
        // messages instead.
        val isOvernight = duration == null || duration!! <= 1
        context?.let { context ->
            view.booking_info_banner_close_button.setVisibilityOrGone(dismissable && listener != null)
            view.booking_info_banner_close_button.setOnClickListener {
                listener?.onBookingInformationDismiss()
            }

            // A null status, meaning the argument was missing, falls through to else and asks the
            // host to close the banner.
            when (availability) {
                DateAvailability.Status.AVAILABLE -> setupView(
                        view, context,
                        if (isOvernight) R.string.popover_instant_booking_message else R.string.popover_multiple_date_available_message,
                        R.color.colorSuccess, R.color.colorSuccess, R.drawable.ic_instant_green
                )

                DateAvailability.Status.PROVISIONAL -> setupView(
                        view, context,
                        if (isOvernight) R.string.popover_provisional_booking_message else R.string.popover_multiple_date_provisional_message,
                        R.color.colorWarningPlus, R.color.colorWarning, R.drawable.ic_clock_yellow
                )

                // Unavailable dates use one message whatever the stay length.
                DateAvailability.Status.UNAVAILABLE -> setupView(
                        view, context, R.string.popover_multiple_date_unavailable_message,
                        R.color.colorNeutral, R.color.colorPrimary, R.drawable.ic_warning_triangle
                )
                else -> listener?.onBookingInformationDismiss() // close automatically
            }
        }

        return view
    }

    private fun setupView(
            v: View,
            context: Context,
            @StringRes message: Int,
            @ColorRes textColor: Int,
            @ColorRes borderColor: Int,
            @DrawableRes icon: Int
    ) {
        // The block receives date and duration as non-null values. The end date is the start plus
        // duration minus one days: a start of 10 March with duration 3 gives 12 March.
        multipleLet(date, duration) { date, duration ->
            val dateString = date.format(ofLocalizedDate(FormatStyle.MEDIUM)) ?: "N/A"
            val endDateString = date.plusDays(duration - 1L).format(ofLocalizedDate(FormatStyle.MEDIUM)) ?: "N/A"

            // booking_date and start_date both get the start date, so a template may use either
            // placeholder.
            v.booking_info_banner_message.text = context.getString(message)
                    .replacePlaceholders(
                            "booking_date" to dateString,
                            "start_date" to dateString,
                            "end_date" to endDateString
                    ).toSpanned()

            // Text and marker colours are set separately so a status can differ between them.
            // Provisional uses colorWarningPlus for the text and colorWarning for the marker.
            v.booking_info_banner_message.textColor = getColor(context, textColor)
            v.booking_info_banner_color_marker.backgroundColor = getColor(context, borderColor)
            v.booking_info_banner_icon.setImageDrawable(getDrawable(context, icon))
        }
    }

    /**
     * The hosting context implements this to remove the banner when the close button is tapped or
     * the status has no matching case.
     */
    interface BookingInformationBannerListener {
        fun onBookingInformationDismiss()
    }
}
