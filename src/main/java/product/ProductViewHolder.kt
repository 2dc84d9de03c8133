/*
 * Binds one product card into its row: image, name, info section, wishlist badge, corner buttons,
 * and an error or loading state chosen from the product's status. Clicks on the card, the info
 * button and the corner buttons are forwarded through companion helpers to the shared
 * ProductClickListener. The image load waits for layout when the image view has no settled size
 * yet, using a layout listener that removes itself.
 */
package product

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.norvino.beneficiary.core.utils.ImageLoader
import com.norvino.beneficiary.core.utils.ImageTargetFactory
import com.norvino.beneficiary.core.utils.hide
import com.norvino.beneficiary.core.utils.setCornerRadius
import com.norvino.beneficiary.core.utils.setVisible
import com.norvino.beneficiary.core.utils.show
import databinding.ItemProductBinding
import listeners.ProductClickListener
import model.ProductCard as Product
import model.ProductStatus
import productinfo.ProductInfoBinder
import com.norvino.smartboxbeneficiary.R.string as StringResources
import java.util.Locale

class ProductViewHolder(
    private val binding: ItemProductBinding,
    private val selectedLocale: Locale,
    private val itemClickListeners: ProductClickListener
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Set by bind; reading it before the first bind throws, and the adapter reads it right after
     * binding.
     */
    lateinit var product: Product

    fun bind(product: Product) {
        this.product = product
        // Listeners capture the product passed here, so a rebind replaces them with ones for the
        // new product.
        binding.root.setOnClickListener { onCardClick(this, product, it) }
        // Only the first image is used; with no images the view is cleared, so no image from an
        // earlier bind remains.
        if (product.details.images?.firstOrNull() == null) binding.productImage.setImageDrawable(null)
        product.details.images?.firstOrNull()?.let { imageUrl ->
            binding.productImage.setCornerRadius(20f)
            // If the view has never been laid out or a new layout is pending, its size may not be
            // final, so loading waits for the next layout pass; otherwise it starts right away.
            if (!ViewCompat.isLaidOut(binding.productImage) || binding.productImage.isLayoutRequested) {
                binding.productImage.addOnLayoutChangeListener(
                    ImageLayoutListener(
                        imageUrl,
                        this
                    )
                )
            } else {
                ImageLoader.loadImage(
                    imageUrl,
                    binding.productImage,
                    ImageTargetFactory.create(binding.productImage)
                )
            }
        }

        applyCornerButtons(product)
        binding.productName.text = product.details.name
        ProductInfoBinder.bind(binding.productInfo, product.details, selectedLocale)
        binding.infoButton.setOnClickListener { onInfoClick(this, product, it) }

        binding.badge.setVisible(product.isInWishlist)
        // OUT_DATED shows a loader in place of the info section, VALID shows the info section, and
        // the other statuses show an error message with no loader.
        when (product.status) {
            ProductStatus.OUT_DATED -> {
                showError(hasError = false)
                setLoading(true)
            }
            ProductStatus.VALID -> {
                showError(hasError = false)
                setLoading(false)
            }
            ProductStatus.FAILED, ProductStatus.NOT_AVAILABLE -> {
                showError(
                    hasError = true,
                    errorMessageRes = StringResources.wishlist_not_available
                )
                setLoading(false)
            }
            ProductStatus.OUT_OF_STOCK -> {
                showError(
                    hasError = true,
                    errorMessageRes = StringResources.wishlist_out_of_stock
                )
                setLoading(false)
            }
        }
    }

    /**
     * Wishlist items get no corner button; failed, unavailable or out-of-stock items get the
     * remove button; all others get the heart button.
     */
    private fun applyCornerButtons(product: Product) {
        when {
            product.isInWishlist -> {
                binding.removeCornerIconButton.hide()
                binding.heartCornerIconButton.hide()
            }
            product.status == ProductStatus.OUT_OF_STOCK ||
                product.status == ProductStatus.FAILED ||
                product.status == ProductStatus.NOT_AVAILABLE -> {
                binding.heartCornerIconButton.hide()
                binding.removeCornerIconButton.show()
                binding.removeCornerIconButton.setOnClickListener { onRemoveClick(this, product, it) }
            }
            else -> {
                binding.removeCornerIconButton.hide()
                binding.heartCornerIconButton.show()
                binding.heartCornerIconButton.setOnClickListener { onWishlistClick(this, product, it) }
            }
        }
    }

    /**
     * A null errorMessageRes leaves the previous error text in place; that text is hidden anyway
     * when hasError is false.
     */
    private fun showError(hasError: Boolean, @StringRes errorMessageRes: Int? = null) {
        binding.badge.setVisible(hasError)
        binding.errorIcon.setVisible(hasError)
        binding.errorText.setVisible(hasError)
        errorMessageRes?.let { binding.errorText.text = resolveContext().getString(it) }
    }

    /**
     * The loading indicator and the info section are always shown mutually exclusively.
     */
    private fun setLoading(isLoading: Boolean) {
        binding.loadingIndicator.setVisible(isLoading)
        binding.productInfo.root.setVisible(!isLoading)
        when (isLoading) {
            true -> binding.loadingIndicator.show()
            false -> binding.loadingIndicator.hide()
        }
    }

    private fun resolveContext(): Context = binding.root.context

    /**
     * Each helper takes the holder explicitly to reach its itemClickListeners.
     */
    private companion object {
        private fun onCardClick(holder: ProductViewHolder, product: Product, view: View) {
            holder.itemClickListeners.onProductClick(product)
        }

        private fun onInfoClick(holder: ProductViewHolder, product: Product, view: View) {
            holder.itemClickListeners.onInfoClick(product)
        }

        private fun onWishlistClick(holder: ProductViewHolder, product: Product, view: View) {
            holder.itemClickListeners.onWishlistToggle(product)
        }

        /**
         * Removal uses the same toggle callback as the heart button.
         */
        private fun onRemoveClick(holder: ProductViewHolder, product: Product, view: View) {
            holder.itemClickListeners.onWishlistToggle(product)
        }
    }

    /**
     * Loads the image after the next layout of the view it is attached to, then removes itself so
     * it fires once.
     */
    class ImageLayoutListener(
        private val imageUrl: String,
        private val holder: ProductViewHolder
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // Removed first so that later layouts of the recycled row do not trigger another load.
            v.removeOnLayoutChangeListener(this)
            ImageLoader.loadImage(
                imageUrl,
                holder.binding.productImage,
                ImageTargetFactory.create(holder.binding.productImage)
            )
        }
    }
}
