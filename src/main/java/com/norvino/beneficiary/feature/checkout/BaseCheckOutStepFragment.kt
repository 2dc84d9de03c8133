/*
 * Base for checkout step screens hosted in CheckOutActivity. Each step reads the product and order
 * summary from its host and, on creation, hides the host's bottom bar (summary step only) or shows
 * it with the product. On every resume it points the bottom bar action at onStepReady and sets the
 * toolbar title, and on stop it stops its presenter.
 */
package com.norvino.beneficiary.feature.checkout

import android.os.Bundle
import com.norvino.beneficiary.common_ui.base.BaseViewBindingFragment
import com.norvino.beneficiary.feature.checkout.summary.SummaryFragment
import model.Product
import viewstate.BaseViewState
import app.checkout.LocaleProvider
import org.koin.android.ext.android.inject

abstract class BaseCheckOutStepFragment<Binding, State : BaseViewState> : BaseViewBindingFragment<Binding, State>() {

    abstract override val presenter: StepPresenter<State>?

    protected val localeProvider: LocaleProvider by inject()

    /**
     * Read from the host once, on first access, and kept; it stays null if the host is not a
     * CheckOutActivity.
     */
    protected val product: Product? by lazy {
        checkOutActivity?.getProduct()
    }

    protected val checkOutActivity: CheckOutActivity? by lazy {
        activity as? CheckOutActivity
    }

    protected val orderSummary: OrderSummary?
        get() = checkOutActivity?.orderSummary

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (this is SummaryFragment) {
            checkOutActivity?.hideBottomBar()
        } else {
            checkOutActivity?.showBottomBarForProduct()
        }
    }

    override fun onResume() {
        super.onResume()
        // Set again on each resume, so the step currently in front overrides any listener
        // installed earlier, including the activity's own.
        checkOutActivity?.setBottomBarAction {
            onStepReady()
        }

        (activity as CheckOutActivity).setStepTitle(stepTitle)
    }

    override fun onStop() {
        presenter?.stop()
        super.onStop()
    }

    abstract fun onStepReady()

    abstract val stepTitle: Int
}
