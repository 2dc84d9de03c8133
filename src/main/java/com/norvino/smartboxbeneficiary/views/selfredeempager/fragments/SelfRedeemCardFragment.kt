/*
 * Shows one self-redeem activity as a card inside a pager. newInstance packs the ids and
 * experience data into the fragment arguments, and createViewModel reads the box and activity ids
 * back to build a SelfRedeemCardViewModel. Once the view exists, onViewCreated wires the throttled
 * redeem clicks into the model and observes its live data to toggle the card's controls. bind
 * fills the card from the store's current activity, not from the arguments. The behaviour factory
 * turns the screen events that result into tracking, store dispatches and navigation.
 */
package com.norvino.smartboxbeneficiary.views.selfredeempager.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.request.RequestOptions
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.getSelfRedeemActivity
import com.norvino.smartboxbeneficiary.extensions.logSelfRedeemExperienceSelection
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrInvisible
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.routing.routes.OpenSelfRedeemConfirmationCommand
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.actions.NavigationContainerActions
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Experience
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.GlideUtils
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.ActivityBehaviour
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.NavigationBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.fragments.BaseCardFragment
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.utils.ExperienceComponentFactory
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.Behaviour
import com.norvino.smartboxbeneficiary.views.selfredeempager.viewmodels.SelfRedeemCardViewModel

class SelfRedeemCardFragment : BaseCardFragment<SelfRedeemCardViewModel>() {

    /**
     * Used only as the tag for the magazine debug log.
     */
    private val TAG = "SelfRedeemCardFragment"

    /**
     * Overwritten on every bind call with whatever the store currently holds for the current
     * activity id; it stays null when the store has no match.
     */
    var selfRedeemActivity: Activity? = null

    override fun createViewModel(): SelfRedeemCardViewModel {
        // Missing arguments become empty ids rather than nulls, so the view model is always built
        // with a FullActivityId whose middle part is null.
        val boxId = arguments?.getString("BOX_ID") ?: ""
        val activityId = arguments?.getString("ACTIVITY_ID") ?: ""

        // Scoped to this fragment, so the factory lambda runs only when no SelfRedeemCardViewModel
        // exists yet for it; later calls get the existing instance.
        return ViewModelProviders
            .of(this, BaseViewModelFactory({
                SelfRedeemCardViewModel(
                    application!!,
                    FullActivityId(boxId, null, activityId)
                )
            }))
            .get(SelfRedeemCardViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both helpers look up views through the fragment's view, so they must run here, after
        // super has the view in place.
        initClickListeners()
        initObservers()
    }

    private fun initClickListeners() {
        // The button's clicks are throttled before the model sees them, so rapid taps reach
        // bindClicks as fewer events.
        view!!.findViewById<Button>(R.id.self_redeem_activity_card_redeem_button).let {
            model.bindClicks(it.clicksThrottle())
        }
    }

    private fun initObservers() {
        // The redeem button is enabled only while connected; null values leave it as it is.
        model.connectivityStateLive.observe(this, Observer { isConnected ->
            isConnected?.let {
                view!!.findViewById<Button>(R.id.self_redeem_activity_card_redeem_button).isEnabled =
                    it
            }
        })

        // For any non-null value the progress bar is removed from layout (gone). For example,
        // isMagazine = true makes the separator, message and redeem button invisible but keeps
        // their space, while false shows them.
        model.handleVisibilityLive.observe(this, Observer { isMagazine ->
            Log.d(TAG, "isMagazine($isMagazine)")
            isMagazine?.let {
                view?.findViewById<ProgressBar>(R.id.self_redeem_activity_card_progress)
                    .setVisibilityOrGone(false)
                view?.findViewById<View>(R.id.self_redeem_activity_card_separator2)
                    .setVisibilityOrInvisible(!isMagazine)
                view?.findViewById<TextView>(R.id.self_redeem_activity_card_message)
                    .setVisibilityOrInvisible(!isMagazine)
                view?.findViewById<Button>(R.id.self_redeem_activity_card_redeem_button)
                    .setVisibilityOrInvisible(!isMagazine)
            }
        })

        // Any non-null value, true or false, takes this branch and hides the progress bar,
        // separator, message and button together.
        model.hasError.observe(this, Observer { isError ->
            isError?.let {
                view?.findViewById<ProgressBar>(R.id.self_redeem_activity_card_progress)
                    .setVisibilityOrGone(false)
                view?.findViewById<View>(R.id.self_redeem_activity_card_separator2)
                    .setVisibilityOrInvisible(false)
                view?.findViewById<TextView>(R.id.self_redeem_activity_card_message)
                    .setVisibilityOrInvisible(false)
                view?.findViewById<Button>(R.id.self_redeem_activity_card_redeem_button)
                    .setVisibilityOrInvisible(false)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    @MainThread
    override fun bind(view: View?) {
        // Reads the activity for the store's current activity id, falling back to an empty id when
        // none is set.
        selfRedeemActivity = (mainStore.state as NorvinoState).getSelfRedeemActivity(
            (mainStore.state as NorvinoState).boxes.currentActivityId ?: ""
        )

        selfRedeemActivity?.let { activity ->
            view?.let { containerView ->
                containerView.findViewById<TextView>(R.id.self_redeem_activity_card_location).text =
                    "${activity.partner?.city} - ${activity.partner?.regionName}"
                containerView.findViewById<TextView>(R.id.self_redeem_activity_card_title)!!.text =
                    activity.name
                containerView.findViewById<TextView>(R.id.self_redeem_activity_card_person_count).text =
                    activity.peopleNumber

                // Component rows are added only when the container exists and is still empty, so
                // calling bind again does not duplicate them. Otherwise one row is inflated per
                // experience, in list order.
                if(containerView.findViewById<LinearLayout>(R.id.self_redeem_activity_card_components) != null) {
                    if (containerView.findViewById<LinearLayout>(R.id.self_redeem_activity_card_components)!!.childCount == 0) {
                        for (i in 0 until experiencesList!!.size) {
                            containerView.findViewById<LinearLayout>(
                                R.id.self_redeem_activity_card_components
                            ).addView(
                                ExperienceComponentFactory.createComponentForActivity(
                                    layoutInflater,
                                    view.findViewById<LinearLayout>(R.id.self_redeem_activity_card_components),
                                    experiencesList!![i],
                                    R.layout.rv_experience_component
                                )
                            )
                        }
                    }
                }

                // The same placeholder is shown while loading and when the image fails.
                val options = RequestOptions()
                    .placeholder(R.drawable.ic_img_placeholder)
                    .error(R.drawable.ic_img_placeholder)

                // Loads the screen-width variant of the main image; a missing main image passes a
                // null URL.
                GlideUtils.loadImage(
                    activity.mainImage?.getFullUrl(ItemImage.ImageSize.SCREEN_WIDTH),
                    containerView.findViewById(R.id.self_redeem_activity_card_image),
                    options
                )
            }
        }
    }

    /**
     * Outside an activity, the fallback object below supplies no behaviours. Returning true marks
     * an event as handled and false leaves it unhandled.
     */
    override fun getBehaviourFactory(): ActivityBehaviourFactory {
        return activity?.let { activity ->
            NavigationBehaviourFactory(activity) { event ->
                when (event) {
                    is ScreenEvent.GoToSelfRedeemConfirmationScreen -> {
                        // Tracking comes first, then the store is updated, and navigation comes
                        // last, so the store already holds the list and index when the
                        // confirmation screen opens.
                        TrackingManager.logSelfRedeemExperienceSelection(event.fullActivityId.activityId)

                        experiencesList?.let {
                            mainStore.dispatch(
                                NavigationContainerActions.SetData(
                                    it
                                )
                            )
                        }

                        // toLong throws NumberFormatException if the experience id is not numeric.
                        experienceId?.let { experienceId ->
                            mainStore.dispatch(BoxesActions.SetCurrentExperienceIndex(experienceId.toLong()))
                        }

                        // The confirmation screen receives the first experience's id, or an empty
                        // string when there is no experiences list.
                        OpenSelfRedeemConfirmationCommand(
                            this,
                            event.fullActivityId,
                            experiencesList?.get(0)?.id
                                ?: ""
                        ).navigate()
                        true
                    }
                    is ScreenEvent.GoBackOneScreen -> {
                        // Delegates to the host activity's back handling; requireActivity throws
                        // if the fragment is detached.
                        requireActivity().onBackPressed()

                        true
                    }
                    else -> false
                }
            }
        } ?: object : ActivityBehaviourFactory {
            // Not attached to an activity: no behaviours
            override fun get(behaviours: List<Behaviour>): List<ActivityBehaviour> {
                // Reached only when the fragment has no activity.
                return emptyList()
            }
        }
    }

    companion object {
        /**
         * The BOX_ID and ACTIVITY_ID keys must match those read in createViewModel. EXPERIENCE_ID,
         * EXPERIENCES_LIST and LAYOUT_ID are not read anywhere in this class.
         */
        @JvmStatic
        fun newInstance(
            boxId: String,
            activityId: String,
            experienceId: String,
            experiencesList: ArrayList<Experience>,
            layoutId: Int
        ): SelfRedeemCardFragment {
            val fragment = SelfRedeemCardFragment()

            val args = Bundle()
            args.putString("BOX_ID", boxId)
            args.putString("ACTIVITY_ID", activityId)
            args.putString("EXPERIENCE_ID", experienceId)
            // The experiences are stored as a parcelable list, so each Experience must be
            // Parcelable for the bundle to accept them.
            args.putParcelableArrayList("EXPERIENCES_LIST", experiencesList)
            args.putInt("LAYOUT_ID", layoutId)

            fragment.arguments = args
            return fragment
        }
    }
}
