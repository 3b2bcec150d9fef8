/*
 * Shows the call confirmation screen: a CallConfirmBrick fills a full-size brick slot and is
 * rebuilt for each component that the profile holder emits. ComponentDispatcher turns each profile
 * component into an activity component, remembers the latest one, and runs the onCreate block for
 * it inside a coroutine. The activity finishes when the intent does not parse to a call-confirm
 * action or when the profile-removed callback fires. CallConfirmListener opens the outgoing call
 * through the latest component's action router, and onActivityResult passes the result for request
 * 2561 back into the current brick.
 */
package com.yandex.messaging.activity.calls

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import binding.CommunicationFullScreenInfoBinding
import com.yandex.bricks.BrickSlot2
import com.yandex.dsl.views.LayoutUi
import com.yandex.dsl.views.layouts.FrameLayoutBuilder
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.action.MessagingAction
import com.yandex.messaging.activity.MessengerActivityBase
import com.yandex.messaging.internal.entities.message.calls.CallParams
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.sdk.SdkComponentHolder
import com.yandex.messaging.ui.calls.CallConfirmBrick
import components.BrickComponentHolder
import di.CallConfirmActivityComponent
import injection.CallConfirmBrickComponentBuilder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import profiles.ProfileRemovedDispatcher
import reporting.CallConfirmReporter
import routing.ActionRouter
import scopes.CallPermissionUtils
import contexts.ContextHelper
import time.Clock
import util.Cancelables
import viewdsl.IncludeTarget
import viewdsl.LayoutScope

class MessengerCallConfirmActivity : MessengerActivityBase() {
    private val componentHost = ComponentDispatcher(this)
    /**
     * The first access, when onCreate passes ui.root to setContentView, builds the slot and
     * layout; componentFlow also reads ui.root when it builds each component.
     */
    private val ui: Ui by lazy { Ui() }

    /**
     * Replaced on each component emission and closed in onDestroy; its callback finishes the
     * activity.
     */
    private var componentSubscription: ProfileRemovedDispatcher.ViewHolderCallbacks? = null
    /**
     * Holds the brick most recently inserted by onCreate. It stays null until the first component
     * arrives, and results that come in before then reach no brick.
     */
    private var callConfirmBrick: CallConfirmBrick? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // Only results for request code 2561 are handled here.
            requestCode != 2561 -> {}

            // A non-OK result clears confirmed and cancels through the brick's navigation
            // delegate; if no brick exists yet, nothing happens.
            resultCode != Activity.RESULT_OK -> {
                callConfirmBrick?.run {
                    confirmed = false
                    navigationDelegate.onCancel()
                }
            }

            // Reached only for RESULT_OK with a brick present; an OK result with no brick matches
            // no branch. When authorized, the progress timer is cancelled before subscribeForChat
            // starts again; otherwise the screen is cancelled.
            callConfirmBrick != null -> {
                callConfirmBrick!!.run {
                    confirmed = false
                    if (authObservable.isAuthorized()) {
                        Cancelables.cancel(progressTimer)
                        subscribeForChat()
                    } else {
                        navigationDelegate.onCancel()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ui.root)
        // The block runs once per emitted component inside a launched coroutine, so the brick is
        // built after onCreate returns.
        componentHost.forEachComponent {
            // The previous profile-removed subscription is closed before a new one replaces it.
            componentSubscription?.close()
            val component = it.profileRemovedDispatcher()
            componentSubscription = component.ViewHolderCallbacks { finish() }
            val callParams = it
                .intentParser()
                .parse(intent)
                .toAction() as? MessagingAction.CallConfirm
            // return@forEachComponent ends only this emission's block; the flow goes on being
            // collected.
            if (callParams == null) {
                finish()
                return@forEachComponent
            }
            val builder = it.brickComponentBuilder() as CallConfirmBrickComponentBuilder
            val callConfirmViaThreadComponent = builder
                .chatRequest(callParams.chatRequest)
                .callParams(callParams.callParams)
                .build()
            val sdkComponent = builder.sdkComponent
            val profileComponent = builder.profileComponent
            val activityComponent = builder.activityComponent
            val brick = CallConfirmBrick(
                Clock(),
                activityComponent.callConfirmUiProvider.get(),
                callParams.chatRequest,
                callParams.callParams,
                activityComponent.activity,
                profileComponent.chatInfoProvider.get(),
                profileComponent.callsControllerProvider.get(),
                sdkComponent.analyticsProvider.get(),
                CallConfirmReporter(sdkComponent.analyticsProvider.get()),
                CommunicationFullScreenInfoBinding.create(sdkComponent.context)
            )
            brick.finishCallback = BrickComponentHolder(callConfirmViaThreadComponent)
            ui.brickSlot.insert(brick)
            callConfirmBrick = brick
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        componentSubscription?.close()
        componentSubscription = null
    }

    private inner class Ui : LayoutUi(this@MessengerCallConfirmActivity) {
        val brickSlot: BrickSlot2

        init {
            // Both Ints are zero, so the factory takes its plain table and returns
            // BrickSlotView(ctx).
            val slotView = BrickSlotViewFactory(ContextHelper.wrap(ctx, 0), 0, 0)
            if ((this as Any) is IncludeTarget) {
                (this as IncludeTarget).include(slotView)
            }
            brickSlot = BrickSlot2(slotView)
        }

        override fun LayoutScope.layout(): View {
            val frame = FrameLayoutBuilder(ContextHelper.wrap((this as LayoutUi).ctx, 0))
            if (this is IncludeTarget) {
                include(frame)
            }
            with(frame) {
                // The layout params start as WRAP_CONTENT and are widened to MATCH_PARENT on both
                // axes, so the slot fills the frame. The cast expects the params that the frame
                // builder creates to be FrameLayout.LayoutParams.
                brickSlot.view.invoke {
                    val params = createLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    (params as FrameLayout.LayoutParams).apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    layoutParams = params
                }
            }
            return frame
        }
    }

    private inner class ComponentDispatcher(val activity: MessengerActivityBase) {
        /**
         * Set by componentFlow on each emission; while null, openOutgoingCall does nothing.
         */
        var component: CallConfirmActivityComponent? = null

        // Builds the activity component for every profile component and remembers the latest one.
        val componentFlow: Flow<CallConfirmActivityComponent>
            get() = SdkComponentHolder.instance.getSdkComponent(activity)
                .profileHolder()
                .components()
                .map { profile ->
                    profile.callConfirmActivityComponentBuilder()
                        .activity(activity)
                        .view(ui.root)
                        .navigationDelegate(CallConfirmListener())
                        .build()
                        .also { component = it }
                }

        /**
         * Each call reads componentFlow, which builds a new flow, and starts a new collection of
         * it in the activity's coroutine scope.
         */
        inline fun forEachComponent(crossinline block: (CallConfirmActivityComponent) -> Unit) {
            CallPermissionUtils.coroutineScope(activity).launch {
                componentFlow.collect { block(it) }
            }
        }
    }

    private inner class CallConfirmListener : CallConfirmBrick.CallConfirmNavigationDelegate {
        override fun openOutgoingCall(chatRequest: ChatRequest, callParams: CallParams) {
            // With no component yet, or no action router, the safe calls skip navigation.
            componentHost.component?.actionRouter()?.run {
                ActionRouter.open(
                    this,
                    this@MessengerCallConfirmActivity,
                    MessagingAction.OpenOutgoingCall(chatRequest, callParams),
                    MetricaEvent.CallConfirmScreen
                )
            }
        }

        override fun onCancel() {
            // onActivityResult also reaches this through the brick's navigationDelegate when the
            // result is not OK, or when the user is not authorized.
            finish()
        }
    }
}
