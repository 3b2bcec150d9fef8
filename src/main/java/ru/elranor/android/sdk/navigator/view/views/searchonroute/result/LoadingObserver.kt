/*
 * Passes each loading flag to the setVisible extension on the loadingView found inside the result
 * view.
 */
package ru.elranor.android.sdk.navigator.view.views.searchonroute.result

import ru.elranor.android.sdk.navigator.view.views.LoadingView
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R

internal class LoadingObserver(
    private val resultView: SearchOnRouteResultView
) : Function1<Boolean, Unit> {

    override fun invoke(show: Boolean) {
        // The view is looked up by id on every call rather than kept.
        resultView.findViewById<LoadingView>(R.id.loadingView).setVisible(show)
    }
}
