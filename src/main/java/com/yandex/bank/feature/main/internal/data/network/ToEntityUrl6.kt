/*
 * Wraps a URL string into an ImageModel.Url at ImageScale.W6.
 */
package com.yandex.bank.feature.main.internal.data.network

import imagemodel.ImageModel
import imagescale.ImageScale

internal fun toW6ImageModel(url: String) = ImageModel.Url(
    url = url,
    scale = ImageScale.W6,
)
