package tileview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import ru.elranor.android.sdk.navigator.models.data.Tile
import ru.yandex.mobile.gasstations.R
import tilebinding.TileBinder

/**
 * A menu tile: a rounded card that keeps the tile it shows. Subclasses draw the tile's content;
 * this one only keeps it and names it for accessibility.
 */
open class DefaultTileView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), TileBinder {

    var data: Tile? = null

    /** The corner radius of the tile's card and of its background image, in px. */
    val backgroundRadius: Int = resources.getDimensionPixelSize(R.dimen.tanker_contanier_radius_new)

    init {
        setBackgroundResource(R.drawable.tanker_bg_tile)
    }

    /** The card's own background, put back when a tile has neither an image nor a colour. */
    val defaultBackground: Drawable? = background

    override fun bind(data: Tile) {
        this.data = data
        contentDescription = data.title
    }

    /** A colour given as "#RRGGBB" or "#AARRGGBB"; a malformed one leaves the background as it is. */
    fun setBackgroundColor(color: String) {
        runCatching { Color.parseColor(color) }.getOrNull()?.let(::setBackgroundColor)
    }
}
