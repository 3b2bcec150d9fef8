/*
 * Ignores the clicked view and only fires the result view's onFirstStretch callback.
 */
package ru.elranor.android.sdk.navigator.view.views.searchonroute.result

import android.view.View

internal class StretchFirstClick(
    private val resultView: SearchOnRouteResultView
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        resultView.onFirstStretch.invoke()
    }
}
