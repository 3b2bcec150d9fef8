package com.yandex.passport.internal.smsretriever

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/** Where the code of the last sign-in SMS is kept. */
class SmsPreferenceStorage(context: Context) {
    private val preferences = context.getSharedPreferences("passport_sms", Context.MODE_PRIVATE)

    var smsCode: String?
        get() = preferences.getString(KEY_CODE, null)
        set(value) {
            preferences.edit().putString(KEY_CODE, value).apply()
        }

    private companion object {
        const val KEY_CODE = "sms_code"
    }
}

/**
 * Waits for the sign-in SMS through the platform's SMS retriever: when it comes, its code (the
 * first run of digits in the message) is kept in [preferenceStorage] and [ACTION_SMS_CODE_RECEIVED]
 * is broadcast in the application, also when the message holds no code.
 */
class SmsRetrieverHelper2(private val context: Context) {

    val preferenceStorage = SmsPreferenceStorage(context)

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val status = intent.extras?.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
            if (status.statusCode != CommonStatusCodes.SUCCESS) return
            val message = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE).orEmpty()
            preferenceStorage.smsCode = CODE.find(message)?.value
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_SMS_CODE_RECEIVED))
        }
    }

    private var registered = false

    /** Starts waiting for the SMS; a device without the retriever sends none. */
    fun start() {
        if (registered) return
        registered = true
        val filter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter, SmsRetriever.SEND_PERMISSION, null)
        }
        runCatching { SmsRetriever.getClient(context).startSmsRetriever() }
    }

    companion object {
        const val ACTION_SMS_CODE_RECEIVED = "com.yandex.passport.internal.SMS_CODE_RECEIVED"
        private val CODE = Regex("\\d{4,8}")
    }
}
