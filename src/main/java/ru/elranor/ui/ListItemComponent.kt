/*
 * A list-row widget that inflates a fixed layout into itself and then applies styled XML
 * attributes to its text views, its left, right and arrow images, and its background. Text setters
 * store the value in a field and update the matching child, hiding the title-style views when the
 * value is null or empty. Every child is reached through findCachedView, which keeps each view it
 * finds in a map by id, so the inflate in init must run before any lookup. Getters return the
 * stored fields, not what the children currently show.
 */
package ru.elranor.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import images.ImageLoader
import metrics.Dimens
import resources.ColorResolver
import ru.elranor.ui.uimode.TankerFrameLayout
import ru.elranor.ui.uimode.TankerImageView
import ru.elranor.ui.uimode.TankerTextView
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.setVisible
import ru.elranor.utils.extensions.show
import ru.yandex.mobile.gasstations.R
import styleable.Styleables

open class ListItemComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Maps a view id to the child found for it. A lookup that finds nothing is not stored, so it
     * is retried on the next call.
     */
    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * These hold what was last passed to the setters, which can differ from the text left in a
     * hidden child view.
     */
    private var aboveSubtitle: String? = null
    private var subtitle: String? = null
    private var title: String? = null

    private var image: Drawable? = null
    private var icon: Drawable? = null
    private var additionalText: String? = null

    private var showArrow: Boolean = true

    /**
     * The layout is inflated first so that every lookup below finds its child, and the typed array
     * is recycled in finally even if a lookup throws.
     */
    init {
        View.inflate(context, R.layout.tanker_view_list_item_component, this)
        context.theme.obtainStyledAttributes(attrs, Styleables.listItemComponent, 0, 0).apply {
            try {
                // Attributes are read by their index into Styleables.listItemComponent. A string
                // attribute that is not set reads as null, which hides the related text view.
                setTitle(getString(86))
                setSubtitle(getString(85))
                setAboveSubtitle(getString(84))
                setAdditionalText(getString(0))
                // The arrow is shown unless the attribute turns it off.
                setShowArrow(getBoolean(89, true))

                // text appearances
                val titleTextAppearance =
                    getResourceId(98, 0)
                // Resource ids are positive, so the default of 0 means the attribute is not set.
                if (titleTextAppearance > 0) {
                    findCachedView<TankerTextView>(R.id.titleTv)!!
                            .setTextAppearance(titleTextAppearance)
                }

                val iconRes =
                    getResourceId(83, 0)
                // An icon given here goes through setIcon, which puts it into the arrow image.
                if (iconRes > 0) {
                    setIcon(ColorResolver.resolveDrawable(context, iconRes))
                }

                val additionalTextAppearance =
                    getResourceId(3, 0)
                if (additionalTextAppearance > 0) {
                    findCachedView<TankerTextView>(R.id.additionalTv)!!
                        .setTextAppearance(additionalTextAppearance)
                }

                val additionalTextSize =
                    getDimension(2, 0f)
                // getDimension has already converted the XML value to pixels, so the size is
                // applied as pixels to avoid scaling it twice.
                if (additionalTextSize > 0) {
                    findCachedView<TankerTextView>(R.id.additionalTv)!!
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, additionalTextSize)
                }

                // drawables
                val startDrawable =
                    getResourceId(
                        95,
                        0
                    )
                if (startDrawable > 0) {
                    val drawable = ColorResolver.resolveDrawable(context, startDrawable)
                    // The default is 18 times Dimens.density, so a density of 3.0 gives 54 px. The
                    // value is used as both width and height, and the same attribute sizes the end
                    // drawable.
                    val drawablePadding =
                        getDimension(
                            96,
                            18 * Dimens.density
                        )
                            .toInt()
                    // setCompoundDrawables needs bounds set beforehand, unlike the
                    // WithIntrinsicBounds variant.
                    drawable.setBounds(0, 0, drawablePadding, drawablePadding)
                    findCachedView<TankerTextView>(R.id.titleTv)!!.setCompoundDrawables(drawable, null, null, null)
                }
                val endDrawable =
                    getResourceId(93, 0)
                if (endDrawable > 0) {
                    val drawable = ColorResolver.resolveDrawable(context, endDrawable)
                    val drawablePadding =
                        getDimension(
                            96,
                            18 * Dimens.density
                        )
                            .toInt()
                    drawable.setBounds(0, 0, drawablePadding, drawablePadding)
                    // setCompoundDrawables replaces all four slots, so the start drawable set above
                    // is passed on.
                    findCachedView<TankerTextView>(R.id.titleTv)!!.run {
                        setCompoundDrawables(compoundDrawables[0], null, drawable, null)
                    }
                }

                // text size
                val titleTextSize =
                    getDimension(99, 0f)
                if (titleTextSize > 0) {
                    findCachedView<TankerTextView>(R.id.titleTv)!!
                            .setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
                }
                val subtitleTextSize =
                    getDimension(90, 0f)
                if (subtitleTextSize > 0) {
                    findCachedView<TankerTextView>(R.id.subtitleTv)!!
                            .setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTextSize)
                }

                val titleDrawablePadding =
                    getDimension(94, 0f)
                // The padding is truncated to whole pixels, so 7.8 px becomes 7.
                if (titleDrawablePadding > 0) {
                    findCachedView<TankerTextView>(R.id.titleTv)!!
                            .compoundDrawablePadding = titleDrawablePadding.toInt()
                }

                // tint
                val startColor =
                    getResourceId(97, 0)
                // This runs after both compound drawables are set, so the tint reaches the start
                // and end ones alike; empty slots are skipped.
                if (startColor > 0) {
                    val color = ColorResolver.resolveColor(context, startColor)
                    findCachedView<TankerTextView>(R.id.titleTv)!!.run {
                        compoundDrawables.forEach {
                            it?.setTint(
                                color
                            )
                        }
                    }
                }

                // text colors
                val additionalTextColor =
                    getResourceId(1, 0)
                if (additionalTextColor > 0) {
                    val color = ColorResolver.resolveColor(context, additionalTextColor)
                    (findCachedView<TankerTextView>(R.id.additionalTv)!!.setTextColor(color))
                }
                val subtitleTextColor =
                    getResourceId(91, 0)
                // These colors come as resource ids resolved through ColorResolver, while the
                // arrow and left-icon colors below are read as color values.
                subtitleTextColor.takeIf { it > 0 }?.let { textColor ->
                    findCachedView<TankerTextView>(R.id.subtitleTv)!!.setTextColor(
                        ColorResolver.resolveColor(
                            context,
                            textColor
                        )
                    )
                }

                val titleTextColor =
                    getResourceId(100, 0)
                titleTextColor.takeIf { it > 0 }?.let { textColor ->
                    findCachedView<TankerTextView>(R.id.titleTv)!!.setTextColor(
                        ColorResolver.resolveColor(
                            context,
                            textColor
                        )
                    )
                }

                // arrow
                val arrowColor = getColor(4, 0)
                // A color of 0 counts as not set, so fully transparent black can't be applied as a
                // filter from XML.
                arrowColor.takeIf { it != 0 }?.let { color ->
                    findCachedView<TankerImageView>(R.id.arrowIv)!!.setColorFilter(color)
                }

                // left icon
                val leftIconColor = getColor(88, 0)
                leftIconColor.takeIf { it != 0 }?.let { color ->
                    findCachedView<TankerImageView>(R.id.leftIv)!!.setColorFilter(color)
                }

                // background
                val background = getDrawable(92)
                // The background is replaced only when the attribute is present; otherwise the
                // existing background stays.
                background?.let {
                    setBackground(
                        it
                    )
                }

                // left icon
                val leftDrawableRes =
                    getResourceId(87, 0)
                // setLeftIcon also shows the left image. The color filter set above stays on the
                // view, so it applies to this drawable too.
                if (leftDrawableRes > 0) {
                    setLeftIcon(leftDrawableRes)
                }

            } finally {
                recycle()
            }
        }
        showArrow = true
    }

    fun getTitle(): String? = title
    /**
     * Null or empty text hides the title view but is still stored. The hidden view keeps its
     * previous text.
     */
    fun setTitle(value: String?) {
        title = value
        if (!value.isNullOrEmpty()) {
            findCachedView<TankerTextView>(R.id.titleTv)!!.text =
                value
        findCachedView<TankerTextView>(R.id.titleTv)!!.show()
        } else {
            findCachedView<TankerTextView>(R.id.titleTv)!!.hide()
        }
    }

    /**
     * Only the view changes here; nothing is stored for a getter.
     */
    fun setTitleColor(@ColorInt colorInt: Int) {
        findCachedView<TankerTextView>(R.id.titleTv)!!.setTextColor(colorInt)
    }

    /**
     * The size is taken as raw pixels, not scaled pixels.
     */
    fun setTitleTextSize(textSize: Float) {
        findCachedView<TankerTextView>(R.id.titleTv)!!.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, textSize
        )
    }

    fun getSubtitle(): String? = subtitle
    /**
     * Follows the same rules as setTitle, for the subtitle view.
     */
    fun setSubtitle(value: String?) {
        subtitle = value
        if (!value.isNullOrEmpty()) {
            findCachedView<TankerTextView>(R.id.subtitleTv)!!.text =
                value
        findCachedView<TankerTextView>(R.id.subtitleTv)!!.show()
        } else {
            findCachedView<TankerTextView>(R.id.subtitleTv)!!.hide()
        }
    }

    fun getAboveSubtitle(): String? = aboveSubtitle
    /**
     * Follows the same rules as setTitle, for the view above the subtitle.
     */
    fun setAboveSubtitle(value: String?) {
        aboveSubtitle = value
        if (!value.isNullOrEmpty()) {
            findCachedView<TankerTextView>(R.id.aboveSubtitleTv)!!.text =
                value
        findCachedView<TankerTextView>(R.id.aboveSubtitleTv)!!.show()
        } else {
            findCachedView<TankerTextView>(R.id.aboveSubtitleTv)!!.hide()
        }
    }

    fun getImage(): Drawable? = image
    /**
     * Null clears the right image, and its visibility is not changed.
     */
    fun setImage(value: Drawable?) {
        image = value
        findCachedView<TankerImageView>(R.id.rightIv)!!.setImageDrawable(value)
    }

    fun setArrowColor(@ColorInt color: Int) {
        findCachedView<TankerImageView>(R.id.arrowIv)!!.setColorFilter(color)
    }

    fun getIcon(): Drawable? = icon
    /**
     * The icon replaces the arrow drawable in the arrow view, so setShowArrow and setArrowColor
     * also govern it.
     */
    fun setIcon(value: Drawable?) {
        icon = value
        findCachedView<TankerImageView>(R.id.arrowIv)!!.setImageDrawable(value)
    }

    /**
     * drawableRes is resolved through ColorResolver, and the left image is shown even if it was
     * hidden before.
     */
    fun setLeftIcon(drawableRes: Int) {
        findCachedView<TankerImageView>(R.id.leftIv)!!.run {
            setImageDrawable(ColorResolver.resolveDrawable(context, drawableRes))
            show()
        }
    }

    /**
     * The view is shown right after ImageLoader.load returns, whatever that load does.
     */
    fun setLeftImageUrl(url: String) {
        findCachedView<TankerImageView>(R.id.leftIv)!!.run {
            ImageLoader.load(this, url)
            show()
        }
    }

    fun getShowArrow(): Boolean = showArrow
    /**
     * Stores the flag and applies it to the arrow view, which also holds any icon set with
     * setIcon.
     */
    fun setShowArrow(value: Boolean) {
        showArrow = value
        findCachedView<TankerImageView>(R.id.arrowIv)!!.setVisible(value)
    }

    /**
     * Callers add their own views to this container; the !! throws if the layout has no such
     * child.
     */
    fun getAdditionalContentViewGroup(): ViewGroup = findCachedView<TankerFrameLayout>(R.id.additionalContent)!!

    /**
     * Unlike the title-style setters, the text is always written, even when null. Visibility
     * checks for blank rather than empty, so text made only of whitespace is hidden too.
     */
    fun setAdditionalText(value: String?) {
        additionalText = value
        findCachedView<TankerTextView>(R.id.additionalTv)!!.text =
            value
    findCachedView<TankerTextView>(R.id.additionalTv)!!.setVisible(!value.isNullOrBlank())
    }

    fun getAdditionalText(): String? = additionalText
    /**
     * The size is taken as pixels, like setTitleTextSize.
     */
    fun setAdditionalTextSize(textSize: Float) {
        findCachedView<TankerTextView>(R.id.additionalTv)!!.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, textSize
        )
    }

    fun setAdditionalTextColor(@ColorInt colorInt: Int) {
        findCachedView<TankerTextView>(R.id.additionalTv)!!.setTextColor(colorInt)
    }

    /**
     * Callers can change these children directly, but getImage won't reflect such changes.
     */
    fun getRightImageView(): ImageView = findCachedView<TankerImageView>(R.id.rightIv)!!
    fun getLeftImageView(): ImageView = findCachedView<TankerImageView>(R.id.leftIv)!!

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? {
        return viewCache[id] as? T ?: run {
            findViewById<View>(id)?.also { viewCache[id] = it }
        } as? T
    }
}
