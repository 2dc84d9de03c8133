/*
 * Shows one activity's experiences as a pager of cards for self-redeeming. The activity id comes
 * from the launching intent and goes to the view model. Each time the view model emits a box and
 * activity, the activity's experiences are grouped into runs of consecutive components. The
 * grouped map is then passed to the pager adapter with both ids.
 */
package com.norvino.smartboxbeneficiary.views.selfredeempager.activities

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarButton
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.Experience
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.adapters.CardAdapter
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.transformers.CardShadowTransformer
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.selfredeempager.adapters.SelfRedeemCardFragmentPagerAdapter
import com.norvino.smartboxbeneficiary.views.selfredeempager.viewmodels.SelfRedeemPagerViewModel
import kotlinx.android.synthetic.main.activity_activities_pager.*

class SelfRedeemPagerActivity : BaseNorvinoBehaviourActivity<SelfRedeemPagerViewModel>() {

    companion object {
        const val TAG = "SelfRedeemPagerActivity"

        /**
         * Callers must put a FullActivityId parcelable under this key in the launching intent.
         */
        const val FULL_ACTIVITY_ID_KEY = "${TAG}.fullActivityId"
    }

    override fun createViewModel(): SelfRedeemPagerViewModel {

        val fullActivityId = intent.getParcelableExtra<FullActivityId>(FULL_ACTIVITY_ID_KEY)
        // The factory lambda runs only when no view model exists yet for this activity, so a
        // retained instance keeps the id read at first creation.
        return ViewModelProviders
            .of(this, BaseViewModelFactory { SelfRedeemPagerViewModel(application, fullActivityId) })
            .get(SelfRedeemPagerViewModel::class.java)
    }

    // Assigned in initContent, which must run before initObservables because the observer calls
    // reloadData on it.
    private lateinit var fragmentPagerAdapter: SelfRedeemCardFragmentPagerAdapter

    // This one map instance is cleared and refilled on each emission, and the adapter receives
    // this same instance each time.
    @SuppressLint("UseSparseArrays")
    val experiencesMap = HashMap<String, ArrayList<Experience>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The order matters: the layout supplies the pager view, and the adapter must exist before
        // any emission reaches the observer.
        initLayout()
        initContent()
        initObservables()
    }

    private fun initLayout() {
        setContentView(R.layout.activity_activities_pager)

        setSupportActionBar(activities_pager_toolbar)
        supportActionBar?.setupToolbarButton(R.drawable.ic_i_chevron_left_primary_color)
        title = getString(R.string.redeem)
    }

    private fun initContent() {

        // The card base elevation is 2dp converted to pixels, so it scales with screen density.
        val baseElevation = Utils.dpToPixel(2).toFloat()

        fragmentPagerAdapter = SelfRedeemCardFragmentPagerAdapter(supportFragmentManager, baseElevation)

        // The cast throws if the adapter does not implement CardAdapter.
        shadowFragmentTransformer = CardShadowTransformer(activities_pager_pager, fragmentPagerAdapter as CardAdapter)

        activities_pager_pager.adapter = fragmentPagerAdapter
        activities_pager_pager.refreshDrawableState()
    }

    private fun initObservables() {

        model.dataToDisplayLive.observe(this, Observer {
            it?.let { (box, activity) ->
                multipleLet(box, activity) { currentBox: Box, currentActivity: Activity ->

                    experiencesMap.clear()
                    val components = ArrayList<Experience>()
                    // Worked example: types C1, C2, X, C3 give {C2: [C1, C2], C3: [C3]}.
                    var currentComponentId = ""

                    // Consecutive components are stored under the id of the last one once a non-component follows
                    currentActivity.experiences?.forEach { experience: Experience ->

                        when (experience.type) {

                            Experience.Type.COMPONENT -> {
                                components.add(experience)
                                // A null id becomes the key "", and a later run ending on the same
                                // id replaces the earlier entry.
                                currentComponentId = experience.id ?: ""
                            }

                            else -> {

                                // The run is copied because components is cleared and reused;
                                // storing it directly would leave an emptied list in the map.
                                val experiencesMapValue = ArrayList<Experience>()
                                experiencesMapValue.addAll(components)
                                
                                // A non-component with no run before it adds nothing, and
                                // non-component experiences never enter the map themselves.
                                if (components.isNotEmpty()) {
                                    experiencesMap[currentComponentId] = experiencesMapValue
                                }

                                components.clear()
                            }
                        }
                    }

                    // Stores a trailing run when the list ends with components, since no
                    // non-component follows to store it.
                    if (components.isNotEmpty()) {

                        val experiencesMapValue = ArrayList<Experience>()
                        experiencesMapValue.addAll(components)

                        experiencesMap[currentComponentId] = experiencesMapValue
                        components.clear()
                    }

                    // experiencesMap is cleared at the start of each emission, so only this
                    // emission's keys reach the adapter.
                    fragmentPagerAdapter.reloadData(currentBox.id, currentActivity.id, experiencesMap)
                }
            }
        })
    }

    // Set in initContent from the pager and its adapter.
    private var shadowFragmentTransformer: CardShadowTransformer? = null

    override fun getBehaviourFactory(): ActivityBehaviourFactory {
        return ConnectivityBehaviourFactory(this)
    }
}
