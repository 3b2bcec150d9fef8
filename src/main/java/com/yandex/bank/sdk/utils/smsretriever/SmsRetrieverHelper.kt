package com.yandex.bank.sdk.utils.smsretriever

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.flow.MutableStateFlow

/** Reads the code out of an SMS that the system's retriever hands over; [client] is null where there is no retriever. */
class SmsRetrieverHelper(val context: Context, val client: Client?) {

    /** The last code read, until a screen takes it. */
    val codeFlow = MutableStateFlow<String?>(null)

    val receiver = SmsRetrieverReceiver(codeFlow)

    /** The retriever: [startListening] waits for the next SMS meant for this app. */
    interface Client {
        fun prepare()
        fun startListening()
    }
}

/** Takes the code (its first run of 4 to 8 digits) out of a retrieved SMS. */
class SmsRetrieverReceiver(private val codeFlow: MutableStateFlow<String?>) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val message = intent.extras?.getString("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE") ?: return
        Regex("\\d{4,8}").find(message)?.let { codeFlow.value = it.value }
    }
}
