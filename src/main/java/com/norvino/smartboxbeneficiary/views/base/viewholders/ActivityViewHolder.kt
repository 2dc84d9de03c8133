/*
 * Binds one activity to a recycled row view: it fills the title and location, stores the row index
 * and activity id as view tags, and shows or hides the rating from the review count. For
 * self-redeem rows it also sets a called/viewed mark, then has Glide load the thumbnail. Clicks
 * reach the row through the listener kept by the base holder.
 */
package com.norvino.smartboxbeneficiary.views.base.viewholders

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.appcompat.widget.AppCompatRatingBar
import com.bumptech.glide.request.RequestOptions
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.smartboxbeneficiary.system.utilities.GlideUtils
import com.norvino.smartboxbeneficiary.views.base.utils.RowData
import com.norvino.smartboxbeneficiary.views.base.utils.RowLayout
import org.jetbrains.anko.backgroundColor

class ActivityViewHolder(itemView: View) : BaseViewHolder(itemView) {

    @MainThread
    @SuppressLint("SetTextI18n")
    override fun <T> displayRow(row: RowData<T>) {
        // The cast is unchecked, so a row whose data is not an Activity throws ClassCastException;
        // the activity@ label lets the tag below reach the Activity's id instead of the View's.
        with(row.data as Activity) activity@{
            with(itemView) {
                // A recycled view keeps the visibility it was last given, so each bind sets it
                // again.
                visibility = View.VISIBLE

                findViewById<TextView>(R.id.rv_activity_title).text = name
                // Background colors are cleared on every bind, so none set earlier on this
                // recycled view remains.
                findViewById<TextView>(R.id.rv_activity_title).backgroundColor = Color.TRANSPARENT
                // A null partner still yields text, namely "null - null".
                findViewById<TextView>(R.id.rv_activity_location).text = "${partner?.city} - ${partner?.regionName}"
                findViewById<TextView>(R.id.rv_activity_location).backgroundColor = Color.TRANSPARENT
                // The plain tag and the keyed tag are separate slots, so callers can read the row
                // index and the activity id independently.
                tag = index
                // The activity's id, not the view's own id
                setTag(R.id.activity_id, this@activity.id)

                // The count goes through toString, so null becomes "null" and a non-integer such
                // as "3.0" fails to parse; both count as 0 and hide the rating.
                if ((reviewsNumber.toString().toIntOrNull() ?:0) > 0) {
                    findViewById<AppCompatRatingBar>(R.id.rv_activity_rating).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.rv_activity_rating_count).visibility = View.VISIBLE
                    findViewById<AppCompatRatingBar>(R.id.rv_activity_rating).stepSize = 0.5f
                    findViewById<AppCompatRatingBar>(R.id.rv_activity_rating).rating = averageRating
                        ?: 0.0f
                    findViewById<TextView>(R.id.rv_activity_rating_count).text = "${reviewsNumber}"
                } else {
                    // INVISIBLE keeps the space reserved, so rows with and without ratings keep
                    // the same layout.
                    findViewById<AppCompatRatingBar>(R.id.rv_activity_rating).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.rv_activity_rating_count).visibility = View.INVISIBLE
                }
                // Other row kinds leave the status mark's visibility and text untouched.
                if (row.rowLayout == RowLayout.ACTIVITY_SELFREDEEM) {
                    // Called wins over viewed; when neither is set the mark is GONE with empty
                    // text.
                    findViewById<TextView>(R.id.rv_activity_details_status_mark).visibility = if (called || viewed) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.rv_activity_details_status_mark).text =
                            if (called) itemView.context.resources.getString(R.string.called)
                            else if (viewed) itemView.context.resources.getString(R.string.viewed) else ""

                }

                // The same placeholder shows while loading and when loading fails.
                val requestOptions = RequestOptions()
                        .placeholder(R.drawable.ic_img_placeholder)
                        .error(R.drawable.ic_img_placeholder)

                GlideUtils.loadImage(
                        mainImage?.getFullUrl(
                                ItemImage.ImageSize.ACTIVITY_THUMBNAIL
                        ),
                        findViewById<ImageView>(R.id.rv_activity_image),
                        requestOptions
                )
            }
        }
    }

    /**
     * The base stores the listener first, so itemView gets the freshly cast value.
     */
    override fun setOnClickListener(value: Any?) {
        super.setOnClickListener(value)
        itemView.setOnClickListener(onClickListener)
    }
}
