/*
 * Base for screens shown inside a NavigationView, with shared header, title, subtitle, back and
 * close controls. Each control is looked up by id and may be missing from a given layout, so every
 * setter works when the control is absent. The router and the hosting NavigationView are found by
 * walking up the parent chain on every access, so both are null until the view is attached under
 * such a parent. showInNavigation asks the host for the next view, slides the current view out
 * over it, and hands the outgoing view to the host's removal callback.
 */
package ru.elranor.android.sdk.navigator.view.views

import android.content.Context
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import clicks.throttleFirstClick
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.navigation.Router
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.utils.extensions.clickableVisible
import ru.elranor.utils.extensions.show
import ru.elranor.utils.extensions.visible
import ru.yandex.mobile.gasstations.R
import metrics.Dimens

/**
 * The third constructor argument is passed as 0, the default-style attribute, and no AttributeSet
 * is supplied.
 */
abstract class BaseView(context: Context) : BaseEditView(context, null, 0) {

    var onBackClick: (() -> Unit)? = null
    var onTitleChange: (String?) -> Unit = {}

    var title: String? = null
        set(value) {
            field = value
            // The title is pushed to the header text and to onTitleChange on every assignment, and
            // again on attach.
            updateTitle()
        }

    @Suppress("LeakingThis")
    open var showHeader  = true
        set(value) {
            findViewById<ConstraintLayout>(R.id.tanker_header)?.also {
                it.visible(value)
            }
            field = value
        }

    var showSubtitle = true
        set(value) {
            findViewById<TextView>(R.id.tanker_subtitle)?.also {
                it.visible(value)
            }
            field = value
        }

    /**
     * Finds the nearest NavigationView ancestor and gives null if the chain ends first.
     */
    private val navigationView: NavigationView?
        get() {
            var nextParent = parent
            while (nextParent != null && nextParent !is NavigationView) {
                nextParent = nextParent.parent
            }
            return if (nextParent is NavigationView) {
                nextParent
            } else null
        }

    @Suppress("LeakingThis")
    var enableClose = true
        set(value) {
            findViewById<Button>(R.id.button_close)?.also {
                it.visible(value)
            }
            findViewById<ImageView>(R.id.button_close_image)?.also {
                it.visible(value)
            }
            field = value
        }

    /**
     * Disabling clears the click listener before hiding, so a hidden back button cannot still
     * fire.
     */
    private fun setEnableBack(enable: Boolean) {
        if (!enable) {
            findViewById<Button>(R.id.button_back)?.setOnClickListener(null)
        }
        findViewById<Button>(R.id.button_back)?.also { it ->
            it.clickableVisible(enable)
        }
        findViewById<AppCompatImageView>(R.id.image_back)?.also {
            it.clickableVisible(enable)
        }
    }

    /**
     * Recomputed on each read from the nearest BaseRouterProvider ancestor, so a detached view has
     * no router.
     */
    val router: Router?
        get() {
            var nextParent = parent
            while (nextParent != null && nextParent !is BaseRouterProvider) {
                nextParent = nextParent.parent
            }
            return if (nextParent is BaseRouterProvider) {
                nextParent.router
            } else null
        }

    init {
        // A clickable root consumes touches, so taps do not fall through to screens stacked
        // beneath it.
        this.isClickable = true
        isSaveEnabled = true
    }

    fun showInNavigation() {

        navigationView?.run {

            // The host's listener supplies the view to show; if it is missing or returns null,
            // nothing changes.
            val view = listenerNavigateTop?.invoke() ?: return

            // A hidden header is carried over to the incoming view, while a shown header leaves
            // the incoming view's own setting alone.
            if (!showHeader) {
                (view as? BaseView)?.showHeader = showHeader
            }

            var currentView: View? = null

            onNavigate(view)

            if (containerView.childCount == 0) {
                containerView.addView(view)
                return
            }

            currentView = containerView.getChildAt(0)

            // The new view is inserted at index 0, under the current one, so it is revealed as the
            // current view animates away.
            containerView.addView(view, 0)

            val onComplete = animationRemove(currentView)

            // childCount and getChildAt refer to the NavigationView here; with at least two
            // children, the second-to-last one is made visible.
            if (childCount - 2 > -1) {
                getChildAt(childCount - 2).show()
            }

            // Any running animation is cancelled so that its listener does not fight the removal
            // animation.
            currentView.animate()
                    .cancel()

            // Slides 100 density-scaled pixels right while fading out over 150 ms, then runs the
            // removal callback through the listener.
            currentView.animate()
                    .translationXBy(100 * Dimens.density)
                    .alpha(0f)
                    .setDuration(150)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .setListener(RemoveAnimationListener(onComplete))
        }
    }

    fun updateTitle() {
        findViewById<TextView>(R.id.tanker_title)?.also {
            it.text = title
        }
        onTitleChange(title)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        updateTitle()

        // The close button ends the whole order through the SDK, and throttling drops rapid repeat
        // taps.
        findViewById<Button>(R.id.button_close)?.also {
            it.throttleFirstClick {
                TankerSdk.finishOrder()
            }
        }
    }

    open fun setOnBackClickListener(listener: () -> Unit) {
        setEnableBack(true)
        onBackClick = listener
        findViewById<Button>(R.id.button_back)?.also {
            // onBackClick is read at click time, so reassigning it later takes effect without
            // re-registering.
            it.throttleFirstClick {
                onBackClick?.invoke()
            }
        }
    }

    fun getSubtitle(): String? {
        return findViewById<TextView>(R.id.tanker_subtitle)?.text.toString()
    }

    fun setSubtitle(subtitle: String?) {
        findViewById<TextView>(R.id.tanker_subtitle)?.text = subtitle
    }
}
