package spans

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/** Spaces the letters of the text it covers by [letterSpacing] em. */
class LetterSpacingSpan(private val letterSpacing: Float) : MetricAffectingSpan() {

    override fun updateDrawState(paint: TextPaint) {
        paint.letterSpacing = letterSpacing
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.letterSpacing = letterSpacing
    }
}
