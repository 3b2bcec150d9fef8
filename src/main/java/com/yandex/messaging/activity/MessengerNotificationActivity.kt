/*
 * Relays the launching intent through the profile hub's onProfile callback and closes at once
 * without any UI.
 */
package com.yandex.messaging.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.yandex.messaging.sdk.SdkComponentHolder

/*
MessengerNotificationActivity forwards the incoming intent to the profile's service starter and finishes immediately.
 */
class MessengerNotificationActivity : AppCompatActivity() {
    /**
     * lazy defers the component lookup until onCreate first reads it.
     */
    private val _sdkComponent = lazy { SdkComponentHolder.get(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        intent?.let { serviceIntent ->
            _sdkComponent.value.profileHub().onProfile { profile ->
                profile.serviceStarter().startService(serviceIntent)
            }
        }
        // Runs whether or not an intent was present.
        finish()

        // super.onCreate must still be called after finish(), since Activity requires it from
        // onCreate.
        super.onCreate(savedInstanceState)
    }
}
