package com.yandex.bank.core.utils

import android.widget.ImageView
import com.yandex.bank.core.design.theme.ThemeUtils
import images.ImageLoader
import images.ImageModel
import scaling.ImageScale

/**
 * Shows [imageModel] in [imageView].
 */
fun loadImage(imageModel: ImageModel, imageView: ImageView) = loadImage(imageModel, imageView) { }

/** Shows [imageModel] in [imageView]; [onDone] runs once it is shown or failed. */
fun loadImage(imageModel: ImageModel, imageView: ImageView, onDone: () -> Unit) {
    when (imageModel) {
        is ImageModel.Resource -> imageView.setImageResource(imageModel.resId).also { onDone() }
        is ImageModel.Url -> {
            if (imageModel.imageScale == ImageScale.Crop) imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageLoader.load(imageView, imageModel.url, onDone)
        }
        is ImageModel.Themed -> loadImage(
            if (ThemeUtils.isDarkTheme(imageView.context)) imageModel.pair.dark else imageModel.pair.light,
            imageView,
            onDone
        )
    }
}

/** Shows this image in [imageView]; [onLoading] hears true while it loads, false once it is shown or failed. */
fun ImageModel.bindImageModel(imageView: ImageView, onLoading: (Boolean) -> Unit = {}) {
    onLoading(true)
    loadImage(this, imageView) { onLoading(false) }
}

/** Shows this image in [imageView]; the answer stops the load. */
fun ImageModel.loadInto(imageView: ImageView): ImageModel.Request {
    loadImage(this, imageView)
    return ImageModel.Request { com.bumptech.glide.Glide.with(imageView).clear(imageView) }
}

/** Shows [imageModel] in [imageView]; null leaves the view empty. */
fun loadImageInto(imageModel: ImageModel?, imageView: ImageView) {
    if (imageModel != null) loadImage(imageModel, imageView) else imageView.setImageDrawable(null)
}

/** Shows this image in [imageView] (none clears it); the answer stops the load. */
fun ImageModel?.bindTo(imageView: ImageView): ImageModel.Request =
    this?.loadInto(imageView) ?: ImageModel.Request { }.also { imageView.setImageDrawable(null) }

/** Shows [imageModel] in [imageView], or clears it when there is none. */
fun bindImage(imageModel: ImageModel?, imageView: ImageView) {
    if (imageModel == null) imageView.setImageDrawable(null) else loadImage(imageModel, imageView)
}

/** [loadImage], under the name the circle buttons show their picture by. */
fun setImage(imageModel: ImageModel, imageView: ImageView) = loadImage(imageModel, imageView)

/** [loadImageInto], under the name the transfer result binds its picture by. */
fun bindImageModel(imageModel: ImageModel?, imageView: ImageView) = loadImageInto(imageModel, imageView)
