/*
 * Hosts a map for a single plus box. It reads parcelable parameters from the intent, builds the
 * view model from them, places a map fragment for the box id into a holder frame and shows the box
 * title in the header. The framework back key and the close menu item both go through
 * viewModel.handleBack, and the back handler finishes with a slide-out animation on UiEvent.Back.
 * parameters is assigned only in createViewModel, so the view model must be created before
 * setupViews runs in onCreate.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxmap.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.Box
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.beneficiary.vouchers.legacy.views.boxmap.fragments.BoxMapPlusFragment
import com.norvino.beneficiary.vouchers.legacy.views.boxmap.models.BoxMapPlusActivityParameters
import com.norvino.beneficiary.vouchers.legacy.views.boxmap.models.BoxMapPlusFragmentParameters
import backhandling.BackPressHandler
import backhandling.DefaultBackPressHandler
import boxmap.BoxMapPlusViewModel
import uievents.UiEvent
import factories.ViewModelFactory
import res.AnimIds
import res.IdRes
import res.LayoutIds
import res.MenuIds

class BoxMapPlusActivity : BaseNorvinoBehaviourActivity<BoxMapPlusViewModel>() {

    /**
     * Reading this before createViewModel assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var parameters: BoxMapPlusActivityParameters

    override fun createBackHandler(): BackPressHandler = DefaultBackPressHandler(this) { uiEvent ->
        when (uiEvent) {
            is UiEvent.Back -> {
                super.onBackPressed()
                // Set right after super.onBackPressed so that the do_nothing and slide_out
                // animations replace the default exit transition.
                overridePendingTransition(AnimIds.do_nothing, AnimIds.slide_out)
                true
            }
            else -> false
        }
    }

    override fun onBackPressed() {
        viewModel.handleBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.box_map_plus)
        setupViews()
        observeBox()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Returning true makes the inflated close menu display.
        menuInflater.inflate(MenuIds.close_menu, menu)
        return true
    }

    /**
     * The close item is handled like a back press, so both paths share the view model's handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when {
        item.itemId == IdRes.action_close -> {
            viewModel.handleBack()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun createViewModel(): BoxMapPlusViewModel {
        // The launch intent is parsed once here and kept in parameters for later use by
        // loadFragment.
        val intent = intent

        parameters = this.readParameters(intent)

        val factory = ViewModelFactory {
            BoxMapPlusViewModel(
                application = application,
                parameters = parameters
            )
        }

        return ViewModelProviders.of(this, factory).get(BoxMapPlusViewModel::class.java)
    }

    private fun readParameters(intent: Intent): BoxMapPlusActivityParameters {
        // requireNotNull throws IllegalArgumentException naming the key when the extra is missing,
        // so the screen cannot start without parameters.
        return requireNotNull(
            intent.getParcelableExtra<BoxMapPlusActivityParameters>(
                BoxMapPlusActivity.BOX_MAP_PLUS_PARAMETERS
            )
        ) {
            "missing ${BoxMapPlusActivity.BOX_MAP_PLUS_PARAMETERS}"
        }
    }

    // region - Views
    private fun setupViews() {
        setupToolbar()
        loadFragment()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(IdRes.box_map_plus_header_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.y(false)
    }

    private fun loadFragment() {
        // The fragment gets the box id from the activity parameters, plus this activity's simple
        // class name as its tag.
        val fragmentParameters = BoxMapPlusFragmentParameters(
            id = parameters.boxId,
            fragmentTag = javaClass.simpleName
        )

        val fragment = BoxMapPlusFragment.newInstance(fragmentParameters)
        supportFragmentManager
            .beginTransaction()
            .t(findViewById<FrameLayout>(IdRes.box_map_plus_fragment_holder).id, fragment)
            .j()

        onFragmentAttached(fragment)
    }

    private fun onFragmentAttached(fragment: BoxMapPlusFragment) {
    }
    // endregion

    // region - Observers
    private fun observeBox() {
        // Only non-null boxes update the header title.
        viewModel.box.observe(this, Observer { box ->
            if (box != null) {
                showTitle(box)
            }
        })
    }

    private fun showTitle(box: Box) {

        findViewById<TextView>(IdRes.box_map_plus_header_title)
            .text = box.title
    }

    // endregion

    companion object {
        /**
         * The intent extra key under which launchers must put a BoxMapPlusActivityParameters, or
         * readParameters fails.
         */
        internal const val BOX_MAP_PLUS_PARAMETERS =
            "BoxMapPlusActivity.BOX_MAP_PLUS_PARAMETERS"
    }
}
