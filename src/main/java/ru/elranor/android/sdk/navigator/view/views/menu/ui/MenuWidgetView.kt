/*
 * Binds a Tile to a menu tile view: it inflates the tile layout once, then each bind call resets
 * and fills the title, subtitle, advert label, background, text colours and three image slots from
 * the tile's fields. Remote images are loaded with Glide, and the corner images go through
 * ScaledBitmapTarget for scaling and optional tint. Child views are looked up through
 * findCachedView, which keeps them in viewCache, so each id is searched in the hierarchy at most
 * once after a successful lookup.
 */
package ru.elranor.android.sdk.navigator.view.views.menu.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import clicks.onClick
import com.bumptech.glide.Glide
import icon.IconTransformation
import ru.elranor.android.sdk.navigator.models.data.Tile
import ru.elranor.ui.uimode.TankerImageView
import ru.elranor.ui.uimode.TankerTextView
import ru.elranor.utils.extensions.showIf
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.R.id as ViewIds
import tileview.DefaultTileView as DefaultUiCameraModeViewImpl
import tint.applyTintColor
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

class MenuWidgetView(context: Context) : DefaultUiCameraModeViewImpl(context, null) {

    var viewCache: MutableMap<Int, View> = mutableMapOf()

    init {
        inflate(context, R.layout.tanker_view_tile, this)
    }

    /**
     * Property initializers and init blocks run in declaration order, so the layout is already
     * inflated here; the value is the layout's own top padding, kept so tiles that are not H50 can
     * get it back.
     */
    private val titlePaddingTop =
        findCachedView<TankerTextView>(ViewIds.tankerTitleTv).paddingTop

    override fun bind(data: Tile) {
        this.data = data

        val height = data.size.height
        // H50 tiles drop the top padding and centre the title block (next statement), while other
        // heights restore the inflated padding and use no gravity.
        val titlePaddingTop = if (height == Tile.Height.H50) ZERO_OFFSET else titlePaddingTop
        findCachedView<TankerTextView>(ViewIds.tankerTitleTv).setPadding(0, titlePaddingTop, 0, 0)

        (findCachedView<LinearLayout>(ViewIds.titleContainer).layoutParams
                as FrameLayout.LayoutParams).gravity =
            if (height == Tile.Height.H50) Gravity.CENTER else Gravity.NO_GRAVITY

        findCachedView<TankerTextView>(ViewIds.tankerTitleTv).also {
            it.text = data.title
            it.showIf(!data.title.isNullOrBlank())
        }

        findCachedView<TankerTextView>(ViewIds.tankerSubtitleTv).also {
            it.text = data.subtitle
            it.showIf(!data.subtitle.isNullOrBlank())
        }

        // The advert label shows only when both the button text and the legal text are non-empty;
        // blank but non-empty strings still count as present.
        findCachedView<TankerTextView>(ViewIds.tankerAdvertTv).also {
            it.text = data.advButtonText
            it.showIf(
                !data.advButtonText.isNullOrEmpty() && !data.legalAdvText.isNullOrEmpty()
            )
        }

        // All four image slots are cleared before any load starts, so a view that is bound again
        // does not keep the previous tile's pictures when the new tile lacks a URL.
        findCachedView<TankerImageView>(ViewIds.backgroundIv).setImageResource(android.R.color.transparent)
        findCachedView<TankerImageView>(ViewIds.iconIv).setImageResource(android.R.color.transparent)
        findCachedView<TankerImageView>(ViewIds.bottomRightIv).setImageResource(android.R.color.transparent)
        findCachedView<TankerImageView>(ViewIds.bottomLeftIv).setImageResource(android.R.color.transparent)

        if (data.backgroundUrl.isNullOrBlank().not()) {
            findCachedView<TankerImageView>(ViewIds.backgroundIv).also {
                it.layout(ZERO_OFFSET, ZERO_OFFSET, ZERO_OFFSET, ZERO_OFFSET)
                Glide.with(it)
                    .asBitmap()
                    .transform(CenterCrop(), RoundedCorners(backgroundRadius))
                    .load(data.backgroundUrl)
                    .into(it)
            }
            this.background = null
        } else {
            // Without a background URL, a non-blank colour string goes to setBackgroundColor;
            // otherwise the base background is restored, assigned only when it differs from the
            // current one.
            data.backgroundColor
                ?.takeIf { it.isNotBlank() }
                ?.let { setBackgroundColor(it) }
                ?: run {
                    if (this.background != defaultBackground) {
                        this.background = defaultBackground
                    }
                }
        }

        // An unparseable string makes Color.parseColor throw, and runCatching turns that into
        // null, so "#FF0000" colours both texts red while "notacolor" falls back to the primary
        // and secondary text colours.
        data.titleColor
            ?.takeIf { it.isNotBlank() }
            ?.runCatching { Color.parseColor(this) }
            ?.getOrNull()
            ?.also {
                findCachedView<TankerTextView>(ViewIds.tankerTitleTv).setTextColor(it)
                findCachedView<TankerTextView>(ViewIds.tankerSubtitleTv).setTextColor(it)
            }
            ?: run {
                findCachedView<TankerTextView>(ViewIds.tankerTitleTv).setTextColorRes(R.color.tanker_text_primary)
                findCachedView<TankerTextView>(ViewIds.tankerSubtitleTv).setTextColorRes(R.color.tanker_text_secondary)
            }

        data.iconUrl
            ?.takeIf { it.isNotBlank() }?.also { iconUrl ->
                findCachedView<TankerImageView>(ViewIds.iconIv).also {
                    Glide.with(it)
                        .asBitmap()
                        .transform(IconTransformation())
                        .load(iconUrl)
                        .into(it)
                }
            }
            ?: run {
                findCachedView<TankerImageView>(ViewIds.iconIv).setImageResource(android.R.color.transparent)
            }

        data.bottomRightUrl
            ?.takeIf { it.isNotBlank() }
            ?.also { url ->
                findCachedView<TankerImageView>(ViewIds.bottomRightIv).loadImage(
                    url,
                    data.bottomRightTintColor == true
                )
            }
            ?: run {
                findCachedView<TankerImageView>(ViewIds.bottomRightIv).setImageResource(android.R.color.transparent)
            }

        data.bottomLeftUrl
            ?.takeIf { it.isNotBlank() }
            ?.also { url ->
                findCachedView<TankerImageView>(ViewIds.bottomLeftIv).loadImage(url, data.bottomLeftTintColor == true)
            }
            ?: run {
                findCachedView<TankerImageView>(ViewIds.bottomLeftIv).setImageResource(android.R.color.transparent)
            }

        if(data.iconTintColor == true) findCachedView<TankerImageView>(ViewIds.iconIv).applyTintColor()
    }

    /**
     * Loads into ScaledBitmapTarget instead of the view itself, so the bitmap is resized and
     * optionally tinted before it is shown.
     */
    fun ImageView.loadImage(url: String, tintColor: Boolean) {
        Glide.with(this)
            .asBitmap()
            .load(url)
            .into(ScaledBitmapTarget(this, tintColor))
    }

    /**
     * The cast is unchecked: asking for the wrong type for an id fails only where the caller uses
     * the result.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T {
        val v = viewCache[id]
        return (v ?: findViewById(id))?.also { viewCache[id] = it } as T
    }

    /**
     * The data field is read when the click happens, so the callback gets the tile from the latest
     * bind; a null callback or unbound view makes the click do nothing.
     */
    fun setOnAdvertClick(onAdvertClick: ((Tile) -> Unit)?) {
        findCachedView<TankerTextView>(ViewIds.tankerAdvertTv).onClick {
            data?.also { onAdvertClick?.invoke(it) }
        }
    }

    companion object {
        private const val ZERO_OFFSET = 0
    }
}
