/*
 * Sets a link-accounts button's text to the style's text followed by an icon scaled to 36 dp high.
 * The icon loads on the controller's dispatcher, and the call suspends until it is ready. When
 * there is no icon, it ends with CancellationException instead of setting text.
 */
package com.yandex.plus.pay.ui.internal.feature.linkaccount

import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.util.Size
import androidx.core.graphics.drawable.toBitmap
import dimensions.dpToPx
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import linkaccount.LinkAccountsButtonState.LinkAccountsButtonStyle
import linkaccount.LinkAccountsButtonViewController
import spans.DrawableSpan
import java.util.concurrent.CancellationException

internal suspend fun LinkAccountsButtonViewController.applyStyleWithIcon(
    style: LinkAccountsButtonStyle,
    themedIconUrl: String?,
) {
    val textBuilder = SpannableStringBuilder()
    textBuilder.append(style.text)

    // A missing icon URL or a failed icon load cancels the styling.
    val iconDrawable = themedIconUrl?.let { iconUrl ->
        withContext(dispatcher) {
            try {
                iconLoader.load(iconUrl).await()
            } catch (timeout: TimeoutCancellationException) {
                null
            } catch (iconLoadException: CancellationException) {
                throw iconLoadException
            } catch (ignore: Throwable) {
                null
            }
        }
    } ?: throw CancellationException()

    val targetHeight = context.dpToPx(36)
    // The width keeps the icon's aspect ratio, using integer division. For example, a 100×50 icon
    // with a 36 dp height of 108 px gets a width of 108 * 100 / 50 = 216 px.
    val size = Size(targetHeight * iconDrawable.intrinsicWidth / iconDrawable.intrinsicHeight, targetHeight)

    val bitmap = iconDrawable.toBitmap(size.width, size.height)
    val drawable = BitmapDrawable(context.resources, bitmap)
    val drawableSpan = DrawableSpan(drawable)

    textBuilder.append(" ")
    // The first space separates the label from the icon. The span is drawn in place of this second
    // space.
    textBuilder.append(" ", drawableSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    val text = SpannedString(textBuilder)
    button.text = text
}
