package imageloader

import android.widget.ImageView

/** Loads the host's images by URL (the host's image library). */
fun interface ImageLoader {
    fun load(url: String): ImageRequest

    fun interface ImageRequest {
        fun into(target: ImageView)
    }
}
