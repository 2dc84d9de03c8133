/*
 * Hosts an arrival-date picker: arguments from newInstance feed createViewModel, which builds a
 * DatePickerViewModel scoped to this fragment. onViewCreated then adds a calendar child fragment,
 * hands the toolbar and button click streams to the model and observes its LiveData. When an
 * availability map is present, a BookingCalendarFragment and a booking-status banner are used;
 * otherwise a SimpleCalendarFragment is shown and the banner area is hidden. Calendar callbacks
 * come back through CalendarListener, and the model's confirmed selections go to the host context
 * when it implements DateSelectionListener.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.fragments

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.os.Bundle
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.math.MathUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.norvino.smartboxbeneficiary.R
import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.extensions.views.onAnimationEnd
import com.norvino.smartboxbeneficiary.extensions.views.navigationClicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels.BookingInformation
import com.norvino.smartboxbeneficiary.views.base.fragments.BaseNorvinoViewModelFragment
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.bookingpersonaldetails.fragments.BookingInformationBannerFragment
import com.norvino.smartboxbeneficiary.views.boxdetails.viewmodels.DatePickerViewModel
import com.norvino.smartboxbeneficiary.views.calendar.CalendarListener
import com.norvino.smartboxbeneficiary.views.calendar.DateSelectionListener
import com.norvino.smartboxbeneficiary.views.calendar.fragments.BookingCalendarFragment
import com.norvino.smartboxbeneficiary.views.calendar.fragments.SimpleCalendarFragment
import kotlinx.android.synthetic.main.fragment_activities_detail_date_picker.*
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class DatePickerFragment : BaseNorvinoViewModelFragment<DatePickerViewModel>(), CalendarListener {

    companion object {
        const val TAG = "DatePickerFragment"

        /**
         * Keys are prefixed with TAG so they stay distinct from any other entries in the arguments
         * bundle.
         */
        private const val TITLE_KEY = "$TAG.title"
        private const val ARRIVAL_DATE_KEY = "$TAG.arrivalDate"
        private const val DURATION_KEY = "$TAG.duration"
        private const val AVAILABILITY_KEY = "$TAG.availability"

        /**
         * Scroll offsets from 90 to 170 map linearly onto a top shadow alpha of 0 to 1; see
         * onCalendarScroll.
         */
        private const val SHADOW_TOP_START = 90
        private const val SHADOW_TOP_FILL_LENGTH = 80

        fun newInstance(
            title: String? = null,
            arrivalDate: LocalDate? = null,
            information: BookingInformation? = null
        ): DatePickerFragment = DatePickerFragment().apply {
            // The arrival date is stored as an ISO string and parsed back in createViewModel;
            // absent values are stored as null entries.
            arguments = bundleOf(
                TITLE_KEY to title,
                ARRIVAL_DATE_KEY to arrivalDate?.format(DateTimeFormatter.ISO_DATE),
                DURATION_KEY to information?.duration,
                AVAILABILITY_KEY to information?.availability
            )
        }
    }

    /**
     * Resolved lazily on first use; when the host context does not implement DateSelectionListener
     * this is null and selections are not forwarded.
     */
    private val listener: DateSelectionListener? by lazy { context as? DateSelectionListener }

    override fun createViewModel(): DatePickerViewModel {
        val title = arguments?.getString(TITLE_KEY)
        val arrivalDate = arguments?.getString(ARRIVAL_DATE_KEY)?.let { LocalDate.parse(it, DateTimeFormatter.ISO_DATE) }
        // Bundle.getInt returns the default of 1 when the key is missing or holds null, so a
        // missing duration becomes 1; the result is only null when there are no arguments at all.
        val duration = arguments?.getInt(DURATION_KEY, 1)
        // A value that is not a Map yields null here, which selects the simple calendar mode.
        @Suppress("UNCHECKED_CAST")
        val availability: Map<LocalDate, DateAvailability>? = (arguments?.getSerializable(AVAILABILITY_KEY) as? Map<LocalDate, DateAvailability>)

        val app = checkNotNull(application) { "Application is required to create ${TAG} view model." }

        // The factory lambda runs only when no model exists for this fragment yet, so after
        // recreation the existing model is reused and the arguments are not read again.
        return ViewModelProviders.of(
            this,
            BaseViewModelFactory {
                DatePickerViewModel(
                    app,
                    title,
                    arrivalDate,
                    duration,
                    availability
                )
            }
        ).get(DatePickerViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_activities_detail_date_picker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Add calendar fragment
        (model.availability?.let { availability ->
            BookingCalendarFragment.newInstance(
                model.initialArrivalDate,
                model.stayDuration,
                availability
            )
        } ?: SimpleCalendarFragment.newInstance(
            model.initialArrivalDate,
            model.stayDuration
        ))
            .takeIf { savedInstanceState == null }?.let { fragment ->
                childFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        R.anim.do_nothing,
                        R.anim.do_nothing,
                        R.anim.do_nothing,
                        R.anim.do_nothing
                    )
                    .add(
                        activities_detail_date_picker_calendar_container.id,
                        fragment
                    ).also {
                        // The commit only happens when savedInstanceState is null; on recreation
                        // the child fragment manager restores the calendar added earlier, so
                        // adding again would stack a duplicate.
                        it.commit()
                    }
            }

        // The syntax container and banner only make sense in availability mode, so they are gone
        // for the simple calendar.
        updateVisibility(model.availability != null)

        activities_detail_date_picker_toolbar.title = model.title
        activities_detail_date_picker_toolbar.navigationIcon =
                AppCompatResources.getDrawable(view.context, R.drawable.ic_i_chevron_close)

        // Click handling for close, select and clear lives in the model; the throttled streams
        // limit repeated taps.
        model.bindClicks(
            activities_detail_date_picker_toolbar.navigationClicksThrottle(),
            activities_detail_date_picker_select_date_button.clicksThrottle(),
            activities_detail_date_picker_toolbar_clear.clicksThrottle()
        )

        model.getDateSelectionListener().observe(this) { listener?.onDateSelection(it) }
        // Each emission pairs the current date with connectivity. Select is enabled only for a
        // possible stay while connected, and clear only when a date is set while connected.
        model.getDateConnectivityLive().observe(this) {
            it?.let { (date, isConnected) ->
                activities_detail_date_picker_select_date_button.isEnabled = model.isStayPossible(date) && isConnected
                activities_detail_date_picker_toolbar_clear.isEnabled = date != null && isConnected
                // A new banner, using a stay duration of 1 when none is set, is swapped in only
                // when the model reports a status for the date.
                model.getStayStatus(date)?.let { status ->
                    updateBookingInformationBanner(
                        BookingInformationBannerFragment.newInstance(
                            date!!,
                            model.stayDuration ?: 1,
                            status,
                            false
                        )
                    )
                }
            }
        }
    }

    private fun updateVisibility(showAvailability: Boolean) {
        activities_detail_date_picker_syntax_container.setVisibilityOrGone(showAvailability)
        activities_detail_date_picker_booking_info_banner.setVisibilityOrGone(showAvailability)
    }

    /**
     * Slides the current banner down by its own height over 300 ms, then replaces it with
     * bannerFragment, or with an empty Fragment when none is given, entering with slide_up.
     */
    private fun updateBookingInformationBanner(bannerFragment: BookingInformationBannerFragment? = null) {
        val distance = activities_detail_date_picker_booking_info_banner.height.toFloat()
        val animation = TranslateAnimation(0.0f, 0.0f, 0.0f, distance)
        animation.duration = 300
        animation.onAnimationEnd {
            // The view is null-checked because the fragment's view may already be destroyed when
            // the animation ends.
            activities_detail_date_picker_booking_info_banner?.let {
                // commitAllowingStateLoss is used because the callback can fire after the
                // fragment's state has been saved.
                childFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_up,
                        0,
                        R.anim.slide_up,
                        0
                    )
                    .replace(
                        it.id,
                        bannerFragment ?: Fragment()
                    ).commitAllowingStateLoss()
            }
        }
        activities_detail_date_picker_booking_info_banner.startAnimation(animation)
    }

    override fun onDateSelection(date: LocalDate?) {
        // postValue delivers the date to observers on the main thread later rather than
        // immediately.
        model.arrivalDate.postValue(date)
    }

    override fun onCalendarScroll(offset: Int) {
        Log.v(TAG, "onCalendarScroll ${activities_detail_date_picker_top_shadow}")

        // Offset is clamped to 90..170 and shifted to 0..80. For example, 130 gives 40 and alpha
        // 0.5, 50 gives alpha 0, and 300 gives alpha 1.
        val percentage = MathUtils.clamp(offset, SHADOW_TOP_START, SHADOW_TOP_START + SHADOW_TOP_FILL_LENGTH) - SHADOW_TOP_START

        activities_detail_date_picker_top_shadow.alpha = percentage/SHADOW_TOP_FILL_LENGTH.toFloat()
    }
}
