/*
 * Ignores the clicked view and only fires the result view's onThirdStretch callback.
 */
package ru.elranor.android.sdk.navigator.view.views.searchonroute.result

import android.view.View

internal class StretchThirdClick(
    private val resultView: SearchOnRouteResultView
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        resultView.onThirdStretch.invoke()
    }
}
