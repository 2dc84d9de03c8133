/*
 * Search screen where the user types a query, sees predictive or recent entries in a list, and
 * picks one to return to the caller as an activity result. The activity hands the view model the
 * raw editor-action and text-change streams of the search field and the adapter's item subject.
 * The view model answers through LiveData that drive the list title, the rows, the clear button,
 * the field text and the enabled state. The view model is built from intent extras, so the box id
 * extra must be present. Back presses are routed through the view model.
 */
package com.norvino.smartboxbeneficiary.views.search.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.jakewharton.rxbinding2.widget.RxTextView
import com.mindera.skeletoid.generic.KeyboardUtils
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.setPaddingResource
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.search.adapters.SearchAdapter
import com.norvino.smartboxbeneficiary.views.search.viewmodels.NewSearchEvent
import com.norvino.smartboxbeneficiary.views.search.viewmodels.SearchAction
import com.norvino.smartboxbeneficiary.views.search.viewmodels.SearchViewModel
import kotlin.Pair
import kotlinx.android.synthetic.main.activity_search.*
import org.jetbrains.anko.setTextResource

class SearchActivity : BaseNorvinoBehaviourActivity<SearchViewModel>() {
    private lateinit var adapter: SearchAdapter
    lateinit var layoutManager: LinearLayoutManager


    /**
     * Order matters: initLayout sets the content view before any synthetic view is touched, and
     * initContent creates the adapter before the result observer uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        initClickListeners()
        initContent()
    }

    private fun initLayout() {
        setContentView(R.layout.activity_search)
        search_criteria.requestFocus()
    }

    private fun initClickListeners() {
        search_close_icon.setOnClickListener { onBackPressed() }
        // Clearing the field is itself a text change, so the stream bound below reports it to the
        // view model like a user edit.
        search_cancel.setOnClickListener { search_criteria.setText("", TextView.BufferType.EDITABLE) }


        model.setEditorAction(RxTextView.editorActionEvents(search_criteria))
        model.bindTextListener(RxTextView.textChangeEvents(search_criteria))
    }

    private fun initContent() {
        initAdapter()
        model.action.observe(this, Observer<SearchAction> { action ->
            when (action) {
                is NewSearchEvent -> onListItemClickedAction(action.filter)
            }
        })

        // A true value titles the list as predictive results, false as recent searches; null is
        // ignored.
        model.getIsPredictiveSearchShowing().observe(this, Observer<Boolean> { value ->
            value?.let {
                boolean ->
                search_results_title.setTextResource(if (boolean) {
                    R.string.predictive_search_title_list
                } else {
                    R.string.recent_search
                })
            }
        })

        model.result.observe(this, Observer<List<Info>> { data ->
            data?.let {
                adapter.update(data)
                // The whole results group is hidden when the list is empty, not just the rows.
                search_group.visibility = if(!data.isEmpty()) View.VISIBLE else View.GONE
            }
        })

        model.clearVisibility.observe(this, Observer<Boolean> { data ->
            search_criteria.setPaddingResource(endRes = if(data == true) R.dimen.search_end_margin_with_clear else R.dimen.one_and_a_half_margin)
            search_cancel.setVisibilityOrGone(data == true)
        })

        model.getSearchTerm().observe(this, Observer<String?> { data ->
            data?.let {
                // Writing the model's term back into the field also passes through the text-change
                // stream bound in initClickListeners.
                search_criteria.setText(data, TextView.BufferType.EDITABLE)
            }
        })

        model.connectivityStateLive.observe(this, Observer<Boolean?> { item ->
            item?.let {
                if (!it) {
                    // Losing connectivity drops the keyboard and disables input, so no query can
                    // be started offline.
                    KeyboardUtils.hideKeyboard(this)
                }
                
                search_criteria.isEnabled = it
                search_cancel.isEnabled = it
                // A null result counts as not empty, so the group stays visible until the first
                // result arrives. For example, with no value yet, isEmpty() gives null and null !=
                // true is true.
                search_group.setVisibilityOrGone(it && model.result.value?.isEmpty() != true)
            }
        })

    }

    private fun onListItemClickedAction(searchItem: FilterInformation) {
        KeyboardUtils.hideKeyboard(this)

        val result = Intent()
        val bundle = Bundle()
        // The caller reads the chosen filter back from the result extras under SEARCH_KEY.
        bundle.putParcelable(SEARCH_KEY, searchItem)
        result.putExtras(bundle)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    private fun initAdapter() {
        search_results_list.layoutManager = LinearLayoutManager(applicationContext)
        adapter = SearchAdapter()
        search_results_list.adapter = adapter
        (search_results_list.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // Row clicks reach the view model through this subject, and it answers with NewSearchEvent
        // on action.
        model.setAdapterSubject(adapter.subject)
    }


    /**
     * super is not called here. The view model decides, and default back navigation runs only
     * through the behaviour factory below.
     */
    override fun onBackPressed() {
        model.backPressed()
    }

    // Going back one screen falls through to the default back navigation
    override fun getBehaviourFactory(): ActivityBehaviourFactory = ConnectivityBehaviourFactory(this, {
        // Returning true marks the event handled; every other event returns false and is left
        // unhandled here.
        when(it) {
            is ScreenEvent.GoBackOneScreen -> {
                super.onBackPressed()
                true
            }
            else -> false
        }
    })

    override fun createViewModel(): SearchViewModel {
        // The predictive flag defaults to true when absent.
        val (showPredictive, currentBoxId) = readBundle()

        return ViewModelProviders.of(this, BaseViewModelFactory {
            // A missing CURRENT_BOX_KEY extra makes this throw a NullPointerException when the
            // view model is created.
            SearchViewModel(application, showPredictive, currentBoxId!!)
        }).get(SearchViewModel::class.java)
    }

    private fun readBundle(): Pair<Boolean, String?> {
        return Pair (
            intent.getBooleanExtra(SHOW_PREDICTIVE_SEARCH, true),
            intent.getStringExtra(CURRENT_BOX_KEY)
        )
    }



    // -------------------------------------------------------------------------- //
    // Companion Object
    // -------------------------------------------------------------------------- //

    companion object {
        const val TAG = "SearchActivity"
        /**
         * Callers must use these same keys for the extras they send and the result they read.
         */
        const val SEARCH_KEY = "SearchActivity.SEARCH_KEY"
        const val SHOW_PREDICTIVE_SEARCH = "SearchActivity.SHOW_PREDICTIVE_SEARCH"
        const val CURRENT_BOX_KEY = "SearchActivity.currentBoxId"
    }

}
