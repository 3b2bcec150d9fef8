package images

import androidx.annotation.DrawableRes
import imagestyle.ImageStyle
import scaling.ImageScale
import com.yandex.bank.core.common.utils.theme.ThemedImagePair
import com.yandex.bank.core.utils.ImageLoadOptions

/**
 * An image a screen shows.
 */
sealed interface ImageModel {
    data class Resource(@DrawableRes val resId: Int) : ImageModel

    /** An image at [url], loaded when shown. */
    data class Url(
        val url: String,
        val style: ImageStyle = ImageStyle.Default,
        val loadOptions: ImageLoadOptions = ImageLoadOptions.Standard,
        /** How the image fills its view; null keeps the view's own scale type. */
        val imageScale: ImageScale? = null,
        /** What shows until the image has loaded; null shows nothing. */
        val placeholder: imagemodel.ImagePlaceholder? = null
    ) : ImageModel

    /** One image for each theme. */
    data class Themed(val pair: ThemedImagePair) : ImageModel

    /** A picture's load into a view; [dispose] stops it and clears the view. */
    fun interface Request {
        fun dispose()
    }
}
