/*
 * Wraps Glide loads into image views. The short form passes an empty callback, so both forms go
 * through the same listener.
 */
package images

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Loads images from the network into views. */
object ImageLoader {
    fun load(view: ImageView, url: String) = load(view, url) { }

    /** [onDone] runs once the image is shown or its load failed. */
    fun load(view: ImageView, url: String, onDone: () -> Unit) {
        // Glide.with(view) uses the view's context for the load, and into(view) replaces any
        // earlier load aimed at that view.
        Glide.with(view).load(url).listener(object : RequestListener<Drawable> {
            // Returning false lets Glide still put the error drawable or the image on the view, so
            // the callback only observes the result.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean) =
                false.also { onDone() }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean) =
                false.also { onDone() }
        }).into(view)
    }
}
