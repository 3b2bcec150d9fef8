package loading

import androidx.annotation.DimenRes
import scaling.ImageScale

/** How a loaded picture is fitted to its place: scaled by [imageScale], corners rounded to [cornerRadius]. */
data class ImageResize(val imageScale: ImageScale, @DimenRes val cornerRadius: Int? = null)
