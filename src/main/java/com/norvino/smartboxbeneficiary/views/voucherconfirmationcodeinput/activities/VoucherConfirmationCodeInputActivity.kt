/*
 * Screen where the user types a voucher's confirmation code across several input fields. On create
 * it sets the layout and passes throttled clicks, per-field text changes and delete-on-empty key
 * presses to the view model. It then observes the view model's LiveData to show the box image and
 * code, to move focus or clear one field, and to react to box status. A valid box with a
 * confirmation code plays a success animation and then calls `continueValidBox`. A failed box
 * clears all fields and resets the failure in the store.
 */
package com.norvino.smartboxbeneficiary.views.voucherconfirmationcodeinput.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.BounceInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.MainThread
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.hasConfirmationCode
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.rx.throttleUnit
import com.norvino.smartboxbeneficiary.extensions.views.children
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarButton
import com.norvino.smartboxbeneficiary.extensions.views.showKeyboard
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.smartboxbeneficiary.system.utilities.GlideUtils
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.voucherconfirmationcodeinput.viewmodels.VoucherConfirmationCodeInputViewModel

import io.reactivex.functions.Predicate

import kotlinx.android.synthetic.main.activity_voucher_confirmation_code_input.*

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter

import org.jetbrains.anko.runOnUiThread

class VoucherConfirmationCodeInputActivity : BaseNorvinoBehaviourActivity<VoucherConfirmationCodeInputViewModel>() {

    companion object {
        const val TAG = "VoucherConfirmationCodeInputActivity"
        /**
         * Joins the chunks of the voucher code shown in `populateViews`.
         */
        private const val VOUCHER_CHUNK_SEPARATOR = " "
        /**
         * Used as the length of each chunk, not as the number of chunks: "ABCDEFGH" becomes "ABC
         * DEF GH".
         */
        private const val VOUCHER_NUMBER_OF_CHUNKS = 3
        private const val ANIMATION_DURATION = 2000L
        /**
         * Start value of the success icon's alpha and scale; `MAX` is the end value.
         */
        private const val MIN = 0F
        private const val MAX = 1F
    }

    private var isAnimating: Boolean = false
    private var toggleLoading: Boolean = true

    /**
     * The content view must be set before the init methods, because they read views from this
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_voucher_confirmation_code_input)

        initLayout()
        initContent()
        initObservables()
    }

    private fun initLayout() {
        initToolbar()
        // Attaches a bounce overscroll effect to the scroll container; no reference to the
        // decorator is kept.
        VerticalOverScrollBounceEffectDecorator(ScrollViewOverScrollDecorAdapter(voucher_confirmation_code_scroll_container))
    }

    private fun initToolbar() {
        voucher_confirmation_code_input_toolbar.run {
            setSupportActionBar(this)
            supportActionBar?.let { actionBar -> actionBar.setupToolbarButton(R.drawable.ic_i_chevron_left_primary_color) }
            // Clears the title so the toolbar shows only the back chevron.
            this@VoucherConfirmationCodeInputActivity.title = ""
        }
    }

    private fun initContent() {
        voucher_confirmation_code_input_voucher_label.text = getString(R.string.voucher).replacePlaceholders()
    }

    private fun initObservables() {
        model.bindClicks(
            voucher_confirmation_code_info_text.clicksThrottle(),
            RxToolbar.navigationClicks(voucher_confirmation_code_input_toolbar).throttleUnit()
        )

        // One stream per child that is a `TextInputLayout` with an edit text. `skipInitialValue`
        // stops the field's current text from emitting when the stream is subscribed. Because null
        // entries are dropped, list indices match child positions only when every child has an
        // edit text.
        model.bindTextChanges(voucher_confirmation_code_input.children
            .map { it.getInputLayoutsEditText()?.let { editText -> RxTextView.afterTextChangeEvents(editText).skipInitialValue() } }
            .filterNotNull()
            .toList())

        // Emits delete key presses made while the field is already empty
        model.bindKeyEvents(voucher_confirmation_code_input.children
            .map {
                // The predicate passes only key-down DEL events on a field that is blank after
                // trimming, so a field holding only spaces also counts as empty.
                it.getInputLayoutsEditText()?.let { editText ->
                    RxView.keys(editText, Predicate { event ->
                        event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL && editText.text.trim().none()
                    })
                }
            }
            .filterNotNull()
            .toList())

        model.getImageAndCodeBoxInfo().observe(this, Observer { imageAndCodePair ->
            imageAndCodePair?.run {
                // The pair holds the box's main image and its voucher code, either of which may be
                // null.
                val (mainImage, voucherCode) = imageAndCodePair
                populateViews(mainImage, voucherCode)
            }
        })

        model.getChangedStatusBoxInfo().observe(this, Observer {
            it?.run {
                when (status) {
                    // The success animation needs both a VALID status and a confirmation code.
                    // FAILED clears the inputs, and every other status is ignored.
                    Box.Status.VALID -> if (hasConfirmationCode()) animateSuccess()
                    Box.Status.FAILED -> clearInput()
                    else -> {}
                }
            }
        })

        model.getFocusPosition().observe(this, Observer { focusPosition ->
            focusPosition?.run {
                // Positions from the view model are checked against the current child count before
                // indexing, so an out-of-range value is ignored.
                if (isValidPosition(this)) {
                    voucher_confirmation_code_input.children.toList()[this].requestFocus()
                }
            }
        })

        model.getClearPosition().observe(this, Observer { clearPosition ->
            clearPosition?.run {
                if (isValidPosition(this)) {
                    // Empties only the field at this position; the other fields keep their text.
                    voucher_confirmation_code_input.children.toList()[this].getInputLayoutsEditText()?.setText(
                        "",
                        TextView.BufferType.NORMAL
                    )
                }
            }
        })
    }

    private fun isValidPosition(focusPosition: Int): Boolean {
        // Builds a fresh list of children on each call, so it reflects the current layout.
        return focusPosition >= 0 && focusPosition < voucher_confirmation_code_input.children.toList().size
    }

    private fun animateSuccess() {
        Log.i(TAG, "TOGGLE --> Animation -> false")
        // Hides the loading dialog while the animation runs; the end listener turns it back on.
        toggleLoadingDialog(false)
        toggleLoading = false
        isAnimating = true
        // Disables every field so no more input can arrive during the animation.
        voucher_confirmation_code_input.children.forEach { it.asEditText()?.isEnabled = false }
        voucher_confirmation_code_input_box_success.run {
            visibility = ImageView.VISIBLE
            // The icon starts transparent and at zero size, then bounces to full size and opacity
            // over 2000 ms.
            alpha = MIN
            scaleX = MIN
            scaleY = MIN
            animate()
                .setDuration(ANIMATION_DURATION)
                .alpha(MAX)
                .scaleX(MAX)
                .scaleY(MAX)
                .setInterpolator(BounceInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // The store is told the animation ended and loading is restored before the
                        // view model continues with the valid box.
                        mainStore.dispatch(GlobalActions.AnimationEnded)
                        Log.i(TAG, "TOGGLE --> Animation -> true")
                        toggleLoadingDialog(true)
                        toggleLoading = true
                        isAnimating = false
                        model.continueValidBox()
                    }
                })
        }
    }

    private fun clearInput() {
        // Posts the clearing to the UI thread. `first()` requires at least one child and throws if
        // the container is empty.
        voucher_confirmation_code_input.context.runOnUiThread {
            voucher_confirmation_code_input.children.forEach {
                it.asEditText()?.setText("")
            }
            voucher_confirmation_code_input.children.first().asEditText()?.showKeyboard()
        }
        // Resets the box failure in the store so the FAILED status is not handled again.
        mainStore.dispatch(BoxesActions.ClearCurrentBoxFailure)
    }

    @MainThread
    fun populateViews(
        mainImage: ItemImage?,
        nullableVoucherCode: String?
    ) {
        // The image is loaded only when the main image exists and has a thumbnail URL. The
        // placeholder is shown both while loading and on error.
        mainImage?.getFullUrl(ItemImage.ImageSize.BOX_THUMBNAIL)?.let { box_thumbnail ->
            val requestOptions = RequestOptions()
                .override(Target.SIZE_ORIGINAL)
                .placeholder(R.drawable.ic_box_placeholder)
                .error(R.drawable.ic_box_placeholder)

            GlideUtils.loadImage(
                box_thumbnail,
                voucher_confirmation_code_input_box_image,
                requestOptions
            )
        }

        nullableVoucherCode?.let {
            // Groups the code into three-character chunks separated by spaces, as in the
            // `VOUCHER_NUMBER_OF_CHUNKS` example.
            voucher_confirmation_code_input_voucher_value.text = it.chunked(VOUCHER_NUMBER_OF_CHUNKS)
                .joinToString(VOUCHER_CHUNK_SEPARATOR)
        }
    }

    /**
     * Any view other than a `TextInputLayout` yields null, so callers skip it.
     */
    private fun View.asEditText(): EditText? = when (this) {
        is TextInputLayout -> this.editText
        else -> null
    }

    /**
     * Forwards the dialog's yes button to the view model.
     */
    override fun yesButtonListener() {
        model.yesButtonClicked()
    }

    override fun onBackPressed() {
        // Back presses go to the view model rather than closing the screen. The real back step
        // happens when the view model emits `GoBackOneScreen`.
        model.backPressed()
    }

    override fun getBehaviourFactory(): ActivityBehaviourFactory = ConnectivityBehaviourFactory(this) { screenEvent ->
        when (screenEvent) {
            is ScreenEvent.GoBackOneScreen -> {
                // Calls the base `onBackPressed`, bypassing this class's override so the screen
                // actually goes back. Returns true to mark the event as handled.
                super.onBackPressed(); true
            }
            else -> false
        }
    }

    private fun readBundle(): Int {
        // Returns 1 when the intent has no such extra.
        return intent.getIntExtra("OpenVoucherConfirmationCodeInputScreen.TYPE_OF_OPEN", 1)
    }

    override fun createViewModel(): VoucherConfirmationCodeInputViewModel {
        val typeOfSourceScreen = readBundle()
        // The factory lambda builds the view model with the application and the source-screen
        // type. `ViewModelProviders` returns the existing instance for this activity if there is
        // one.
        return ViewModelProviders.of(this, BaseViewModelFactory({
            VoucherConfirmationCodeInputViewModel(application, typeOfSourceScreen)
        })).get(VoucherConfirmationCodeInputViewModel::class.java)
    }

}

/**
 * File-level counterpart of `asEditText`, used while building the text and key streams.
 */
private fun View.getInputLayoutsEditText(): EditText? =
    when (this) {
        is TextInputLayout -> editText
        else -> null
    }
