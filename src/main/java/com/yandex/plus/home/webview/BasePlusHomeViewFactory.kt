/*
 * Holds the shared dependencies that concrete home-view factories build on: the component, a theme
 * state flow, view-factory providers, an action router factory, a flag supplier and the main
 * dispatcher. Each factory instance creates one WebViewBridgeHolder and one ActionStateHolder. It
 * exposes a provider that builds a payment kit facade for a given theme and session id. It also
 * builds UriConverter instances from the SDK configuration interactor.
 * HomeViewContainerDependencies bundles the pieces a view container needs.
 */
package com.yandex.plus.home.webview

import android.content.Context

import com.yandex.plus.home.configuration.api.SdkConfigurationComponent
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.webview.container.PlusViewContainerPresenter
import com.yandex.plus.home.webview.container.factory.HomeViewFactory
import com.yandex.plus.home.webview.container.factory.StoryViewFactory
import com.yandex.plus.ui.core.theme.PlusTheme

import homeview.PlusHomeViewFactory

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow

import webviewbridge.WebViewBridgeHolder

import actionstate.ActionStateHolder

import viewproviders.HomeViewFactoryProvider
import viewproviders.StoryViewFactoryProvider
import viewproviders.SmartViewFactoryProvider
import viewproviders.SimpleViewFactoryProvider
import viewproviders.ServiceInfoViewFactoryProvider

import actionrouter.ActionRouterFactory

import bank.BankRouter

import viewfactories.ServiceInfoViewFactory
import viewfactories.SimpleViewFactory
import viewfactories.SmartViewFactory

import homeevents.PlusHomeEventEmitter
import homeevents.PlusHomeEventFlowHolder

import purchase.PlusPurchaseResultFlowHolder

/**
 * sdkFlagsProvider is a function, so the flags are read each time it is called rather than fixed
 * at construction.
 */
public abstract class BasePlusHomeViewFactory(
    internal val plusHomeComponent: PlusHomeComponent,
    internal val plusThemeStateFlow: StateFlow<PlusTheme>,
    internal val homeViewFactoryProvider: HomeViewFactoryProvider,
    internal val storyViewFactoryProvider: StoryViewFactoryProvider,
    internal val smartViewFactoryProvider: SmartViewFactoryProvider,
    internal val simpleViewFactoryProvider: SimpleViewFactoryProvider,
    internal val serviceInfoViewFactoryProvider: ServiceInfoViewFactoryProvider,
    internal val actionRouterFactory: ActionRouterFactory,
    internal val sdkFlagsProvider: () -> PlusSdkFlags,
    internal val mainDispatcher: CoroutineDispatcher,
) : PlusHomeViewFactory {

    /**
     * Both holders are created once, at construction, and are shared by everything that reads them
     * from this factory.
     */
    internal val webViewBridgeHolder = WebViewBridgeHolder()
    internal val actionStateHolder = ActionStateHolder()

    /**
     * Calls paymentKitFacadeCreator.create on each invocation. Its dark-mode callback yields true
     * for DARK, or for AUTO only when systemDark is true. For example, AUTO with systemDark false
     * gives false, and any other theme gives false.
     */
    internal val paymentKitFacadeProvider = { plusTheme: PlusTheme, sdkSessionId: String ->
        plusHomeComponent.paymentKitFacadeCreator.create(
            plusHomeComponent.paymentKitConfiguration,
            plusHomeComponent.commonConfiguration,
            sdkSessionId
        ) { systemDark ->
            plusTheme == PlusTheme.DARK || (plusTheme == PlusTheme.AUTO && systemDark)
        }
    }

    /**
     * Takes the configuration interactor from SdkConfigurationComponent.instance on every call and
     * pairs it with the given bank router.
     */
    internal fun createUriConverter(
        bankRouter: BankRouter,
    ): com.yandex.plus.home.navigation.uri.converters.UriConverter {
        return com.yandex.plus.home.navigation.uri.converters.UriConverter(
            SdkConfigurationComponent.instance.getConfigurationInteractor(),
            bankRouter,
        )
    }

    /**
     * Carries the context, the per-view factories, the presenter, and the event and
     * purchase-result holders to a view container as one value.
     */
    internal data class HomeViewContainerDependencies(
        val actualContext: Context,
        val homeViewFactory: HomeViewFactory,
        val storyViewFactory: StoryViewFactory,
        val simpleWebViewFactory: SimpleViewFactory,
        val serviceInfoViewFactory: ServiceInfoViewFactory,
        val smartViewFactory: SmartViewFactory,
        val plusViewContainerPresenter: PlusViewContainerPresenter,
        val plusHomeEventEmitter: PlusHomeEventEmitter,
        val plusHomeEventFlowHolder: PlusHomeEventFlowHolder,
        val plusPurchaseResultFlowHolder: PlusPurchaseResultFlowHolder
    )
}
