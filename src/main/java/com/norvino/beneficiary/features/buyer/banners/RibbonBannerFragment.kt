/*
 * Shows a ribbon banner and reports its outcome to one optional listener. The view model is asked
 * for the banner when the view is created, or forcibly through reloadBanner. Each BannerState that
 * reaches render either hides the root view or binds the model into it. The last result is cached
 * so that a listener set after the result arrived still receives it.
 */
package com.norvino.beneficiary.features.buyer.banners

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norvino.beneficiary.common_ui.base.BaseViewBindingFragment
import com.norvino.beneficiary.core.utils.hide
import databinding.RibbonBannerBinding
import banners.BannerModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.banner.BannerCallback
import app.banner.bindBanner

class RibbonBannerFragment : BaseViewBindingFragment<RibbonBannerBinding, BannerState>() {
    val viewModel: RibbonBannerViewModel by viewModel()
    override val presenter: RibbonBannerViewModel get() = viewModel
    private var ribbonInfo: BannerModel? = null
    /**
     * Null until the first state is rendered; setListener checks only whether it is set, not its
     * value.
     */
    private var resultDelivered: Boolean? = null
    private var listener: ((BannerModel?) -> Unit)? = null

    var isBannerVisible: Boolean = false

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): RibbonBannerBinding =
        RibbonBannerBinding.inflate(inflater, container, false)

    override fun render(state: BannerState) {
        when (state) {
            is BannerState.Empty -> notifyEmpty()
            is BannerState.OnSuccess -> notifySuccess(state.ribbon)
        }
    }

    override fun onDestroyView() {
        // The listener is dropped along with the view while the cached result survives, so a
        // listener set later is replayed.
        listener = null
        super.onDestroyView()
    }

    private fun notifyEmpty() {
        resultDelivered = true
        listener?.invoke(null)
        ribbonInfo = null
        hideRibbon()
    }

    private fun notifySuccess(ribbon: BannerModel) {
        resultDelivered = false
        listener?.invoke(ribbon)
        ribbonInfo = ribbon

        binding?.let { ribbonBinding ->
            ribbonBinding.bindBanner(ribbon)
        }
    }

    private fun hideRibbon() {
        binding?.root?.let { hide(it) }
    }

    /**
     * For example, if Empty was rendered before this call, the new listener is invoked at once
     * with null; if nothing has been rendered yet, it waits for the next state.
     */
    fun setListener(listener: (BannerModel?) -> Unit) {
        this.listener = listener
        resultDelivered?.let {
            listener.invoke(ribbonInfo)
        }
    }

    fun reloadBanner() {
        viewModel.fetchBannerInfo(forceRefresh = true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.fetchBannerInfo(forceRefresh = false)
    }

    companion object {
        fun createRibbonView(
            context: Context?,
            parent: ViewGroup?,
            ribbonInfo: BannerModel
        ): View {
            // Passing true attaches the inflated ribbon to parent, so the returned root is already
            // part of that parent.
            val ribbon = RibbonBannerBinding.inflate(LayoutInflater.from(context), parent, true)
            ribbon.bindBanner(ribbonInfo)
            return ribbon.root
        }
    }
}
