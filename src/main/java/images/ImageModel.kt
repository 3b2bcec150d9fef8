package images

import androidx.annotation.DrawableRes
import imagestyle.ImageStyle

/**
 * An image a screen shows.
 */
sealed interface ImageModel {
    data class Resource(@DrawableRes val resId: Int) : ImageModel

    /** An image at [url], loaded when shown. */
    data class Url(val url: String, val style: ImageStyle = ImageStyle.Default) : ImageModel
}
