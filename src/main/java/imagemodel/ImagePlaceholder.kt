package imagemodel

import androidx.annotation.DrawableRes

/** What an image shows until it has loaded. */
sealed interface ImagePlaceholder {
    data class Resource(@DrawableRes val resId: Int) : ImagePlaceholder
}
