package com.yandex.bank.core.utils

import android.widget.ImageView
import images.ImageLoader
import images.ImageModel

/**
 * Shows [imageModel] in [imageView].
 */
fun loadImage(imageModel: ImageModel, imageView: ImageView) {
    when (imageModel) {
        is ImageModel.Resource -> imageView.setImageResource(imageModel.resId)
        is ImageModel.Url -> ImageLoader.load(imageView, imageModel.url)
    }
}
