/*
 * Turns map markers and clusters into Google Maps marker icons. Each layout binding is inflated
 * once and wrapped in an IconGenerator with a transparent background, and makeIcon draws that view
 * with a label string into a bitmap. Clusters go through getClusterIcon, which picks the plain or
 * plus layout from the members' isPlus flags. Single items go through getClusterItemIcon or
 * getSelectedClusterItemIcon, which split on hasMultipleActivities, isPlus and hasPrice.
 * Unselected price pins and plain pins come from MarkerImageCache; the other icons are drawn fresh
 * on each call. Bindings and generators are reused across calls, so a size set on a label stays in
 * place for later icons from that generator, and callers set zoomLevel to steer
 * shouldRenderAsCluster.
 */
package app.map.marker

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.norvino.smartboxbeneficiary.system.LanguageManager
import app.map.model.MapMarker
import com.norvino.smartboxbeneficiary.R
import app.ui.binding.ClusterIconBinding
import app.ui.binding.MapPlusPinBinding
import app.ui.binding.MultiplePinBinding
import app.ui.binding.PlusClusterIconBinding
import app.ui.binding.PricePinBinding
import app.ui.binding.SelectedPinBinding
import app.ui.binding.SelectedPlusPinBinding
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.ui.IconGenerator
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.view.DefaultClusterRenderer

class ClusterIconRenderer(
    private val context: Context,
    private val map: GoogleMap,
    clusterManager: ClusterManager<MapMarker>,
    private val markerImageCache: MarkerImageCache,
    private val languageManagerLegacy: LanguageManager
) :
    DefaultClusterRenderer<MapMarker>(context, map, clusterManager) {

    /**
     * Each binding backs exactly one IconGenerator below, so changing a view here changes every
     * later icon drawn by that generator.
     */
    private val clusterIconBinding = ClusterIconBinding.inflate(LayoutInflater.from(context))
    private val clusterPlusIconBinding = PlusClusterIconBinding.inflate(LayoutInflater.from(context))
    private val priceIconBinding = PricePinBinding.inflate(LayoutInflater.from(context))
    private val selectedPriceIconBinding = MapPlusPinBinding.inflate(LayoutInflater.from(context))
    private val selectedPriceBinding = SelectedPinBinding.inflate(LayoutInflater.from(context))
    private val labelIconBinding = SelectedPlusPinBinding.inflate(LayoutInflater.from(context))

    /**
     * The four MultiplePinBinding instances share one layout; their generators differ only in the
     * pin image and tint applied to each one.
     */
    private val clusterCountBinding = MultiplePinBinding.inflate(LayoutInflater.from(context))
    private val selectedClusterCountBinding =
        MultiplePinBinding.inflate(LayoutInflater.from(context))
    private val clusterPlusBinding = MultiplePinBinding.inflate(LayoutInflater.from(context))
    private val selectedClusterPlusBinding = MultiplePinBinding.inflate(LayoutInflater.from(context))

    // Separate icon generators for each type of marker
    private val clusterIconGenerator = IconGenerator(context).apply {
        setContentView(clusterIconBinding.root)
        setBackground(ColorDrawable(Color.TRANSPARENT))
    }

    private val clusterPlusIconGenerator = IconGenerator(context).apply {
        setContentView(clusterPlusIconBinding.root)
        setBackground(ColorDrawable(Color.TRANSPARENT))
    }

    private val priceIconGenerator = IconGenerator(context).apply {
        setContentView(priceIconBinding.root)
        setBackground(ColorDrawable(Color.TRANSPARENT))
    }

    private val selectedPriceIconGenerator = IconGenerator(context).apply {
        setContentView(selectedPriceIconBinding.root)
        setBackground(ColorDrawable(Color.TRANSPARENT))
    }

    private val selectedPriceGenerator = IconGenerator(context).apply {
        setContentView(selectedPriceBinding.root)
        setBackground(ColorDrawable(Color.TRANSPARENT))
    }

    private val labelIconGenerator = IconGenerator(context).apply {
        setContentView(labelIconBinding.root)
        setBackground(ColorDrawable(Color.TRANSPARENT))
    }

    private val clusterCountGenerator = IconGenerator(context).apply {
        // Image and tint are set once, before the root goes to setContentView(). Only the count text differs
        // from one icon to the next.
        clusterCountBinding.pinImage.setImageDrawable(
            ContextCompat.getDrawable(context, R.drawable.ic_map_pin_experience)
        )
        clusterCountBinding.pinImage.setColorFilter(
            context.getColor(R.color.primary_500),
            PorterDuff.Mode.SRC_IN
        )
        setContentView(clusterCountBinding.root)
        setBackground(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Only the pin image is set here; no color filter is applied, so the selected drawable keeps
     * its own colors.
     */
    private val selectedClusterCountGenerator = IconGenerator(context).apply {
        selectedClusterCountBinding.pinImage.setImageDrawable(
            ContextCompat.getDrawable(context, R.drawable.ic_map_multiples_activities_selected)
        )
        setContentView(selectedClusterCountBinding.root)
        setBackground(ColorDrawable(Color.TRANSPARENT))
    }

    private val clusterPlusGenerator = IconGenerator(context).apply {
        clusterPlusBinding.pinImage.setImageDrawable(
            ContextCompat.getDrawable(context, R.drawable.ic_map_pin_experience)
        )
        clusterPlusBinding.pinImage.setColorFilter(
            context.getColor(R.color.highlight_500),
            PorterDuff.Mode.SRC_IN
        )
        setContentView(clusterPlusBinding.root)
        setBackground(ColorDrawable(Color.TRANSPARENT))
    }

    private val selectedClusterPlusGenerator = IconGenerator(context).apply {
        selectedClusterPlusBinding.pinImage.setImageDrawable(
            ContextCompat.getDrawable(context, R.drawable.ic_map_multiple_plus_pin_selected)
        )
        setContentView(selectedClusterPlusBinding.root)
        setBackground(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Changes and returns the label's own LayoutParams object rather than a copy, so the new size
     * also applies to that view directly. For 150 activities the size is 40 dp, for 50 it is 30
     * dp, and for exactly 10 it is 25 dp, because the test is strictly greater than 10.
     */
    private fun getSizedLayoutParams(
        item: MapMarker,
        amuText: TextView
    ): ViewGroup.LayoutParams {
        val layoutParams = amuText.layoutParams
        val pinSize = when {
            item.activities.size > 99 -> 40
            item.activities.size > 10 -> 30
            else -> 25
        }
        layoutParams.width = dpToPx(pinSize, context)
        layoutParams.height = dpToPx(pinSize, context)
        return layoutParams
    }

    /**
     * Truncates toward zero, so at density 1.5 a size of 25 dp becomes 37 px, not 38.
     */
    private fun dpToPx(dp: Int, context: Context): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    /**
     * A cluster of 999 shows "999", and one of 1000 shows "999+".
     */
    private fun formatClusterCount(cluster: Cluster<MapMarker>): String =
        if (cluster.size > 999) "999+" else cluster.size.toString()

    private fun makeClusterIcon(clusterLabel: String): BitmapDescriptor {
        return BitmapDescriptorFactory.fromBitmap(clusterIconGenerator.makeIcon(clusterLabel))
    }


    private fun makeClusterPlusIcon(clusterLabel: String): BitmapDescriptor {
        return BitmapDescriptorFactory.fromBitmap(clusterPlusIconGenerator.makeIcon(clusterLabel))
    }

    private fun createClusterIcon(numberOfActivities: Int): BitmapDescriptor =
        BitmapDescriptorFactory.fromBitmap(clusterCountGenerator.makeIcon(numberOfActivities.toString()))

    private fun createSelectedClusterIcon(numberOfActivities: Int): BitmapDescriptor =
        BitmapDescriptorFactory.fromBitmap(selectedClusterCountGenerator.makeIcon(numberOfActivities.toString()))

    private fun createClusterPlusIcon(numberOfActivities: Int): BitmapDescriptor =
        BitmapDescriptorFactory.fromBitmap(clusterPlusGenerator.makeIcon(numberOfActivities.toString()))

    private fun createSelectedClusterPlusIcon(numberOfActivities: Int): BitmapDescriptor =
        BitmapDescriptorFactory.fromBitmap(selectedClusterPlusGenerator.makeIcon(numberOfActivities.toString()))

    /**
     * Draws a new bitmap on every call, both for newly rendered clusters and for each
     * onClusterUpdated.
     */
    private fun getClusterIcon(
        cluster: Cluster<MapMarker>
    ): BitmapDescriptor {

        // The plus icon is used only when no member is non-plus, which also covers empty items.
        val clusterIcon = cluster.items.find { !it.isPlus }

        // A single non-plus member is enough to give the whole cluster the plain layout.
        return if (clusterIcon != null) {
            // returns cluster icon
            makeClusterIcon(formatClusterCount(cluster))

        } else {
            // returns cluster plus icon
            makeClusterPlusIcon(formatClusterCount(cluster))
        }
    }

    /**
     * Returns null for a single item whose price is null, or when the drawable cannot be loaded.
     * onBeforeClusterItemRendered then sets no icon.
     */
    fun getClusterItemIcon(item: MapMarker): BitmapDescriptor? {

        // The pin shows item.activities.size as is, without the 999+ cap used for clusters.
        return if (item.hasMultipleActivities) {
            if (item.isPlus) {
                clusterPlusBinding.label.layoutParams = getSizedLayoutParams(
                    item,
                    clusterPlusBinding.label
                )
                createClusterPlusIcon(item.activities.size)
            } else {
                clusterCountBinding.label.layoutParams =
                    getSizedLayoutParams(item, clusterPlusBinding.label)
                createClusterIcon(item.activities.size)
            }
        } else {
            if (item.isPlus) {
                // Plus pins use the MapPlusPin layout through the label cache, and priced non-plus
                // pins use the PricePin layout through the price cache. Both prefix the formatted
                // price with "+". Because bitmaps are cached by label text, two pins with the same
                // price and language share one bitmap.
                item.price?.let {
                    markerImageCache.getLabelBitmap(
                        selectedPriceIconGenerator, "+${
                            it.format(languageManagerLegacy.language)
                        }"
                    )
                }?.let { BitmapDescriptorFactory.fromBitmap(it) }
            } else if (item.hasPrice) {
                item.price?.let {
                    markerImageCache.getPriceBitmap(
                        priceIconGenerator, "+${
                            it.format(languageManagerLegacy.language)
                        }"
                    )
                }?.let { BitmapDescriptorFactory.fromBitmap(it) }
            } else {
                // The plain pin reaches here when there are no multiple activities, no plus flag
                // and no price.
                markerImageCache.getDrawableBitmap(
                    R.drawable.ic_map_pin_experience
                )?.let { BitmapDescriptorFactory.fromBitmap(it) }
            }
        }
    }

    fun getSelectedClusterItemIcon(item: MapMarker): BitmapDescriptor? {

        // Branch order matters: a plus item with multiple activities takes the cluster branch, so
        // it never gets a price label.
        val icon = when {
            item.hasMultipleActivities -> {
                if (item.isPlus) {
                    selectedClusterPlusBinding.label.layoutParams = getSizedLayoutParams(
                        item,
                        clusterPlusBinding.label
                    )
                    createSelectedClusterPlusIcon(item.activities.size)
                } else {
                    selectedClusterCountBinding.label.layoutParams = getSizedLayoutParams(
                        item,
                        clusterPlusBinding.label
                    )
                    createSelectedClusterIcon(item.activities.size)
                }
            }

            // Unlike the unselected path, selected price pins bypass MarkerImageCache and draw a
            // new bitmap each time. A null price gives a null icon.
            item.isPlus -> {
                item.price?.let {
                    BitmapDescriptorFactory.fromBitmap(labelIconGenerator.makeIcon("+${it.format(languageManagerLegacy.language)}"))
                }
            }

            item.hasPrice -> {
                item.price?.let {
                    BitmapDescriptorFactory.fromBitmap(selectedPriceGenerator.makeIcon("+${it.format(languageManagerLegacy.language)}"))
                }
            }

            else -> markerImageCache.getDrawableBitmap(
                R.drawable.ic_map_pin_selected
            )?.let { BitmapDescriptorFactory.fromBitmap(it) }
        }

        return icon
    }

    /**
     * When the icon is null, markerOptions keeps whatever icon it already had.
     */
    override fun onBeforeClusterItemRendered(item: MapMarker, markerOptions: MarkerOptions) {
        getClusterItemIcon(item)?.let { markerOptions.icon(it) }
    }

    override fun onBeforeClusterRendered(
        cluster: Cluster<MapMarker>,
        markerOptions: MarkerOptions
    ) {
        markerOptions.icon(getClusterIcon(cluster))
    }

    /**
     * Redraws the icon when an existing cluster marker's contents change, so the count shown stays
     * current.
     */
    override fun onClusterUpdated(cluster: Cluster<MapMarker>, marker: Marker) {
        marker.setIcon(getClusterIcon(cluster))
    }

    /**
     * Starts at 0f, so the zoom part of shouldRenderAsCluster holds until a caller sets it.
     */
    var zoomLevel: Float = 0f
    /**
     * With a size of 5, this gives true at zoom 19.5 and false at zoom 20. With a size of 1, it is false
     * at any zoom.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<MapMarker>): Boolean =
        cluster.size >= 2 && zoomLevel < 20f

    companion object
}
