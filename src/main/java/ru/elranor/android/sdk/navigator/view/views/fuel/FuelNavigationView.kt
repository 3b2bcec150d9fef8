/*
 * Hosts the fuel flow's navigation stack, with back handling given to a FuelFlowRouter built from
 * the optional back callback. Child screens report through onDismissAllowedChanged whether the
 * flow may be dismissed. The flag is stored and forwarded to onShouldDismiss. While the view is
 * attached, the same flag also decides what the global TankerSdk.authCheck hook does.
 */
package ru.elranor.android.sdk.navigator.view.views.fuel

import android.annotation.SuppressLint
import android.content.Context
import ru.elranor.android.sdk.navigator.view.navigation.Navigator
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.view.navigation.NavigationView
import ru.yandex.mobile.gasstations.R

@SuppressLint("ViewConstructor")
class FuelNavigationView(
    context: Context,
    backClick: (() -> Unit)?
) : NavigationView(
    context = context,
    injectedRouter = FuelFlowRouter(backClick)
), DismissAllowedListener {

    var dismissAllowed = true
    override val navigator: Navigator = FuelFlowNavigator(this)

    override fun getRouter(): FuelFlowRouter = baseRouter as FuelFlowRouter
    var onShouldDismiss: (Boolean) -> Unit = {}

    init {
        id = R.id.tanker_navigation_view
        isSaveEnabled = true
    }

    override fun onDismissAllowedChanged(dismissAllowed: Boolean) {
        this.dismissAllowed = dismissAllowed
        onShouldDismiss(dismissAllowed)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // While attached, authCheck returns false when dismissal is blocked; otherwise it asks the
        // router to go back and returns whether more than one child view is present afterwards.
        TankerSdk.authCheck = {
            if (dismissAllowed) {
                router.back()
                childCount > 1
            } else false
        }
    }

    override fun onDetachedFromWindow() {
        // Cleared before detaching so the global hook no longer refers to this view.
        TankerSdk.authCheck = null
        super.onDetachedFromWindow()
    }

}
