/*
 * Shows the call feedback screen by building a component for each profile that the SDK's profile
 * flow emits and mounting a freshly assembled feedback brick in the UI slot. ComponentDispatcher
 * turns each profile into a component and caches the latest one. onCreate collects those
 * components, swapping the callbacks subscription and inserting a new brick each time. onResume
 * asks the cached component to sync, and onDestroy closes the subscription. A new intent is stored
 * and the activity is recreated, so the next build reads its extras as launch arguments.
 */
package com.yandex.messaging.activity.calls

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.camera.camera2.internal.x0
import arguments.CallFeedbackArguments
import callbacks.CallbacksRegistry
import callfeedback.CallFeedbackDataSource
import callfeedback.CallFeedbackModel
import dagger.internal.Preconditions
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.activity.MessengerActivityBase
import com.yandex.messaging.sdk.SdkComponentHolder
import com.yandex.messaging.ui.calls.feedback.CallFeedbackBrick
import com.yandex.messaging.ui.calls.feedback.CallFeedbackPresenter
import component.CallFeedbackComponent
import di.CallFeedbackBrickProvider
import di.ValueSet
import di.ValueSetBuilder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import lifecycle.LifecycleScopes
import permissions.ActivityPermissionManager
import provisions.ModelInputFactory
import reporting.CallFeedbackReporter
import sources.SourceInputFactory

class MessengerCallFeedbackActivity : MessengerActivityBase() {

    private val componentDispatcher = ComponentDispatcher(this)

    /**
     * Holds the registry subscription of the most recent component. It is closed before being
     * replaced and again in onDestroy, so at most one stays open.
     */
    private var componentSubscription: CallbacksRegistry.ViewHolderCallbacks? = null

    /**
     * Lazy, so the views are first built by setContentView in onCreate. The builder in
     * componentFlow later reuses that same root instead of inflating a second one.
     */
    private val ui by lazy { FeedbackUi(this) }

    private val permissionManager = ActivityPermissionManager(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(ui.root)

        // The action runs once per emitted component, so every later profile emission closes the
        // old subscription and inserts another brick.
        componentDispatcher.forEachComponent { component ->
            componentSubscription?.close()
            componentSubscription = null

            componentSubscription = component.callbacksRegistry()
                .ViewHolderCallbacks(x0(this@MessengerCallFeedbackActivity, 19))

            // Assembles the feedback brick from the component's bindings.
            val brickProvider = component.brickProvider() as CallFeedbackBrickProvider
            val sdkComponent = brickProvider.sdkComponent
            val profileComponent = brickProvider.profileComponent
            val valueSet = brickProvider.valueSet
            // Launch arguments are parsed from the bundle twice, once for the brick and once for
            // the reporter. Each emission also gets its own presenter, model and data source.
            val brick = CallFeedbackBrick(
                valueSet.contextProvider.get(),
                valueSet.activity,
                valueSet.launchArguments,
                CallFeedbackArguments.fromBundle(valueSet.launchArguments),
                CallFeedbackReporter(
                    profileComponent.reporterArgumentProvider.get(),
                    CallFeedbackArguments.fromBundle(valueSet.launchArguments)
                ),
                profileComponent.brickArgumentProvider.get(),
                CallFeedbackPresenter(
                    valueSet.contextProvider.get(),
                    CallFeedbackModel(
                        ModelInputFactory.create(sdkComponent.module),
                        sdkComponent.modelArgumentProvider.get(),
                        CallFeedbackDataSource(
                            profileComponent.sourceArgumentProvider.get(),
                            profileComponent.sourceArgument(),
                            SourceInputFactory.create(sdkComponent.module),
                            profileComponent.sourceModule,
                            profileComponent.sourceExtraArgumentProvider.get(),
                            sdkComponent.sourceSettingsProvider.get()
                        )
                    ),
                    valueSet.launchArguments
                )
            )

            ui.brickSlot.insert(brick)
        }
    }

    override fun onResume() {
        super.onResume()
        // Before the first component is emitted, component is still null, so no sync is requested.
        componentDispatcher.component?.syncManager()?.requestSync()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the last subscription after the base class has finished its destroy work.
        componentSubscription?.close()
        componentSubscription = null
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The intent is stored before recreate because the new instance takes its extras as launch
        // arguments.
        setIntent(intent)
        recreate()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards results to the same manager that each component builder receives, so requests
        // made through a component get their answers.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private inner class ComponentDispatcher(val activity: MessengerActivityBase) {
        var component: CallFeedbackComponent? = null

        /**
         * A getter, so every access builds a new mapped flow on the profile flow.
         */
        val componentFlow: Flow<CallFeedbackComponent>
            get() = SdkComponentHolder.instance.getSdkComponent(activity).profileManager().profileFlow()
                .map { profile ->
                    // Fills the component builder and checks its required bindings before building.
                    val builder = profile.callFeedbackComponentBuilder() as ValueSetBuilder
                    builder.activity = this@MessengerCallFeedbackActivity
                    builder.rootView = ui.root
                    builder.navigationDelegate = NavigationDelegate(this@MessengerCallFeedbackActivity)
                    builder.permissionManager = permissionManager
                    // Extras may be null here, and unlike the four bindings checked below, this
                    // one is not checked.
                    builder.launchArguments = activity.intent.extras
                    // Each check throws if its binding is still null, so building stops before the
                    // ValueSet is created.
                    Preconditions.checkBuilderRequirement(builder.activity, MessengerActivityBase::class.java)
                    Preconditions.checkBuilderRequirement(builder.rootView, View::class.java)
                    Preconditions.checkBuilderRequirement(builder.permissionManager, PermissionManager::class.java)
                    Preconditions.checkBuilderRequirement(builder.navigationDelegate, CallFeedbackBrick.NavigationDelegate::class.java)
                    // Caching the component here lets onResume reach the latest one without
                    // collecting the flow again.
                    ValueSet(
                        builder.sdkComponent,
                        builder.profileComponent,
                        builder.launchArguments,
                        builder.activity,
                        builder.navigationDelegate
                    ).also { component = it }
                }

        /**
         * The action is crossinline because it is called inside the launched coroutine rather than
         * directly in this function.
         */
        inline fun forEachComponent(crossinline action: suspend (CallFeedbackComponent) -> Unit) {
            // The scope follows the activity's lifecycle, so collection is bound to this activity
            // rather than to the SDK.
            LifecycleScopes.scopeOf(activity).launch {
                componentFlow.collect { action(it) }
            }
        }
    }

    companion object
}
