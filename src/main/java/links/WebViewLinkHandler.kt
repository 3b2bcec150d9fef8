package links

import strings.StringsResolver
import viewcontainer.ViewContainerFactoryParams

/** Handles what a simple web view's page fails to load: the view's [onError] is told. */
class WebViewLinkHandler(
    private val urlSecurityPolicy: ViewContainerFactoryParams?,
    private val stringsResolver: StringsResolver,
    private val onError: (() -> Unit)?,
) {
    fun onLoadError() {
        onError?.invoke()
    }
}
