package xo

/** How an image at a link is loaded. */
enum class ImageLoadOptions { Standard }
