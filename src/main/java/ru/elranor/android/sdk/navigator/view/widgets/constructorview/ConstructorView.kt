package ru.elranor.android.sdk.navigator.view.widgets.constructorview

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.EventLogger
import actions.ActionService
import webview.WebScreen
import utils.CallPermissionUtils
import state.ViewState
import deeplink.DeepLinkOpener
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewData
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.constructor.CardStateInteractorImpl
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.utils.extensions.findActivity
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import providers.ContextProvider
import viewholders.ButtonViewHolder
import viewholders.HeaderViewHolder
import ru.elranor.navigation.BaseRouterProvider
import recycler.AddressListAdapter

/**
 * Lint's ViewConstructor check is suppressed because this view needs extra constructor arguments,
 * so it can only be created from code, not inflated from XML.
 */
@SuppressLint("ViewConstructor")
internal class ConstructorView(
    context: Context,
    private val actionService: ActionService,
    private val tag: String,
    private val event: Constants.Event,
) : BaseView(context) {

    private val deepLinkOpener = DeepLinkOpener(context.applicationContext)
    /**
     * One pool is set on the outer list and handed to the card factory, so those nested lists
     * reuse the same recycled item views.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()
    private val adapter = AddressListAdapter(
        mapOf(
            20 to HeaderViewHolder.Factory(
                inflater = LayoutInflater.from(context)
            ),
            19 to ButtonViewHolder.Factory(
                inflater = LayoutInflater.from(context),
                onClick = { viewModel.loadData() },
            ),
            71 to CardStateInteractorImpl.DefaultUiCameraModeViewImpl(
                inflater = LayoutInflater.from(context),
                recycledViewPool = recycledViewPool,
                onItemClick = { clickableViewData: ConstructorViewData.ClickableViewData ->
                    val constructorViewModel = viewModel
                    constructorViewModel.event?.let { event ->
                        clickableViewData.key?.takeIf { key -> key.isNotEmpty() }?.let { key ->
                            EventLogger.logEvent(
                                Constants.EventKey.Select.rawValue,
                                key,
                                Analytics,
                                event,
                            )
                        }
                    }
                    if (clickableViewData.canBeClicked) {
                        when (clickableViewData.action) {
                            ConstructorViewData.ClickableViewData.ActionType.Back -> {
                                // The key/value result is published under the tag before
                                // navigating back; with a null tag nothing is published, but back
                                // still runs.
                                constructorViewModel.tag?.let { resultTag ->
                                    TankerSdk.paymentSessionFactory.sendResult(
                                        resultTag,
                                        ConstructorViewModel.KeyValueResult(clickableViewData.key, clickableViewData.value)
                                    )
                                }
                                constructorViewModel.router?.back()
                            }
                            ConstructorViewData.ClickableViewData.ActionType.DeepLink -> clickableViewData.value?.let {
                                constructorViewModel.deepLinkOpener.open(null, null, it)
                            }
                            ConstructorViewData.ClickableViewData.ActionType.WebView -> clickableViewData.value?.let {
                                constructorViewModel.router?.push(WebScreen(it, null))
                            }
                            ConstructorViewData.ClickableViewData.ActionType.Custom -> {
                                constructorViewModel.router?.back()
                            }
                            // A null or Unknown action does nothing.
                            null, ConstructorViewData.ClickableViewData.ActionType.Unknown -> Unit
                        }
                    }
                },
            ),
        )
    )

    init {
        // Inflating with this view as root attaches the layout at once, so constructorRv can be
        // found on the next line.
        LayoutInflater.from(context).inflate(R.layout.tanker_view_constructor, this)
        findViewById<RecyclerView>(R.id.constructorRv).setupRecyclerView()
    }

    private fun RecyclerView.setupRecyclerView() {
        this.adapter = this@ConstructorView.adapter
        setRecycledViewPool(recycledViewPool)
        layoutManager = LinearLayoutManager(context)
        // With no item animator, list updates are applied without change animations.
        itemAnimator = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        lifecycle.coroutineScope.launch {
            // collectLatest cancels an unfinished block when a newer list arrives, so only the
            // latest list is submitted.
            viewModel.groups.collectLatest {
                adapter.submitList(it)
            }
        }

        lifecycle.coroutineScope.launch {
            viewModel.backgroundColor.collectLatest { backgroundColor ->
                if (backgroundColor != null) {
                    runCatching {
                        CallPermissionUtils.tint(
                            findViewById<RecyclerView>(R.id.constructorRv).background,
                            backgroundColor,
                        )
                    }.onFailure {
                        // Fall back to a transparent tint when the color can't be applied
                        CallPermissionUtils.tint(
                            findViewById<RecyclerView>(R.id.constructorRv).background,
                            android.R.color.transparent,
                        )
                    }
                }
            }
        }
    }

    override lateinit var viewModel: ConstructorViewModel

    override fun onStateChanged(state: ViewState) {
        // The view model is built only on the first state change; the click handlers and
        // collectors above read it and throw if it has not been assigned yet.
        if (!::viewModel.isInitialized) {
            viewModel = ConstructorViewModel(
                actionService = actionService,
                deepLinkOpener = deepLinkOpener,
                router = (findActivity() as? BaseRouterProvider)?.router,
                savedStateHandle = savedState,
                tag = tag,
                event = event,
                contextProvider = ContextProvider(context),
            )
        }
    }

}
