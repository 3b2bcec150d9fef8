/*
 * An edit view whose setters write text, text gravity and text color into child views of an
 * inflated layout. It also shows the back view and the edit text, optionally fading them out after
 * a delay. showButtons cancels any pending hide and fade, makes both views opaque and visible,
 * then, if auto-hide is on, waits hideDelay and fades them over 150 ms, hiding each at the end.
 * Child lookups go through an id cache, and detaching cancels the fade.
 */
package ru.elranor.android.sdk.navigator.view.widgets.pump

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import resources.ColorResolver
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.view.views.BaseEditView
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.isVisibleToUser
import ru.elranor.utils.extensions.show
import ru.yandex.mobile.gasstations.R

class PumpValueEditButton(
    context: Context,
    attr: AttributeSet?
) : BaseEditView(context, attr) {

    private val viewCache = mutableMapOf<Int, View>()
    private var showJob: Job? = null
    /**
     * Replaced on each auto-hide and kept so that showButtons and detaching can cancel the current
     * fade.
     */
    private var animatorSet = AnimatorSet()

    init {
        // The setters and the views list look up children of this layout, so it is inflated in
        // init.
        inflate(context, R.layout.tanker_btn_fuel_value_edit, this)
    }

    /**
     * The initial values of this and the other properties are not passed to their setters, so the
     * child views change only on later assignments.
     */
    var textGravity: Int = Gravity.START
        set(value) {
            field = value
            findViewCached<LinearLayout>(R.id.linearLayout).gravity = value
        }

    var value: String = ""
        set(value) {
            field = value
            findViewCached<TextView>(R.id.valueTv).text = value
        }

    /**
     * Holds a color resource id, which ColorResolver turns into a color when it is set.
     */
    var color: Int = R.color.tanker_textColorAlpha100
        set(value) {
            field = value
            findViewCached<TextView>(R.id.valueTv).setTextColor(ColorResolver.resolveColor(context, value))
        }

    override fun onDetachedFromWindow() {
        animatorSet.cancel()
        super.onDetachedFromWindow()
    }

    // Caches found views; views that are not found are not cached
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findViewCached(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        // For an id that is not found this returns null, and the lookup is repeated on each call.
        return view as T
    }

    fun hideButtons() {
        // Hides at once, but an auto-hide job already started by showButtons is not cancelled and
        // can still run its fade.
        views.forEach {
            it.hide()
        }
    }

    fun showButtons(isAutoHideEnable: Boolean, hideDelay: Long) {
        showJob?.cancel()
        // Cancelling a running fade still runs each end listener, which hides its view, so the
        // views are shown only after this cancel.
        animatorSet.cancel()

        views.forEach {
            // A previous fade can leave alpha at 0, so it is reset before showing.
            it.alpha = 1F
            it.show()
        }

        if (isAutoHideEnable) {
            showJob = lifecycleScope.launch {
                // If showButtons runs again before hideDelay ends, the cancelled delay means this
                // fade never starts.
                delay(hideDelay)
                animatorSet = AnimatorSet().apply {
                    duration = 150L
                    playTogether(
                        views.map {
                            ObjectAnimator.ofFloat(it, View.ALPHA, 1F, 0F).apply {
                                addListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        it.hide()
                                    }
                                })
                            }
                        }
                    )
                    start()
                }

            }
        }
    }

    /**
     * Lazy so the lookup runs on first use, after init has inflated the layout.
     */
    private val views: List<View> by lazy {
        listOf(
            findViewCached<View>(R.id.backView),
            findViewCached<TextView>(R.id.tankerEditTv)
        )
    }

    fun isBackViewVisible() = findViewCached<View>(R.id.backView).run {
        // Returns false during a fade, because alpha is then below 1.
        isVisibleToUser() && alpha == 1F
    }
}
