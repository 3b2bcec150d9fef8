package com.yandex.messaging.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.sdk.SdkComponentHolder
import java.io.Closeable
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import messenger.SdkComponent
import sdkdi.SdkActivityComponentFactoryImpl

/** The messenger's activities: what they take of the SDK. */
abstract class MessengerActivityBase : AppCompatActivity() {
    /** Made on first use, once the activity has its context: its theme is chosen from them before onCreate goes on. */
    val dependencies by lazy { MessengerActivityDependencies(this, SdkComponentHolder.get(this)) }

    /** Makes the dependencies now at the latest, with the SDK they come from. */
    fun setupDependencies() {
        dependencies
    }
}

/** The SDK's pieces of one messenger activity. */
class MessengerActivityDependencies(activity: Activity, private val sdkComponent: SdkComponent) {
    private val profileHolder = ProfileHolder(sdkComponent)
    private val lifecycleObserver = MessengerLifecycleObserver(profileHolder)
    private val uiConfigurator = UiConfigurator(sdkComponent)
    private val activityParams = ActivityParams(activity.resources.configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP)
    private val startupWatchdog = StartupWatchdog(sdkComponent, activityParams.canShowTabletUi)

    fun lifecycleObserver() = lifecycleObserver

    fun sdkActivityComponentFactory(): Any = SdkActivityComponentFactoryImpl(sdkComponent)

    fun uiConfigurator() = uiConfigurator

    fun activityParams() = activityParams

    fun profileHolder() = profileHolder

    fun startupWatchdog() = startupWatchdog

    private companion object {
        const val TABLET_MIN_WIDTH_DP = 600
    }
}

/** Whether the activity shows its screens in a bottom sheet, as on a tablet. */
class ActivityParams(val canShowTabletUi: Boolean)

/** The profile that the activity shows. */
class ProfileHolder(private val sdkComponent: SdkComponent) {
    suspend fun awaitProfile(): Profile = sdkComponent.profiles().defaultProfile()

    fun runWithProfile(action: (Profile) -> Unit) = sdkComponent.profiles().onProfile(action)
}

/** Keeps the profile's socket to the server open while the activity is started. */
class MessengerLifecycleObserver(private val profileHolder: ProfileHolder) {
    private var synchronization: Closeable? = null

    fun onCreate(savedInstanceState: Bundle?) = Unit

    fun onStart() {
        profileHolder.runWithProfile { synchronization = it.synchronize() }
    }

    fun onResume() = Unit

    fun onPause() = Unit

    fun onSaveInstanceState(outState: Bundle) = Unit

    fun onStop() {
        synchronization?.close()
        synchronization = null
    }

    fun onDestroy() = Unit
}

/** Applies the host's messenger theme to the activity, again on each configuration change. */
class UiConfigurator(private val sdkComponent: SdkComponent) {
    fun configure(activity: Activity) {
        activity.theme.applyStyle(sdkComponent.configuration().messagingConfiguration.theme(), true)
    }
}

/** Reports a start of the activity that shows nothing for [TIMEOUT_MS], unless it is paused first. */
class StartupWatchdog(sdkComponent: SdkComponent, val isBottomSheet: Boolean) {
    var isPaused = false

    val handler = Handler(Looper.getMainLooper())

    val timeout: Job = MainScope().launch {
        delay(TIMEOUT_MS)
        handler.post { if (!isPaused) sdkComponent.analytics().reportEvent("messenger startup timeout") }
    }

    private companion object {
        const val TIMEOUT_MS = 10_000L
    }
}
