/*
 * Inflates the media browser tab layout and looks up its list, no-data, search-empty and skeleton
 * views once, at construction. It also exposes a main-thread handler and the skeleton shine
 * animation. The casts throw ClassCastException if the layout's views have other types.
 */
package com.yandex.messaging.ui.chatinfo.mediabrowser

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yandex.dsl.views.XmlUi
import dimensions.dp
import interpolation.AnimationInterpolator
import ru.yandex.mobile.gasstations.R

internal class MediaBrowserTabUi(activity: Activity) : XmlUi<View>(activity, R.layout.msg_b_media_browser_tab) {
    val recyclerView = viewFinder.find(R.id.media_browser_recycler_view) as RecyclerView
    val noDataScreen = viewFinder.find(R.id.media_browser_no_data_screen)
    val noDataDescription = viewFinder.find(R.id.media_browser_no_data_description) as TextView
    val searchEmptyScreen = viewFinder.find(R.id.media_browser_search_empty_screen)
    val skeletonFading = viewFinder.find(R.id.media_browser_skeleton_fading)
    val skeletonShine = viewFinder.find(R.id.media_browser_skeleton_shine) as ImageView
    /**
     * Bound to the main looper, so any work posted through it runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Built lazily on first access, and root.measuredWidth is read at that moment. If it is
     * accessed before the root is measured, the width is 0 and the shine travels only 64dp.
     */
    val skeletonShineAnimation by lazy {
        AnimatorSet().apply {
            // The two animators move the shine from its start position to 64dp past the root's
            // width while fading it from 0.75 to 0.25 alpha.
            playTogether(
                ObjectAnimator.ofFloat(
                    skeletonShine,
                    View.TRANSLATION_X,
                    0f, root.measuredWidth + 64.dp.toFloat()
                ).apply {
                    // Both animators run 1400 ms and repeat forever, so movement and fade
                    // stay in step every cycle.
                    duration = 1400L
                    interpolator = AnimationInterpolator()
                    // With infinite repeats the set never ends by itself, so it keeps running
                    // until it is cancelled.
                    repeatCount = ValueAnimator.INFINITE
                },
                ObjectAnimator.ofFloat(
                    skeletonShine,
                    View.ALPHA,
                    0.75f, 0.25f
                ).apply {
                    duration = 1400L
                    interpolator = AnimationInterpolator()
                    repeatCount = ValueAnimator.INFINITE
                }
            )
        }
    }
}
