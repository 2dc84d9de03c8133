/*
 * Supplies composable pieces for the price breakdown: tinted icons, a padded text renderer, and
 * two messages built from string resources. Each message reads its resource, pulls out the
 * bold-tagged part with extractBold, and shows the text with its tags stripped through
 * TextWithInlineIcons. Each call also passes a style for the highlighted part, an icon keyed by
 * ICON_TAG, and a renderer lambda. The booked-request message pairs the clock icon with
 * priceAnnotatedText. The instant-booking message pairs the info icon with
 * instantBookingAnnotatedText and colours its highlight.
 */
package composables

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvino.smartboxbeneficiary.R.drawable as DrawableResources
import com.norvino.smartboxbeneficiary.R.string as StringResources
import textfield.TextWithInlineIcons
import calendar.TextContent
import theme.AppColors
import theme.AppTypography
import com.norvino.beneficiary.core.utils.extractBold
import com.norvino.beneficiary.core.utils.stripBoldTags

internal object PriceBreakdownComposables {

    /**
     * Shared key for the inline icon in both messages' inlineContent maps.
     */
    private const val ICON_TAG = "{icon}"

    val arrowDownIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(DrawableResources.ic_arrow_down_pressed),
            contentDescription = null,
            tint = AppColors.arrowDown
        )
    }

    /**
     * Sized at 16 dp, the same number as the 16 sp slot that bookedRequestText reserves for it.
     */
    val clockIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(DrawableResources.ic_clock_yellow),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = AppColors.clock
        )
    }

    /**
     * Renderer handed to TextWithInlineIcons; it draws the annotated string with 12 dp padding and
     * resolves inline content ids through the supplied map.
     */
    val priceAnnotatedText: @Composable (
        AnnotatedString,
        Map<String, InlineTextContent>
    ) -> Unit =
        { annotatedString, inlineContent ->
            Text(
                text = annotatedString,
                modifier = Modifier.padding(12.dp),
                style = AppTypography.body(),
                inlineContent = inlineContent
            )
        }

    /**
     * extractBold reads the raw resource text, while the displayed text has its bold tags
     * stripped; the extracted substring becomes the annotations key for the bold body style.
     */
    val bookedRequestText: @Composable () -> Unit = {

        val rawText = stringResource(StringResources.price_breakdown_booked_request)
        val highlightedText = rawText.extractBold()
        TextWithInlineIcons(
            text = rawText.stripBoldTags(),
            annotations = mapOf(highlightedText to AppTypography.bodyBold()),
            inlineContent = mapOf(
                ICON_TAG to TextContent(
                    16.sp,
                    TextAlign.Center,
                    clockIcon
                )
            ),
            priceAnnotatedText
        )

    }

    /**
     * Sized at 18 dp, the same number as the 18 sp slot in instantBookingText.
     */
    val infoIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(DrawableResources.ic_instant_book_info),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = AppColors.info
        )
    }

    /**
     * Renders exactly like priceAnnotatedText, but is kept as a separate value for the
     * instant-booking message.
     */
    val instantBookingAnnotatedText: @Composable (
        AnnotatedString,
        Map<String, InlineTextContent>
    ) -> Unit =
        { annotatedString, inlineContent ->
            Text(
                text = annotatedString,
                modifier = Modifier.padding(12.dp),
                style = AppTypography.body(),
                inlineContent = inlineContent
            )
        }

    /**
     * Unlike bookedRequestText, the highlight copies the bold body style with AppColors.info, so
     * the emphasised words share the info icon's tint.
     */
    val instantBookingText: @Composable () -> Unit = {
        val rawText = stringResource(StringResources.price_breakdown_instant_booking)
        val highlightedText = rawText.extractBold()

        TextWithInlineIcons(
            text = rawText.stripBoldTags(),
            annotations = mapOf(highlightedText to AppTypography.bodyBold().copy(color = AppColors.info)),
            inlineContent = mapOf(
                ICON_TAG to TextContent(
                    18.sp,
                    TextAlign.Center,
                    infoIcon
                )
            ),
            instantBookingAnnotatedText
        )
    }

}
