package tilebinding

import ru.elranor.android.sdk.navigator.models.data.Tile

/** A view that shows a menu tile. */
interface TileBinder {
    fun bind(data: Tile)
}
