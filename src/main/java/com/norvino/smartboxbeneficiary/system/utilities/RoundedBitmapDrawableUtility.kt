/*
 * Wraps a bitmap in an anti-aliased RoundedBitmapDrawable. When both a border width and a color
 * are given, it first strokes a rounded border onto the bitmap. Sizes arrive in dp, go through
 * Utils.dpToPixel, and are scaled by 1.3 for the radius and 1.7 for the border.
 */
package com.norvino.smartboxbeneficiary.system.utilities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet

object RoundedBitmapDrawableUtility {

	fun createRoundedBitmapDrawable(context: Context, originalBitmap: Bitmap, cornerRadius: Int, borderWidth: Int? = null, borderColor: Int? = null): RoundedBitmapDrawable {
		val radius = Utils.dpToPixel(cornerRadius) * 1.3F
		val borderWidthF: Float? = borderWidth?.let { Utils.dpToPixel(it) * 1.7F }

		// Draws the border directly onto the original bitmap when both width and color are given
		multipleLet(borderWidthF, borderColor) { strokeWidth, colorRes ->
			val canvas = Canvas(originalBitmap)
			// Drawing through a Canvas changes the caller's bitmap in place and needs it to be
			// mutable.
			canvas.drawBitmap(originalBitmap, 0F, 0F, null)

			val paint = Paint()
			paint.style = Paint.Style.STROKE
			paint.strokeWidth = strokeWidth
			paint.isAntiAlias = true
			// borderColor is a color resource id resolved here, not a color value.
			paint.color = ContextCompat.getColor(context, colorRes)

			// The stroke is centred on this rect, so a 6px stroke inset 2px spills 1px past the
			// bitmap edge.
			val inset = strokeWidth / 3
			val rect = RectF(inset, inset, originalBitmap.width - inset, originalBitmap.height - inset)
			canvas.drawRoundRect(rect, radius, radius, paint)
		}

		val roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, originalBitmap)
		roundedBitmapDrawable.cornerRadius = radius
		roundedBitmapDrawable.setAntiAlias(true)

		return roundedBitmapDrawable
	}
}
