/*
 * Passes each picture Glide loads to a callback, while leaving display and failures to Glide's
 * usual handling.
 */
package listeners

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Hands a loaded picture to [onLoaded]; the image view shows it as usual. */
class RequestListenerImpl(private val onLoaded: (Drawable) -> Unit) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean) = false

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        onLoaded(resource)
        // Returning false lets Glide still set the resource on its target, so the callback only
        // observes the load.
        return false
    }
}
