/*
 * Plays a zoom transition between a thumbnail rectangle and a full-size picture. startShowAnim
 * stores the thumbnail bounds, which onMeasure and onLayout force onto the thumbnail view. It then
 * loads both images and, once the large one arrives, waits for one layout pass.
 * ShowAnimLayoutListener then records the start rectangle and scale and grows the large view from
 * the bounds to its laid-out place. startCloseAnim reuses that rectangle and scale to shrink and
 * fade the large view back, so it relies on a show animation having run first. One AnimatorSet is
 * held at a time, and starting either animation cancels the one before it.
 */
package ru.elranor.android.sdk.navigator.view.views.stories.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewTreeObserver
import extensions.getDimen as resolveDimension
import images.loadAsync
import listeners.RequestListenerImpl
import com.bumptech.glide.load.MultiTransformation
import ru.yandex.mobile.gasstations.R
import storyanim.CloseAnimListener
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

internal class StoryZoomOutInAnimView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * Ratio of the thumbnail width to the large view's laid-out width. It is set by the show
     * animation and reused as the close animation's end scale, and it starts at 0.
     */
    private var scale = DEFAULT_VALUE.toFloat()
    private val startRect: RectF = RectF()
    private val targetRect: RectF = RectF()
    /**
     * Thumbnail rectangle in this view's own coordinates, since it is passed straight to the
     * child's layout().
     */
    private val bounds: Rect = Rect()
    /**
     * The running show or close animation, kept so that a new animation or detaching from the
     * window can cancel it.
     */
    private var currentAnimator: AnimatorSet? = null

    var onShowAnimEnd: () -> Unit = {}
    var onCloseAnimEnd: () -> Unit = {}

    init {
        inflate(context, R.layout.tanker_view_story_zoom_in_out, this)
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * The bounds are copied, so later changes to the caller's Rect do not move the thumbnail.
     */
    fun startShowAnim(thumbUrl: String?, enlargeUrl: String?, bounds: Rect) {
        this.bounds.set(bounds)
        findViewById<ImageView>(R.id.tankerThumbIv).loadAsync(thumbUrl)

        loadEnlargeImage(enlargeUrl) {
            // Layout is requested after the image is set, so the listener sees the large view at
            // its final size.
            viewTreeObserver.addOnGlobalLayoutListener(ShowAnimLayoutListener(this))
            requestLayout()
        }
    }

    private fun loadEnlargeImage(url: String?, onImageLoaded: (Drawable) -> Unit) {
        // Center-crops and then rounds the corners with the banner radius; the callback is handed
        // to the Glide request listener.
        Glide.with(findViewById<ImageView>(R.id.tankerEnlargeIv))
            .load(url)
            .transform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCorners(
                        context.resolveDimension(R.dimen.tanker_banner_corner_radius)
                            .toInt()
                    )
                )
            )
            .listener(RequestListenerImpl(onImageLoaded))
            .into(findViewById<ImageView>(R.id.tankerEnlargeIv))

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops any animation still running on the child views once this view leaves the window.
        currentAnimator?.cancel()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Replaces the position FrameLayout just gave the thumbnail and places it exactly at the
        // stored bounds.
        findViewById<ImageView>(R.id.tankerThumbIv).layout(
            bounds.left, bounds.top, bounds.right, bounds.bottom
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Re-measures the thumbnail to exactly the bounds size, whatever its layout params say;
        // for example, bounds of 200x120 make it 200x120.
        findViewById<ImageView>(R.id.tankerThumbIv).measure(
            MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY)
        )
    }

    fun startCloseAnim(url: String?, onImageLoaded: () -> Unit) {
        loadEnlargeImage(url) {
            // Clearing the background leaves only the shrinking picture drawn by this view.
            background = null
            currentAnimator?.cancel()
            currentAnimator = AnimatorSet().apply {
                // Each animator has only an end value, so it starts from the large view's current
                // position, scale and alpha. The end rectangle and scale come from the last show
                // animation, or are the empty rect and 0 if none has run.
                playTogether(
                    ObjectAnimator.ofFloat(
                        findViewById<ImageView>(R.id.tankerEnlargeIv),
                        View.X,
                        startRect.left
                    ),
                    ObjectAnimator.ofFloat(
                        findViewById<ImageView>(R.id.tankerEnlargeIv),
                        View.Y,
                        startRect.top
                    ),
                    ObjectAnimator.ofFloat(
                        findViewById<ImageView>(R.id.tankerEnlargeIv),
                        View.SCALE_X,
                        scale
                    ),
                    ObjectAnimator.ofFloat(
                        findViewById<ImageView>(R.id.tankerEnlargeIv),
                        View.SCALE_Y,
                        scale
                    ),
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.tankerEnlargeIv), View.ALPHA, 0F)
                )
                addListener(CloseAnimListener(this@StoryZoomOutInAnimView))
                start()
            }
            // Called right after the animation starts, not when it ends.
            onImageLoaded()
        }
    }

    /**
     * Once the enlarged picture is laid out, it grows from the thumbnail's bounds to its own place;
     * the close animation later flies it back there.
     */
    private class ShowAnimLayoutListener(private val view: StoryZoomOutInAnimView) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removed first, so the show animation starts once per call and not on every later
            // layout.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val enlarge = view.findViewById<ImageView>(R.id.tankerEnlargeIv)
            view.targetRect.set(enlarge.left.toFloat(), enlarge.top.toFloat(), enlarge.right.toFloat(), enlarge.bottom.toFloat())
            view.startRect.set(view.bounds)
            // Uses the layout width, which scaling does not change; for example, a bounds width of
            // 200 and a large width of 800 give 0.25. Both axes use this ratio, so the start
            // height matches the bounds only when the aspect ratios agree. A zero width gives 0.
            view.scale = if (enlarge.width > 0) view.bounds.width().toFloat() / enlarge.width else 0f
            // A top-left pivot keeps the scaled picture's corner at X and Y, so animating those
            // values moves it from the bounds corner to its own corner.
            enlarge.pivotX = 0f
            enlarge.pivotY = 0f
            view.currentAnimator?.cancel()
            view.currentAnimator = AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(enlarge, View.X, view.startRect.left, view.targetRect.left),
                    ObjectAnimator.ofFloat(enlarge, View.Y, view.startRect.top, view.targetRect.top),
                    ObjectAnimator.ofFloat(enlarge, View.SCALE_X, view.scale, 1f),
                    ObjectAnimator.ofFloat(enlarge, View.SCALE_Y, view.scale, 1f),
                )
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) = view.onShowAnimEnd()
                })
                start()
            }
        }
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }
}
