/*
 * Provides an image source whose lambda returns null for every call.
 */
package emptyimage

import imagesource.ImageSource

object EmptyImage {
    /** No image. */
    val NONE = ImageSource { _, _, _ -> null }
}
