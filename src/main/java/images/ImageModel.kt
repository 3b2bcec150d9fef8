package images

import androidx.annotation.DrawableRes

/**
 * An image a screen shows.
 */
sealed interface ImageModel {
    data class Resource(@DrawableRes val resId: Int) : ImageModel
}
