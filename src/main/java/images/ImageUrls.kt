package images

import android.widget.ImageView

fun loadImageUrl(view: ImageView, url: String) = ImageLoader.load(view, url)

fun setImageUrl(view: ImageView, url: String) = ImageLoader.load(view, url)
