package com.yandex.plus.pay.ui.core.internal.navigation

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import ru.yandex.mobile.gasstations.R
import java.lang.ref.WeakReference

/**
 * The screen commands of one pay activity. While the activity is paused its navigator is away and
 * the commands wait; they run in order once it is bound again.
 */
internal class PaymentResultRouter {
    private var navigator: ActivityNavigator? = null
    private val pending = ArrayDeque<(ActivityNavigator) -> Unit>()

    fun bind(navigator: ActivityNavigator) {
        this.navigator = navigator
        while (pending.isNotEmpty()) pending.removeFirst().invoke(navigator)
    }

    fun unbind() {
        navigator = null
    }

    fun execute(command: (ActivityNavigator) -> Unit) {
        navigator?.let(command) ?: pending.addLast(command)
    }
}

/** Shows a pay activity's screens (fragments) in its container and closes it. */
internal class ActivityNavigator(private val activity: FragmentActivity) {

    fun show(fragment: Fragment, screen: Parcelable? = null) {
        if (screen != null) fragment.arguments = Bundle().apply { putParcelable(ARGS_KEY, screen) }
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.pay_sdk_fragment_container, fragment)
            .commit()
    }

    fun finish() {
        activity.finish()
    }

    companion object {
        const val ARGS_KEY = "ARGS_KEY"
    }
}

/** Keeps the activity that the screen's activity-bound services (such as the card choice) start from. */
internal class ActivityBinder {
    private var activity: WeakReference<Activity>? = null

    val boundActivity: Activity? get() = activity?.get()

    val context: Context get() = boundActivity ?: error("No activity is bound")

    fun bind(activity: Activity) {
        this.activity = WeakReference(activity)
    }
}

internal fun Context.isTablet(): Boolean = resources.configuration.smallestScreenWidthDp >= 600
