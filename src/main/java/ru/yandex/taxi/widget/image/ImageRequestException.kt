/*
 * Runtime exception for failed image loads; the request constructor puts the request's URL, or
 * "null", in the message.
 */
package ru.yandex.taxi.widget.image

import androidx.annotation.Keep

/**
 * Exception on image loading
 */
@Keep
class ImageRequestException : RuntimeException {

    constructor(request: ImageRequest<*>, cause: Exception? = null) :
        this("Failed to load image with url: ${request.url}", cause)

    constructor(message: String, cause: Exception? = null) : super(message, cause)

}
