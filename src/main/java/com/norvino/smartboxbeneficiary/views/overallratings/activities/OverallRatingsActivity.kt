/*
 * Shows a paged, sortable list of reviews for one activity and hands every user action to
 * OverallRatingsViewModel, which sends list data, the toolbar title, sort options and errors back
 * through LiveData. Scroll events from the endless listener pass the loaded item count to the
 * model to request more pages. Sort option clicks from a dialog are passed to the model as
 * throttled observables. A review position from the intent is scrolled to once, after the list
 * holds enough items. onCreate must build the layout, then the adapter and listeners, then the
 * observers, because the observers use the lateinit fields set earlier.
 */
package com.norvino.smartboxbeneficiary.views.overallratings.activities

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.models.getResourceName
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarCloseButton
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.services.activity.model.ReviewSortType
import com.norvino.smartboxbeneficiary.system.recyclerhelpers.SlowerSmoothScroller
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.utils.EndlessRecyclerViewScrollListener
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.overallratings.adapters.OverallRatingsAdapter
import com.norvino.smartboxbeneficiary.views.overallratings.viewmodels.OverallRatingsViewModel
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_overall_ratings.*
import kotlinx.android.synthetic.main.sort_reviews_option_line.view.*
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter

/**
 * Back navigation is routed through the model and carried out only when the behaviour factory
 * receives ScreenEvent.GoBackOneScreen.
 */
class OverallRatingsActivity : BaseNorvinoBehaviourActivity<OverallRatingsViewModel>() {

    companion object {

        /**
         * Intent key for the FullActivityId parcelable read in createViewModel.
         */
        const val FULL_ACTIVITY_ID_KEY =
                "OverallRatingsActivity.fullActivityId"

        /**
         * Intent key for the review index to scroll to; when absent, createViewModel passes -1.
         */
        const val REVIEW_CARD_POSITION =
                "OverallRatingsActivity.position"

        private const val TAG = "OverallRatingsActivity"
    }

    /**
     * Holds only the latest sort dialog; it is rebuilt on every non-empty sort list and dismissed
     * in onDestroy.
     */
    private var dialog : Dialog? = null
    private lateinit var dialogView: View

    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var adapter: OverallRatingsAdapter

    private lateinit var paginationListener: EndlessRecyclerViewScrollListener
    /**
     * -1 means no pending scroll; the scrollToPosition observer sets it and the dataToDisplayLive
     * observer uses it once.
     */
    var positionToScrollTo = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initAdapter sets layoutManager and paginationListener, which the observers read; calling
        // initObservables first would throw on the uninitialized lateinit fields.
        initLayout()
        initAdapter()
        initObservables()
    }

    private fun initLayout() {
        setContentView(R.layout.activity_overall_ratings)

        initToolbar()
    }

    private fun initToolbar(){
        setSupportActionBar(overall_ratings_toolbar)
        supportActionBar?.setupToolbarCloseButton()
        // The model receives the navigation-click stream and decides what a click does.
        model.setToolbarClick(RxToolbar.navigationClicks(overall_ratings_toolbar))
    }

    private fun initAdapter() {
        layoutManager = LinearLayoutManager(this)
        overall_ratings_ratings_list.layoutManager = layoutManager
        overall_ratings_ratings_list.itemAnimator = DefaultItemAnimator()

        adapter = OverallRatingsAdapter()
        overall_ratings_ratings_list.adapter = adapter

        // onLoadMore reports how many items are already loaded, and the model works out the next
        // request from that count.
        paginationListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                Log.d("paginationListener", "---------------Z OnLoadMore --------------- ${totalItemsCount}")
                model.updateLastPosition(totalItemsCount)
            }
        }
        overall_ratings_ratings_list.addOnScrollListener(paginationListener)


        // The adapter's subject is given to the model so the model receives events from list
        // items.
        model.setAdapterSubject(adapter.getSubject())

        // Show the button once the list is scrolled past its own height, hide it otherwise
        overall_ratings_ratings_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // With a list 1000 px tall, an offset of 1200 shows the button and an offset of
                // 800 hides it; the isOrWillBe checks stop the animation restarting on every
                // scroll frame.
                val offset = recyclerView.computeVerticalScrollOffset()
                if (offset > recyclerView.height && !overall_rating_fab.isOrWillBeShown) {
                    overall_rating_fab.show()
                }
                if (offset <= recyclerView.height && !overall_rating_fab.isOrWillBeHidden){
                    overall_rating_fab.hide()
                }
            }
        })

        // The result is not stored; the code relies on the constructor call alone to add the
        // bounce effect.
        VerticalOverScrollBounceEffectDecorator(RecyclerViewOverScrollDecorAdapter(overall_ratings_ratings_list))
    }

    private fun initObservables(){

        // when floating action button is pressed, go back to top
        overall_rating_fab.clicksThrottle().subscribe {
            // A smooth scroller to index 0 animates the list back to the top instead of jumping
            // there.
            val smoothScroller = LinearSmoothScroller(this)
            smoothScroller.targetPosition = 0
            layoutManager.startSmoothScroll(smoothScroller)

        }.addTo(disposables)



        model.getCurrentActivityLive().observe(this, Observer {
            it?.let { activity ->
                overall_ratings_toolbar.title = activity.name
            }
        })

        // Store the position to scroll to if it is a new value.
        model.scrollToPosition.distinctUntilChanged().observe(this, Observer { pos ->
            pos?.let { positionToScrollTo = it }
        })

        model.ratingRequestLive.observe(this, Observer {
        })

        // When the data list to be displayed is updated, update the recyclerView and make it scroll to the position if required
        model.dataToDisplayLive.observe(this, Observer { it ->
            it?.let { reviews ->
                adapter.update(reviews)

                // The scroll waits until the list holds the target; a target of 25 with 20 reviews
                // stays pending until a later update brings more items.
                if (positionToScrollTo != -1 && reviews.size > positionToScrollTo) {
                    val position = positionToScrollTo
                    val duration = resources.getInteger(android.R.integer.config_longAnimTime).toLong()
                    // Scrolling before the list has a measured size would do nothing useful, so
                    // the listener waits for a non-zero layout and then removes itself so it fires
                    // once.
                    overall_ratings_ratings_list.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            if (overall_ratings_ratings_list.measuredWidth > 0 &&
                                    overall_ratings_ratings_list.measuredHeight > 0) {
                                overall_ratings_ratings_list.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                // The delay is 1.5 times the system long animation time, so a 500
                                // ms setting gives 750 ms.
                                overall_ratings_ratings_list.postDelayed({
                                    // The target comes from the local position copy, because
                                    // positionToScrollTo is reset to -1 before this delayed block
                                    // runs.
                                    val scroller = SlowerSmoothScroller(this@OverallRatingsActivity, -1).apply {
                                        targetPosition = position
                                    }
                                    overall_ratings_ratings_list.layoutManager?.startSmoothScroll(scroller)
                                }, duration + duration / 2)
                            }
                        }
                    })
                    // Cleared at once so later page loads do not scroll back to the same review.
                    positionToScrollTo = -1
                }
            }
        })

        model.reviewsRequestContentLive.observe(this, Observer {
        })

        // Clear the pagination state whenever a new type of sort is selected
        model.reviewsSortLive.distinctUntilChanged().observe(this, Observer {
            // Resetting the endless listener restarts its page counting, so the first pages of the
            // new order trigger loading again.
            paginationListener.resetState()
        })

        // An empty list closes any open sort dialog instead of showing one.
        model.getSortClickedLive().observe(this, Observer {list ->
            list?.let { displaySortOptions(it) }
        })

        model.error.observe(this, Observer {
            it?.let {
                showError(it)
                // After an error the pagination state is cleared so that further scrolling can
                // request the failed page again.
                paginationListener.resetState()
            }
        })
    }

    private fun displaySortOptions(list: List<Pair<ReviewSortType, Boolean>>){
        if(list.isNotEmpty()){
            val inflater = LayoutInflater.from(this)
            // Any earlier dialog is dismissed before a new one is built and its reference replaced.
            dialog?.dismiss()
            dialog = Dialog(this)
            dialogView = inflater.inflate(R.layout.dialog_sort_reviews, null)

            // If the inflated root cannot hold children, no option lines are built and the model
            // gets an empty listener list.
            val listeners : List<Observable<Pair<ReviewSortType, Boolean>>> = if (dialogView is ViewGroup && list.isNotEmpty()){
                val viewGroup = dialogView as ViewGroup

                inflater.inflate(R.layout.sort_reviews_title_line, viewGroup, true)

                // Option lines are added below the title line in list order; mapIndexed returns
                // one click observable for each option.
                list.mapIndexed {index, triple ->
                    val sortType = triple.first
                    val selected = triple.second

                    val optionView = inflater.inflate(R.layout.sort_reviews_option_line, viewGroup, false)
                    viewGroup.addView(optionView)

                    val optionTitleText = optionView.sort_reviews_option_title
                    val sortTypeTitle = this.getString(sortType.getResourceName())

                    val spannableString = SpannableString(sortTypeTitle)
                    if (selected) {
                        // The sort currently selected is shown in bold and the others in normal
                        // weight.
                        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, spannableString.length, 0)
                    } else {
                        spannableString.setSpan(StyleSpan(Typeface.NORMAL), 0, spannableString.length, 0)
                    }
                    optionTitleText.text = spannableString

                    // The separator line is hidden on the last option
                    optionView.review_sort_type_line.setVisibilityOrGone(index != list.size -1)

                    // Each click emits its sort type together with whether it was already the
                    // selected one.
                    optionTitleText.clicksThrottle().map { Pair(sortType, selected) }
                }
            } else{
                emptyList()
            }
            // The model receives all option click streams from the new dialog.
            model.updateSortListeners(listeners)

            // A transparent window background lets the dialog layout supply its own look in place
            // of the default window frame.
            val clearWindowbgDrawable = ColorDrawable(Color.TRANSPARENT)
            dialog?.window?.setBackgroundDrawable(clearWindowbgDrawable)
            dialog?.setContentView(dialogView)
            dialog?.show()
        } else{
            dialog?.dismiss()
        }
    }


    override fun yesButtonListener() {
        super.yesButtonListener()
        // After the base class handles the confirmation, the model is asked to clear its offset.
        model.clearOffset()
    }

    override fun onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity, and setting it to
        // null drops the reference.
        dialog?.dismiss()
        dialog = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The system back press is not performed here; the model decides, and the behaviour
        // factory does the navigation.
        model.backPressed()
    }

    /**
     * The handler returns true only for events it handled itself.
     */
    override fun getBehaviourFactory(): ActivityBehaviourFactory
        = ConnectivityBehaviourFactory(this, { event ->
            when (event) {
                is ScreenEvent.GoBackOneScreen -> {
                    // This calls the superclass directly, because this class's onBackPressed only
                    // forwards to the model and would never leave the screen.
                    super.onBackPressed()
                    // Uses the slide-out exit animation while the screen underneath stays still.
                    overridePendingTransition(R.anim.do_nothing, R.anim.slide_out)
                    true
                }
                else -> false
            }

        })

    override fun createViewModel(): OverallRatingsViewModel {
        // Both extras are read here so the producer lambda can pass them to the view model's
        // constructor.
        val fullActivityId = intent.getParcelableExtra<FullActivityId>(FULL_ACTIVITY_ID_KEY)
        val position = intent.getIntExtra(REVIEW_CARD_POSITION, -1)
        val viewModelProducer: () -> OverallRatingsViewModel = {
            OverallRatingsViewModel(application, fullActivityId, position)
        }
        // The factory lets the provider build the view model with arguments; on a configuration
        // change the existing instance is returned and the producer is not called.
        return ViewModelProviders.of(this, BaseViewModelFactory(viewModelProducer)).get(OverallRatingsViewModel::class.java)
    }

}
