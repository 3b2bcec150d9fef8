package previews

import android.widget.ImageView
import com.yandex.images.CachedBitmap
import com.yandex.images.ImageDownloadCallback
import com.yandex.images.ImageError
import ru.yandex.mobile.gasstations.R

/** Shows a quoted image's preview; one that cannot be loaded shows as a blank file. [source] and [style] are kept for the view. */
class PreviewImageCallback(private val view: ImageView, val source: Int?, val style: Any?) : ImageDownloadCallback() {
    override fun onImageLoaded(cachedBitmap: CachedBitmap) = view.setImageBitmap(cachedBitmap.bitmap)

    override fun onFail(error: ImageError) = view.setImageResource(R.drawable.msg_ic_file_blank)
}
