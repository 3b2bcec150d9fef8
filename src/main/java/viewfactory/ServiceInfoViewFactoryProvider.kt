package viewfactory

import com.yandex.plus.home.webview.PlusHomeComponent

/** What the factory of the views for the service information view is built from; one for each SDK component. */
internal class ServiceInfoViewFactoryProvider(
    val homeComponent: PlusHomeComponent,
)
