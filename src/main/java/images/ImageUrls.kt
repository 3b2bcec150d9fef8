package images

import android.widget.ImageView

fun loadImageUrl(view: ImageView, url: String) = ImageLoader.load(view, url)

fun setImageUrl(view: ImageView, url: String) = ImageLoader.load(view, url)

/** Loads [url] into the view; a missing url leaves it as it is. */
fun ImageView.loadAsync(url: String?) {
    url?.let { ImageLoader.load(this, it) }
}
