/*
 * Receiver that, on each broadcast, reads the string extra stored under EXTRA_PAYLOAD from the
 * delivered intent.
 */
package ru.yandex.mobile.gasstations.services.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class SilentPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        intent.getStringExtra(EXTRA_PAYLOAD)
    }

    companion object {

        private const val EXTRA_PAYLOAD = ".extra.payload"

    }

}
