/*
 * Wraps a URL string into an ImageModel.Url at ImageScale.W1.
 */
package com.yandex.bank.feature.main.internal.data.network

import imagemodel.ImageModel
import imagescale.ImageScale

internal fun toW1ImageModel(url: String) = ImageModel.Url(
    url = url,
    scale = ImageScale.W1,
)
