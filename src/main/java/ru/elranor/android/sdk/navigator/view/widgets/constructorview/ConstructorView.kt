/*
 * Shows a vertical list of constructor groups, with loading and error rows, inside an inflated
 * layout, and routes taps on group items to analytics, results and navigation. The view model is
 * created on the first bindState call. The adapter callbacks and the flow collectors started in
 * onAttachedToWindow all read it, so bindState must run before the view is attached or before any
 * tap or retry. Group and background-color flows from the view model drive adapter updates and the
 * list's background tint.
 */
package ru.elranor.android.sdk.navigator.view.widgets.constructorview

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.analytics.EventLogger
import actions.ActionService
import ru.elranor.android.sdk.navigator.view.navigation.WebBottomScreen as WebScreen
import tint.tintDrawable
import screens.ViewState
import deeplink.DeeplinkOpener as DeepLinkOpener
import dataprovider.ConstructorDataProvider
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewData
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.constructor.GroupViewHolder
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.utils.extensions.findActivity
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import providers.ContextProvider
import viewholders.ErrorViewHolder
import common.LoadingViewHolder
import ru.elranor.navigation.BaseRouterProvider
import recycler.AddressListAdapter

/**
 * Only the custom constructor exists, so this view is created in code rather than inflated from
 * XML.
 */
@SuppressLint("ViewConstructor")
internal class ConstructorView(
    context: Context,
    private val dataSource: ConstructorDataProvider,
    private val tag: String?,
    private val event: Constants.Event?,
) : BaseView(context) {

    /**
     * Built once from the application context and passed to the view model in bindState, which the
     * DeepLink branch then uses.
     */
    private val deepLinkOpener = DeepLinkOpener(context.applicationContext)
    /**
     * The same pool goes to the group holder factory and to the outer RecyclerView, so nested
     * group lists and the outer list share recycled holders.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()
    /**
     * These lambdas read viewModel only when they run, so building the adapter before bindState is
     * fine, but a retry or click before bindState throws on the lateinit field.
     */
    private val adapter = AddressListAdapter(
        mapOf(
            20 to LoadingViewHolder.LoadingBuilder(
                inflater = LayoutInflater.from(context)
            ),
            19 to ErrorViewHolder.ErrorBuilder(
                inflater = LayoutInflater.from(context),
                onRetry = { viewModel.loadData() },
            ),
            71 to GroupViewHolder.Factory(
                inflater = LayoutInflater.from(context),
                recycledViewPool = recycledViewPool,
                onItemClick = { clickableViewData: ConstructorViewData.ClickableViewData ->
                    val constructorViewModel = viewModel
                    constructorViewModel.event?.let { event ->
                        clickableViewData.key?.takeIf { key -> key.isNotEmpty() }?.let { key ->
                            EventLogger.log(
                                Constants.EventKey.Select.rawValue,
                                key,
                                Analytics,
                                event,
                            )
                        }
                    }
                    if (clickableViewData.canBeClicked) {
                        // Reached only for clickable items, while the select event above is logged
                        // for any item with a non-empty key whenever an event is set.
                        when (clickableViewData.action) {
                            ConstructorViewData.ClickableViewData.ActionType.Back -> {
                                // With a tag, the key and value are sent as a result before
                                // leaving the screen. Without one, the screen just goes back.
                                constructorViewModel.tag?.let { resultTag ->
                                    TankerSdk.paymentSessionFactory.sendResult(
                                        resultTag,
                                        ConstructorViewModel.Result(clickableViewData.key, clickableViewData.value)
                                    )
                                }
                                // The router is null when the activity is not a
                                // BaseRouterProvider, and then no navigation happens.
                                constructorViewModel.router?.back()
                            }
                            // A null value skips the deep link.
                            ConstructorViewData.ClickableViewData.ActionType.DeepLink -> clickableViewData.value?.let {
                                constructorViewModel.deepLinkOpener.open(it, null, null)
                            }
                            ConstructorViewData.ClickableViewData.ActionType.WebView -> clickableViewData.value?.let {
                                // Opens the value as a web screen pushed onto the router, with no
                                // result sent.
                                constructorViewModel.router?.navigateTo(WebScreen(it, null))
                            }
                            // Goes back like Back but never sends a result.
                            ConstructorViewData.ClickableViewData.ActionType.Custom -> {
                                constructorViewModel.router?.back()
                            }
                            // A null action and Unknown do nothing, so taps on such items only
                            // log.
                            null, ConstructorViewData.ClickableViewData.ActionType.Unknown -> Unit
                        }
                    }
                },
            ),
        )
    )

    init {
        // Inflates the layout with this view as parent, so constructorRv becomes a child that can
        // be looked up next.
        LayoutInflater.from(context).inflate(R.layout.tanker_view_constructor, this)
        findViewById<RecyclerView>(R.id.constructorRv).setupRecyclerView()
    }

    private fun RecyclerView.setupRecyclerView() {
        // Inside this extension a plain adapter would mean the RecyclerView's property, so the
        // view's adapter needs the qualified this.
        this.adapter = this@ConstructorView.adapter
        setRecycledViewPool(recycledViewPool)
        layoutManager = LinearLayoutManager(context)
        // With no item animator, submitList updates show without change animations.
        itemAnimator = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Each attach starts a new collector, and collectLatest drops work on an older group list
        // when a newer one arrives.
        lifecycle.coroutineScope.launch {
            viewModel.groups.collectLatest {
                adapter.submitList(it)
            }
        }

        lifecycle.coroutineScope.launch {
            viewModel.backgroundColor.collectLatest { backgroundColor ->
                if (backgroundColor != null) {
                    // If tinting with the given color throws, the failure branch retries with the
                    // transparent color resource. A null color leaves the background as it is.
                    runCatching {
                        tintDrawable(
                            findViewById<RecyclerView>(R.id.constructorRv).background,
                            backgroundColor,
                        )
                    }.onFailure {
                        // Fall back to a transparent tint when the color can't be applied
                        tintDrawable(
                            findViewById<RecyclerView>(R.id.constructorRv).background,
                            android.R.color.transparent,
                        )
                    }
                }
            }
        }
    }

    private lateinit var viewModel: ConstructorViewModel

    override fun getViewModel(): BaseViewModel = viewModel

    override fun bindState(state: ViewState) {
        // Only the first call creates the view model, and later calls keep it unchanged.
        if (!::viewModel.isInitialized) {
            // The router comes from the hosting activity when it provides one, and savedState
            // comes from BaseView.
            viewModel = ConstructorViewModel(
                dataSource = dataSource,
                actionService = ActionService(context),
                deepLinkOpener = deepLinkOpener,
                router = (findActivity() as? BaseRouterProvider)?.router,
                savedState = savedState,
                tag = tag,
                event = event,
                errorHandler = ContextProvider(context),
            )
        }
    }

}
