/*
 * Pages through a list of ItemImage entries, inflating one activity_image view per position and
 * loading its screen-width URL with GlideUtils. Every load shows the same drawable while loading
 * and on error, with the constructor's optional RequestOptions merged on top. Each page's key is
 * its own view, which instantiateItem adds and returns and destroyItem removes.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.request.RequestOptions
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.smartboxbeneficiary.system.utilities.GlideUtils
import java.lang.ref.WeakReference

class ActivityImageAdapter(
        context: Context,
        private val activityImages: List<ItemImage>,
        private val extraOptions: RequestOptions? = null
) : PagerAdapter() {

    private val context: WeakReference<Context> = WeakReference(context)
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // A page matches its key only when both are the same view, since instantiateItem returns
        // the inflated view itself as the key.
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {

        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return activityImages.size
    }

    @MainThread
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // attachToRoot is false because the view is added to the container explicitly further
        // down.
        val view: View = inflater.inflate(R.layout.activity_image, container, false)

        val glidePlaceholder = RequestOptions()
                .placeholder(R.drawable.ic_img_placeholder)
                .error(R.drawable.ic_img_placeholder)
        // Merges the caller's options into the placeholder options in place
        extraOptions?.let { glidePlaceholder.apply(it) }

        GlideUtils.loadImage(activityImages[position].getFullUrl(ItemImage.ImageSize.SCREEN_WIDTH), view.findViewById(R.id.activity_image), glidePlaceholder)

        container.addView(view, 0)

        return view
    }

    fun getContext(): WeakReference<Context> {
        return context
    }

}
