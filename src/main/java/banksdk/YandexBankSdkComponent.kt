package banksdk

import android.app.Activity
import androidx.lifecycle.Lifecycle
import bankscreen.Router

/**
 * The SDK's entry points for a host activity.
 */
interface YandexBankSdkComponent {

    val screenRouter: Router

    fun dispatchLifecycleEvent(activity: Activity, event: Lifecycle.Event)
}
