/*
 * Hosts a full-size NavigationView and opens the station flow for the given flowId as its first
 * screen. While the view is attached, it puts a handler in the shared TankerSdk.authCheck slot
 * that steps back through that navigation stack, and it clears the slot on detach.
 */
package ru.elranor.android.sdk.navigator.view.views.station

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import contextutils.getColorCompat
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.view.navigation.NavigationView
import ru.elranor.android.sdk.navigator.view.views.BaseEditView
import ru.yandex.mobile.gasstations.R
import screens.StationFlowScreen

@SuppressLint("ViewConstructor")
internal class StationFlowView(
    context: Context,
    flowId: String,
) : BaseEditView(context) {

    private val sdk = TankerSdk

    private val navigationView = NavigationView(context, null).apply {
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    init {
        id = R.id.fragment_container
        setBackgroundColor(context.getColorCompat(R.color.tanker_backgroundColorNew))
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        addView(navigationView)

        navigationView.apply {
            router.navigateTo(StationFlowScreen(flowId))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Returns whether a screen was popped; when nothing was left to pop, the analytics
        // tracker, if there is one, is told the flow is closing.
        sdk.authCheck = {
            val isPop = navigationView.navigateBack()
            if (!isPop) {
                sdk.analyticsTracker?.onClose()
            }
            isPop
        }
    }
    override fun onDetachedFromWindow() {
        // Cleared so that the shared slot no longer holds a lambda that references this detached
        // view.
        sdk.authCheck = null
        super.onDetachedFromWindow()
    }

}
