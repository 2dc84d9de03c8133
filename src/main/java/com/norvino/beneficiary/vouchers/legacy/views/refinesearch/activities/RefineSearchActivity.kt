/*
 * Runs the refine-search screen. It builds a RefineSearchViewModel from the parameters in the
 * launching intent, observes its state stream, and turns state changes into fragment transactions:
 * it shows a date picker, shows a stay or non-stay refine fragment, or pops the back stack. Close
 * clicks, picked dates and filters returned from screens opened with REFINE_SEARCH_REQUEST_CODE
 * all go back into the view model. The last observed state is kept in refineSearchState, and
 * onBackRequested reads it to decide between returning a RefineSearchResult and a plain back.
 */
package com.norvino.beneficiary.vouchers.legacy.views.refinesearch.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import behaviours.DefaultBehaviour
import boxextensions.isAccommodation
import com.norvino.smartboxbeneficiary.extensions.isStayBox as isStay
import calendarlisteners.OnDateSelectedListener
import calendarlisteners.UpsellCalendarListener
import com.norvino.smartboxbeneficiary.extensions.views.clicks
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.beneficiary.data.vouchers.legacy.models.calendar.UpsellSelectionInformation
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.beneficiary.vouchers.legacy.views.calendar.fragments.UpsellDatePickerFragment
import com.norvino.beneficiary.vouchers.legacy.views.refinesearch.fragments.RefineSearchNonStayFragment
import com.norvino.beneficiary.vouchers.legacy.views.refinesearch.fragments.RefineSearchStayFragment
import com.norvino.beneficiary.vouchers.legacy.views.refinesearch.model.RefineSearchParameters
import com.norvino.beneficiary.vouchers.legacy.views.refinesearch.model.RefineSearchResult
import eventhandlers.BackPressHandler
import eventhandlers.DefaultBackPressHandler
import events.UiEvent
import lifecycleutils.asLiveData
import navigators.DestinationNavigator as Navigator
import navigationoptions.NavigationOptions
import org.threeten.bp.LocalDate
import refinesearchhost.RefineSearchHost
import refinesearchstates.RefineSearchState
import refinesearchviewmodels.RefineSearchViewModel
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory

class RefineSearchActivity :
    BaseNorvinoBehaviourActivity<RefineSearchViewModel>(),
    UpsellCalendarListener, OnDateSelectedListener, RefineSearchHost {

    private var refineSearchState: RefineSearchState = RefineSearchState()

    /**
     * Maps Back to onBackPressed and Dialog to navigation. Both report the event as handled, and
     * any other event returns false.
     */
    override fun getBehaviourFactory(): BackPressHandler = DefaultBackPressHandler(this) { screenEvent: UiEvent ->
        var isHandled = false
        when (screenEvent) {
            is UiEvent.Back -> {
                onBackPressed()
                isHandled = true
            }
            is UiEvent.Dialog -> {
                // The request code makes the destination's result come back through
                // onActivityResult and on into applyFilterResult.
                Navigator(this, screenEvent.destination)
                    .navigate(NavigationOptions(REFINE_SEARCH_REQUEST_CODE))
                isHandled = true
            }
        }
        isHandled
    }

    /**
     * Acts only on a false-to-true change of each flag, so re-emitting an unchanged state does not
     * reopen anything. It compares against `refineSearchState`, which must still hold the previous value; the
     * observer assigns it only after this call. Only the first matching branch runs, and nothing
     * runs while box is null.
     */
    private fun handleState(newState: RefineSearchState) {
        newState.box?.let {
            when {
                newState.isDatePickerRequested && refineSearchState.isDatePickerRequested.not() -> showDatePicker(it, newState.date)
                newState.isRefineSearchRequested && refineSearchState.isRefineSearchRequested.not() -> showRefineSearchFragment(it)
                // Popping the refine fragment starts its exit animation. In
                // RefineSearchNonStayFragment, the end of that animation calls onBackRequested,
                // which then finishes with a result because isFinished is now true.
                newState.isFinished && refineSearchState.isFinished.not() -> supportFragmentManager.popBackStack()
            }
        }
    }

    override fun createViewModel(): RefineSearchViewModel {
        // The factory lambda runs only when this activity's ViewModelStore has no instance yet, so
        // readParameters is not called again on a recreation that keeps the view model.
        return ViewModelProviders.of(this, BaseViewModelFactory {
            RefineSearchViewModel(application, readParameters())
        }).get(RefineSearchViewModel::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes are left to the superclass.
        if (requestCode == REFINE_SEARCH_REQUEST_CODE) {
            applyFilterResult(resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        addBehaviour(DefaultBehaviour())
        super.onCreate(savedInstanceState)

        // Below API 26 the screen is locked to portrait. On API 26 and later the orientation is
        // left as declared.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The layout must be set before bindViews, because bindViews looks up views by id.
        setContentView(R.layout.activity_refine_search_layout)

        bindViews()
    }

    fun bindViews() = with(model) {
        // A click on either the close button or the parent layout goes to the same close handler
        // in the view model.
        bindCloseClicks(findViewById<ImageView>(R.id.refine_search_close_button).clicks(),
            findViewById<ConstraintLayout>(R.id.refine_search_parent_layout).clicks())

        // The activity is the lifecycle owner, so states are delivered only while it is started.
        stateStream.asLiveData().observe(this@RefineSearchActivity, Observer { newState ->
            handleState(newState)
            this@RefineSearchActivity.refineSearchState = newState
        })
    }

    override fun onDateSelected(date: LocalDate?) {
        // The picker is popped before the date is passed on, so the state update that follows
        // meets an already closed picker.
        supportFragmentManager.popBackStack()
        model.setDate(date)
    }

    override fun onUpsellSelected(upsellSelectionInformation: UpsellSelectionInformation) {
    }

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {

            // The view model is told the picker closed only when a fragment with the picker's tag
            // is present. The top entry is popped in either case.
            supportFragmentManager.findFragmentByTag(DATE_PICKER_TAG)?.let {
                model.onDatePickerClosed()
            }
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onBackRequested() {
        // Returns filter and date only once the state is finished. Otherwise it behaves as a plain
        // back press.
        if (refineSearchState.isFinished) {
            finishWithResult(refineSearchState.filterInformation, refineSearchState.date)
        } else {
            super.onBackPressed()
        }
    }

    private fun applyFilterResult(responseCode: Int, data: Intent?) {
        // A cancelled result or null data is ignored. RESULT_OK data with no FilterInformation
        // under the key throws IllegalArgumentException.
        if (responseCode == RESULT_OK && data != null) {
            model.setFilterInformation(data.getParcelableExtra<FilterInformation>("SearchActivity.SEARCH_KEY")
                ?: throw IllegalArgumentException("missing SearchActivity.SEARCH_KEY"))
        }
    }

    /**
     * Reads the parameters stored under PARAMETERS_KEY. A null intent, null extras or a missing
     * value all end in the thrown Exception.
     */
    private fun readParameters(): RefineSearchParameters {
        intent?.let {
            it.extras?.let { bundle ->
                bundle.getParcelable<RefineSearchParameters>(PARAMETERS_KEY)?.let {
                    return it
                }
            }
        }

        throw Exception("Missing refine search parameters exception")
    }

    private fun showDatePicker(box: Box, date: LocalDate?) {
        val viewModel = model
        // Tomorrow's date (today plus one day) is passed to getDefaultDate along with the box.
        val defaultDate = viewModel.getDefaultDate(box, LocalDate.now().plusDays(1L))
        val arrivalDate = box.id

        // A picker already registered under the tag is reused instead of creating a second one.
        val fragment = supportFragmentManager.findFragmentByTag(DATE_PICKER_TAG)
            ?: UpsellDatePickerFragment.createForGlobal(date, arrivalDate, defaultDate)

        // The picker is added, not replaced, so it opens over the current content. Its back-stack
        // entry lets a back press or popBackStack remove it.
        if (fragment.isAdded.not()) {
            supportFragmentManager.beginTransaction().setCustomAnimations(
                R.anim.slide_up,
                R.anim.slide_out,
                R.anim.slide_up,
                R.anim.slide_out)
                .add(findViewById<FrameLayout>(R.id.refine_search_date_picker_container).id, fragment, DATE_PICKER_TAG)
                .addToBackStack(DATE_PICKER_TAG)
                .commit()
        }
    }

    private fun showRefineSearchFragment(box: Box) {

        val parameters = RefineSearchParameters(
            box.id,
            box.type,
            box.productId)

        // The non-stay fragment is used only when the box is neither a stay nor an accommodation.
        // For example, an accommodation box that is not a stay gets RefineSearchStayFragment.
        val fragment = supportFragmentManager.findFragmentByTag(REFINE_SEARCH_TAG)
            ?: if (box.isStay().not() && box.isAccommodation().not()) RefineSearchNonStayFragment.newInstance(parameters)
            else RefineSearchStayFragment.newInstance(parameters)

        // Replace swaps whatever is in refine_search_container. The back-stack entry lets
        // popBackStack remove it again with the reverse slide animation.
        if (fragment.isAdded.not()) {
            supportFragmentManager.beginTransaction().setCustomAnimations(
                R.anim.slide_down_from_outside_of_the_screen,
                R.anim.slide_up_to_outside_of_the_screen,
                R.anim.slide_down_from_outside_of_the_screen,
                R.anim.slide_up_to_outside_of_the_screen)
                .replace(findViewById<FrameLayout>(R.id.refine_search_container).id, fragment, REFINE_SEARCH_TAG)
                .addToBackStack(REFINE_SEARCH_TAG)
                .commit()
        }
    }

    /**
     * Both values may be null and are wrapped as they are into the RefineSearchResult under
     * RESULT_KEY.
     */
    private fun finishWithResult(filterInformation: FilterInformation?, date: LocalDate?) {
        val returnIntent = Intent()
        val bundle = Bundle()

        bundle.putParcelable(RESULT_KEY, RefineSearchResult(
            filterInformation,
            date))

        // The result must be set before finish() so the caller receives it.
        setResult(RESULT_OK, returnIntent.putExtras(bundle))

        finish()

        // Called after finish() so the fade replaces the default closing transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    companion object {
        /**
         * Shared by Dialog navigation and the onActivityResult check, so the two must stay equal.
         */
        const val REFINE_SEARCH_REQUEST_CODE = 1000
        /**
         * Callers must put RefineSearchParameters in the launching intent under this key, or
         * readParameters throws.
         */
        const val PARAMETERS_KEY: String = "RefineSearchActivity.parameters"
        const val RESULT_KEY: String = "RefineSearchActivity.refineSearchResult"
        /**
         * These tags both locate existing fragments and name their back-stack entries.
         * onBackPressed also uses DATE_PICKER_TAG to detect an open picker.
         */
        private const val REFINE_SEARCH_TAG: String = "RefineSearchActivity.refineSearch"
        private const val DATE_PICKER_TAG: String = "RefineSearchActivity.datePicker"
    }
}
