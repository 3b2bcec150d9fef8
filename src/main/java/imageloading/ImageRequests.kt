package imageloading

import android.widget.ImageView
import com.bumptech.glide.Glide

/** The image loads bound to a view. */
object ImageRequests {
    fun forView(view: ImageView) = ViewRequests(view)

    class ViewRequests(private val view: ImageView) {
        /** Stops the view's load and drops its image. */
        fun clear() = Glide.with(view).clear(view)
    }
}
