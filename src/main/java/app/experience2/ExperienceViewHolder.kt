/*
 * View holder that shows an experience's title, first image and price range in a RecyclerView row.
 * create inflates the row without attaching it, and bindExperience fills it, queueing the image
 * load through post.
 */
package app.experience2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norvino.beneficiary.core.utils.ImageLoader
import com.norvino.beneficiary.core.utils.imagePlaceholder
import databinding.ExperienceItemBinding
import experiences.Experience2
import images.ImageModel

class ExperienceViewHolder(
    private val binding: ExperienceItemBinding
): RecyclerView.ViewHolder(binding.root) {

    fun bindExperience(experience: Experience2){
        binding.title.text = experience.title
        // Clearing first keeps a recycled row from showing the previous item's image when this
        // item has no images.
        binding.productImage.setImageDrawable(null)
        experience.images?.let {
            if(it.isNotEmpty()){
                binding.productImage.post {
                    loadProductImage(it)
                }
            }
        }
        val priceRange = experience.pricing.priceRange
        // A missing price range sets the text to null; min 10 and max 25 shows "10 - 25".
        binding.price.text = priceRange?.let { "${it.min} - ${it.max}" }

    }

    private fun loadProductImage(list: List<ImageModel>){
        // first() throws on an empty list, so bindExperience checks isNotEmpty before calling
        // this.
        val imageUrl = list.first().url
        ImageLoader.load(imageUrl, binding.productImage, imagePlaceholder(binding.productImage))
    }

    companion object {

        fun create(parent: ViewGroup): ExperienceViewHolder {
            val itemBinding = ExperienceItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ExperienceViewHolder(itemBinding)
        }

    }
}
