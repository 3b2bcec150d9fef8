/*
 * Shows a banner as a clickable vertical container and inserts an image or Lottie animation loaded
 * from the banner's URL. A click passes whichever banner is currently assigned to onBannerClick,
 * and nothing is reported while banner is null. loadBannerImage picks the child view type from the
 * URL and appends it to bannerImageContainer at the requested pixel size.
 */
package ru.yandex.mobile.gasstations.view.main.banner

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import clicks.attachClickListener
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import lottie.LottieFailureListener
import ru.elranor.android.sdk.navigator.models.response.BannerImageObject
import ru.yandex.mobile.gasstations.R

class BannerImageObjectView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    /**
     * The caller sets this; loadBannerImage never assigns it, so a click reports only what was
     * placed here.
     */
    internal var banner: BannerImageObject? = null

    /**
     * Defaults to an empty lambda, so a click before a handler is set does nothing.
     */
    var onBannerClick: (BannerImageObject) -> Unit = {}

    init {
        isClickable = true
        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        attachClickListener {
            banner?.run(onBannerClick)
        }
    }

    internal fun loadBannerImage(
        bannerImage: BannerImageObject,
        width: Int,
        height: Int,
    ) {
        // A null or blank URL yields null and no child is added; otherwise each call appends one
        // more child, and views added earlier stay in place.
        bannerImage.imageUrl
            ?.takeIf(CharSequence::isNotBlank)
            ?.let { imageUrl ->
                // Lottie animations are served as .json files
                val lottieUrl = imageUrl.takeIf { it.contains(".json") }
                // Any URL containing ".json" anywhere is treated as Lottie. For example,
                // ".../promo.json" gets an endlessly looping animation view, while ".../promo.png"
                // goes to Glide.
                if (lottieUrl != null) {
                    LottieAnimationView(context)
                        .apply {
                            layoutParams = ViewGroup.LayoutParams(width, height)
                            scaleType = ImageView.ScaleType.FIT_XY
                            repeatCount = LottieDrawable.INFINITE
                            setFailureListener(LottieFailureListener)
                            setAnimationFromUrl(lottieUrl)
                            playAnimation()
                        }
                } else {
                    ImageView(context)
                        .apply {
                            layoutParams = ViewGroup.LayoutParams(width, height)
                            scaleType = ImageView.ScaleType.FIT_XY
                            // Glide fills the image in asynchronously, so the child is added empty
                            // and shows the picture once loading finishes.
                            Glide.with(this)
                                .load(imageUrl)
                                .into(this)
                        }
                }
            }?.let(bannerImageContainer::addView)
    }

    /**
     * The view is looked up by id on every access rather than cached.
     */
    internal val bannerImageContainer: BannerImageObjectView
        get() = findViewById(R.id.bannerImageContainer)
}
