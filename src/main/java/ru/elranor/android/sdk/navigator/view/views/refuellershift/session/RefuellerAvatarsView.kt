/*
 * Shows a row of overlapping round avatar images, one per URL, followed by a one-line text label.
 * set() rebuilds all children, adding the ImageViews first and the TextView last, and both
 * onMeasure and onLayout depend on that order and on the TextView being present. onMeasure narrows
 * the label to the space left beside the avatars, and onLayout then positions every child by hand
 * after the default FrameLayout pass.
 */
package ru.elranor.android.sdk.navigator.view.views.refuellershift.session

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import androidx.core.content.res.ResourcesCompat
import resources.ColorResolver
import metrics.Dimens
import ru.elranor.utils.extensions.children
import ru.elranor.utils.extensions.getString
import ru.yandex.mobile.gasstations.R

internal class RefuellerAvatarsView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * The step is smaller than the avatar size, so each avatar overlaps the previous one by 9dp.
     */
    private val avatarSize = (25f * Dimens.dp).toInt()
    private val avatarStep = (16f * Dimens.dp).toInt()

    init {
        background = ColorResolver.getDrawable(context, R.drawable.tanker_background_panel_round)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The avatars start 8dp in from the left, and that same 8dp is their top edge.
        var offset = (8f * Dimens.dp).toInt()
        val clipTop = offset

        children().filter { it is ImageView }.forEach {
            it.layout(offset, clipTop, offset + it.measuredWidth, clipTop + it.measuredHeight)
            offset += avatarStep
        }

        // Each avatar has added one step, so this is the right edge of an avatar placed one step
        // past the last real one.
        var textOffset = offset + avatarSize
        children().find { it is TextView }?.let {
            // Centres the label between textOffset and one step before the right edge, e.g. 3
            // avatars give textOffset 81dp, and in a 200dp view the label centre is (200 - 16 +
            // 81) / 2 = 132.5dp.
            textOffset = (measuredWidth - avatarStep + textOffset) / 2 - it.measuredWidth / 2
            val textTop = (measuredHeight - it.measuredHeight) / 2
            it.layout(textOffset, textTop, textOffset + it.measuredWidth, textTop + it.measuredHeight)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Narrows the label to the width left beside the overlapping avatars
        children().find { it is TextView }?.let {
            // The child count minus the label is the avatar count, so this subtracts the avatar
            // size plus one step per avatar, e.g. 3 avatars leave W - 25dp - 48dp.
            val extraSpace = measuredWidth - avatarSize - (children().count() - 2) * avatarStep - avatarStep
            if (it.measuredWidth > extraSpace) {
                measureChild(
                    it,
                    MeasureSpec.makeMeasureSpec(extraSpace, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(it.measuredHeight, MeasureSpec.EXACTLY)
                )
            }
        }
    }

    fun set(imageUrls: List<String>) {
        // Clears the previous avatars and label so repeated calls do not stack children.
        removeAllViews()

        imageUrls.forEach { url ->
            ImageView(context).apply {
                background = ColorResolver.getDrawable(context, R.drawable.tanker_bg_refueller_avatar)
                layoutParams = LayoutParams(avatarSize, avatarSize)
                val padding = (2f * Dimens.dp).toInt()
                setPadding(padding, padding, padding, padding)
                // Glide is tied to this view, crops each image to a circle, and shows the
                // placeholder until the image loads.
                Glide.with(this@RefuellerAvatarsView)
                    .load(url)
                    .circleCrop()
                    .placeholder(R.drawable.tanker_avatar_placeholder)
                    .into(this)
            }.let(::addView)
        }

        TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            typeface = ResourcesCompat.getFont(context, R.font.ys_text_regular)
            ellipsize = TextUtils.TruncateAt.END
            text = getString(R.string.tanker_on_shift)
            setLines(1)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 11f * Dimens.dp)
            setTextColor(ContextCompat.getColor(context, R.color.tanker_textColorAlpha60))
        }.let(::addView)

        // Marks this view as needing layout so the next pass measures and positions the new
        // children.
        forceLayout()
    }

}
