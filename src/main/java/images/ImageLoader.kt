package images

import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads images from the network into views. */
object ImageLoader {
    fun load(view: ImageView, url: String) {
        Glide.with(view).load(url).into(view)
    }
}
