/*
 * Hosts the Plus home screen. It inflates its own layout, finds the root container and shadow
 * views lazily, and on request opens the home web view inside a modal. The stories message is
 * taken from the caller or, failing that, from the "message" query parameter of the home URL.
 * Closing runs the optional hide callback and then emits a Close event, while back and
 * service-info clicks inside the web view are turned into home events.
 */
package com.yandex.plus.home.webview.container

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import bank.BankRouter
import binding.ViewBindingDelegate
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.webview.container.factory.HomeViewFactory
import com.yandex.plus.home.webview.container.factory.StoryViewFactory
import homeevent.PlusHomeEvent
import homeevent.PlusHomeEventEmitter
import homeevent.PlusHomeEventFlowHolder
import listener.StoriesListener
import paddings.Paddings
import purchase.PlusPurchaseResultFlowHolder
import ru.yandex.mobile.gasstations.R
import viewfactory.ServiceInfoViewFactory
import viewfactory.SimpleViewFactory
import viewfactory.SmartViewFactory
import webstories.WebStoriesRouter

public class PlusViewContainer(

    context: Context,

    internal val homeViewFactory: HomeViewFactory,

    storyViewFactory: StoryViewFactory,

    simpleViewFactory: SimpleViewFactory,

    smartViewFactory: SmartViewFactory,

    presenter: PlusViewContainerPresenter,

    serviceInfoViewFactory: ServiceInfoViewFactory,

    plusHomeEventEmitter: PlusHomeEventEmitter,

    plusHomeEventFlowHolder: PlusHomeEventFlowHolder,

    plusPurchaseResultFlowHolder: PlusPurchaseResultFlowHolder,

    getSdkFlags: () -> PlusSdkFlags,



) : BasePlusViewContainer(
    context,
    storyViewFactory,
    simpleViewFactory,
    smartViewFactory,
    presenter,
    serviceInfoViewFactory,
    plusHomeEventEmitter,
    plusHomeEventFlowHolder,
    plusPurchaseResultFlowHolder,
    getSdkFlags,
) {

    // Views are looked up in the inflated layout on first access.
    override val plusSdkRootContainer: ViewGroup by ViewBindingDelegate { property ->
        try {
            // A view with this id that is not a ViewGroup fails with a RuntimeException naming the
            // property, with the original ClassCastException as its cause.
            findViewById<View>(R.id.root_container) as ViewGroup
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    override val shadow: View by ViewBindingDelegate { property ->
        try {
            findViewById<View>(R.id.image_shadow) as View
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    init {

        // The layout is attached to this container itself, which is what lets the delegated
        // lookups find root_container and image_shadow.
        inflate(context, R.layout.plus_sdk_plus_home_container, this)
    }

    override fun invokeHideCallback() {
        // Close is emitted even when no hide callback is set, because the safe call only skips the
        // invoke.
        hideCallback?.invoke()
        plusHomeEventEmitter.emit(PlusHomeEvent.Close)
    }

    override fun openPlusHomeWebView(
        deeplink: String?,
        webStoriesRouter: WebStoriesRouter,
        bankRouter: BankRouter?,
        from: String,
        message: String?,
        place: String?,
        forceBuyPlus: Boolean,
        paddings: Paddings
    ) {
        // For example, with message null and a home URL ending in "?message=abc", stories get
        // "abc"; if the URL has no such parameter, the value stays null.
        val messageForStories = message ?: Uri.parse(homeViewFactory.homeUrl())
            .getQueryParameter("message")

        setMessageForStoriesList(messageForStories)

        val listener = object : StoriesListener {
            override fun onBack() {
                plusHomeEventEmitter.emit(PlusHomeEvent.Back)
            }

            override fun onServiceInfoClick() {
                plusHomeEventEmitter.emit(PlusHomeEvent.ServiceInfoClick)
            }
        }

        // The same pixel value sets the modal's top offset and is passed to adjustPaddings for the
        // web view's paddings.
        val topPaddingPx = resources.getDimension(R.dimen.plus_sdk_mu_4).toInt()

        showModal(topPaddingPx) { modalContainer, modalView ->
            val adjustedPaddings = adjustPaddings(
                paddings = paddings,
                topPaddingPx = topPaddingPx
            )

            // The close callback hides only this modal view, so closing from inside the web view
            // closes the modal without calling invokeHideCallback directly.
            val webView = homeViewFactory.newHomeView(
                webViewPlusRouter = webStoriesRouter,
                bankRouter,
                deeplink = deeplink,
                listener = listener,
                closeCallback = { modalView.hide() },
                providerServiceInfoClick = ::clickServiceInfo,
                providerServiceInfoShow = ::showServiceInfo,
                from = from,
                forceBuyPlus = forceBuyPlus,
                messageForStories = messageForStories,
                paddings = adjustedPaddings,
                place = place,
            ).also {
                // The new view is registered as the service-info provider and pay-button container
                // before it is added to the modal.
                setServiceInfoProvider(it)
                setHomePayButtonContainer(it)
            }

            addModalView(webView, modalContainer, modalView, "HOME_WEB_VIEW_TAG")
        }
    }
}
