package imagesource

import android.content.Context
import images.ImageModel

/** An image made for the size it is shown at; null shows none. */
fun interface ImageSource {
    fun create(width: Int, height: Int, context: Context): ImageModel?

    fun resize(width: Int, height: Int, context: Context): ImageModel? = create(width, height, context)
}
