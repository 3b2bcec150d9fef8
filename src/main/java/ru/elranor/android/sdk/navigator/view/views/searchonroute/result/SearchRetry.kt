/*
 * Reruns the whole route search through the view model's loadData.
 */
package ru.elranor.android.sdk.navigator.view.views.searchonroute.result

internal class SearchRetry(
    private val resultView: SearchOnRouteResultView
) : Function0<Unit> {

    override fun invoke() {
        resultView.viewModel.loadData()
    }
}
