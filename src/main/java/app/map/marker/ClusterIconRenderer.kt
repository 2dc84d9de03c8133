package app.map.marker

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.localization.LanguageManager
import app.map.model.MapMarker
import app.ui.R
import app.ui.binding.ClusterIconBinding
import app.ui.binding.MapPlusPinBinding
import app.ui.binding.MultiplePinBinding
import app.ui.binding.PlusClusterIconBinding
import app.ui.binding.PricePinBinding
import app.ui.binding.SelectedPinBinding
import app.ui.binding.SelectedPlusPinBinding
import bg.a_2
import ca.b_2
import ca.c_2
import ca.g_2
import com.google.android.gms.maps.model.MarkerOptions
import dg.f_2

class ClusterIconRenderer(
    private val context: Context,
    private val map: aa.c_2,
    clusterManager: bg.c_2<MapMarker>,
    private val markerImageCache: MarkerImageCache,
    private val languageManagerLegacy: LanguageManager
) :
    f_2<MapMarker>(context, map, clusterManager) {

    /**
     * Each binding is inflated once and reused for every icon of its kind. Changes made to its
     * views, such as label size, carry over into later renders.
     */
    private val clusterIconBinding = ClusterIconBinding.inflate(LayoutInflater.from(context))
    private val clusterPlusIconBinding = PlusClusterIconBinding.inflate(LayoutInflater.from(context))
    private val priceIconBinding = PricePinBinding.inflate(LayoutInflater.from(context))
    private val selectedPriceIconBinding = MapPlusPinBinding.inflate(LayoutInflater.from(context))
    private val selectedPriceBinding = SelectedPinBinding.inflate(LayoutInflater.from(context))
    private val labelIconBinding = SelectedPlusPinBinding.inflate(LayoutInflater.from(context))

    private val clusterCountBinding = MultiplePinBinding.inflate(LayoutInflater.from(context))
    private val selectedClusterCountBinding =
        MultiplePinBinding.inflate(LayoutInflater.from(context))
    private val clusterPlusBinding = MultiplePinBinding.inflate(LayoutInflater.from(context))
    private val selectedClusterPlusBinding = MultiplePinBinding.inflate(LayoutInflater.from(context))

    // Separate icon generators for each type of marker
    private val clusterIconGenerator = kg.b_2(context).apply {
        g(clusterIconBinding.root)
        e(ColorDrawable(Color.TRANSPARENT))
    }

    private val clusterPlusIconGenerator = kg.b_2(context).apply {
        g(clusterPlusIconBinding.root)
        e(ColorDrawable(Color.TRANSPARENT))
    }

    private val priceIconGenerator = kg.b_2(context).apply {
        g(priceIconBinding.root)
        e(ColorDrawable(Color.TRANSPARENT))
    }

    private val selectedPriceIconGenerator = kg.b_2(context).apply {
        g(selectedPriceIconBinding.root)
        e(ColorDrawable(Color.TRANSPARENT))
    }

    private val selectedPriceGenerator = kg.b_2(context).apply {
        g(selectedPriceBinding.root)
        e(ColorDrawable(Color.TRANSPARENT))
    }

    private val labelIconGenerator = kg.b_2(context).apply {
        g(labelIconBinding.root)
        e(ColorDrawable(Color.TRANSPARENT))
    }

    private val clusterCountGenerator = kg.b_2(context).apply {
        // Image and tint are set once, before the root goes to g(). Only the count text differs
        // from one icon to the next.
        clusterCountBinding.pinImage.setImageDrawable(
            h.a_2.b(context, R.drawable.ic_map_pin_experience)
        )
        clusterCountBinding.pinImage.setColorFilter(
            context.getColor(R.color.primary_500),
            PorterDuff.Mode.SRC_IN
        )
        g(clusterCountBinding.root)
        e(ColorDrawable(Color.TRANSPARENT))
    }

    private val selectedClusterCountGenerator = kg.b_2(context).apply {
        selectedClusterCountBinding.pinImage.setImageDrawable(
            h.a_2.b(context, R.drawable.ic_map_multiples_activities_selected)
        )
        g(selectedClusterCountBinding.root)
        e(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * This uses the same pin drawable as clusterCountGenerator. The two differ only in tint:
     * highlight_500 here, primary_500 there.
     */
    private val clusterPlusGenerator = kg.b_2(context).apply {
        clusterPlusBinding.pinImage.setImageDrawable(
            h.a_2.b(context, R.drawable.ic_map_pin_experience)
        )
        clusterPlusBinding.pinImage.setColorFilter(
            context.getColor(R.color.highlight_500),
            PorterDuff.Mode.SRC_IN
        )
        g(clusterPlusBinding.root)
        e(ColorDrawable(Color.TRANSPARENT))
    }

    private val selectedClusterPlusGenerator = kg.b_2(context).apply {
        selectedClusterPlusBinding.pinImage.setImageDrawable(
            h.a_2.b(context, R.drawable.ic_map_multiple_plus_pin_selected)
        )
        g(selectedClusterPlusBinding.root)
        e(ColorDrawable(Color.TRANSPARENT))
    }

    private fun getSizedLayoutParams(
        item: MapMarker,
        amuText: TextView
    ): ViewGroup.LayoutParams {
        val layoutParams = amuText.layoutParams
        // The pin grows in steps with the activity count. 150 activities give 40dp, 50 give 30dp,
        // and 10 give 25dp because the test is strictly greater than 10.
        val pinSize = when {
            item.activities.size > 99 -> 40
            item.activities.size > 10 -> 30
            else -> 25
        }
        layoutParams.width = dpToPx(pinSize, context)
        layoutParams.height = dpToPx(pinSize, context)
        return layoutParams
    }

    private fun dpToPx(dp: Int, context: Context): Int {
        // The result is truncated, not rounded. For example, 25dp at density 2.75 is 68.75, which
        // becomes 68px.
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    /**
     * 1000 or more shows as "999+", while 999 still shows as "999".
     */
    private fun formatClusterCount(cluster: a_2<MapMarker>): String =
        if (cluster.a() > 999) "999+" else cluster.a().toString()

    private fun makeClusterIcon(clusterLabel: String): b_2 {
        return c_2.a(clusterIconGenerator.d(clusterLabel))
    }


    private fun makeClusterPlusIcon(clusterLabel: String): b_2 {
        return c_2.a(clusterPlusIconGenerator.d(clusterLabel))
    }

    private fun createClusterIcon(numberOfActivities: Int): b_2 =
        c_2.a(clusterCountGenerator.d(numberOfActivities.toString()))

    private fun createSelectedClusterIcon(numberOfActivities: Int): b_2 =
        c_2.a(selectedClusterCountGenerator.d(numberOfActivities.toString()))

    private fun createClusterPlusIcon(numberOfActivities: Int): b_2 =
        c_2.a(clusterPlusGenerator.d(numberOfActivities.toString()))

    private fun createSelectedClusterPlusIcon(numberOfActivities: Int): b_2 =
        c_2.a(selectedClusterPlusGenerator.d(numberOfActivities.toString()))

    private fun getClusterIcon(
        cluster: a_2<MapMarker>
    ): b_2 {

        // The plus icon is used only when no member is non-plus, which also covers an empty b().
        val clusterIcon = cluster.b().find { !it.isPlus }

        return if (clusterIcon != null) {
            // returns cluster icon
            makeClusterIcon(formatClusterCount(cluster))

        } else {
            // returns cluster plus icon
            makeClusterPlusIcon(formatClusterCount(cluster))
        }
    }

    /**
     * Returns null for a single item whose price is null, or when the drawable cannot be loaded. U
     * then sets no icon.
     */
    fun getClusterItemIcon(item: MapMarker): b_2? {

        return if (item.hasMultipleActivities) {
            if (item.isPlus) {
                // Sizing has to happen before the create call, because that generator was built on
                // this binding's root view.
                clusterPlusBinding.amuText.layoutParams = getSizedLayoutParams(
                    item,
                    clusterPlusBinding.amuText
                )
                createClusterPlusIcon(item.activities.size)
            } else {
                clusterCountBinding.amuText.layoutParams =
                    getSizedLayoutParams(item, clusterPlusBinding.amuText)
                createClusterIcon(item.activities.size)
            }
        } else {
            if (item.isPlus) {
                // Plus items use the label cache (50 entries) and priced items use the price cache
                // (10 entries). Each label is rendered once per cache entry.
                item.price?.let {
                    markerImageCache.getLabelBitmap(
                        selectedPriceIconGenerator, "+${
                            it.format(languageManagerLegacy.currentLanguage)
                        }"
                    )
                }?.let { c_2.a(it) }
            } else if (item.hasPrice) {
                item.price?.let {
                    markerImageCache.getPriceBitmap(
                        priceIconGenerator, "+${
                            it.format(languageManagerLegacy.currentLanguage)
                        }"
                    )
                }?.let { c_2.a(it) }
            } else {
                markerImageCache.getDrawableBitmap(
                    R.drawable.ic_map_pin_experience
                )?.let { c_2.a(it) }
            }
        }
    }

    /**
     * Unlike getClusterItemIcon, selected label and price icons skip markerImageCache and are
     * rendered again on every call.
     */
    fun getSelectedClusterItemIcon(item: MapMarker): b_2? {

        val icon = when {
            item.hasMultipleActivities -> {
                if (item.isPlus) {
                    selectedClusterPlusBinding.amuText.layoutParams = getSizedLayoutParams(
                        item,
                        clusterPlusBinding.amuText
                    )
                    createSelectedClusterPlusIcon(item.activities.size)
                } else {
                    selectedClusterCountBinding.amuText.layoutParams = getSizedLayoutParams(
                        item,
                        clusterPlusBinding.amuText
                    )
                    createSelectedClusterIcon(item.activities.size)
                }
            }

            item.isPlus -> {
                item.price?.let {
                    c_2.a(labelIconGenerator.d("+${it.format(languageManagerLegacy.currentLanguage)}"))
                }
            }

            item.hasPrice -> {
                item.price?.let {
                    c_2.a(selectedPriceGenerator.d("+${it.format(languageManagerLegacy.currentLanguage)}"))
                }
            }

            else -> markerImageCache.getDrawableBitmap(
                R.drawable.ic_map_pin_selected
            )?.let { c_2.a(it) }
        }

        return icon
    }

    override fun U(item: MapMarker, markerOptions: MarkerOptions) {
        getClusterItemIcon(item)?.let { markerOptions.S1(it) }
    }

    override fun V(
        cluster: a_2<MapMarker>,
        markerOptions: MarkerOptions
    ) {
        markerOptions.S1(getClusterIcon(cluster))
    }

    /**
     * The icon is recomputed from the cluster's current members, so the count and the
     * plus/non-plus choice stay in step with them.
     */
    override fun Z(cluster: a_2<MapMarker>, marker: g_2) {
        marker.k(getClusterIcon(cluster))
    }

    /**
     * Starts at 0f, so the zoom part of b0 holds until a caller sets it.
     */
    var zoomLevel: Float = 0f
    /**
     * With a() at 5, this gives true at zoom 19.5 and false at zoom 20. With a() at 1, it is false
     * at any zoom.
     */
    override fun b0(cluster: a_2<MapMarker>): Boolean =
        cluster.a() >= 2 && zoomLevel < 20f

    companion object
}
