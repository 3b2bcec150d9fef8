package images

import android.widget.ImageView

/** Shows the picture at [url] in [view]; without a url the view is cleared. */
fun load(view: ImageView, url: String?) {
    if (url.isNullOrBlank()) view.setImageDrawable(null) else ImageLoader.load(view, url)
}
