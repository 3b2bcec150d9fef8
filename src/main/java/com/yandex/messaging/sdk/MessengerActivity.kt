/*
 * Shows one messenger chat full screen. createIntent puts a chat id into an intent. onCreate
 * builds a container, places a chat fragment for that id in it on first creation, and then starts
 * lazy sync. The up arrow goes through the back dispatcher.
 */
package com.yandex.messaging.sdk

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout

import com.yandex.messaging.ChatRequests
import com.yandex.messaging.metrica.MetricaEvent

import ru.yandex.mobile.gasstations.R

import base.BaseActivity

class MessengerActivity : BaseActivity() {

    /**
     * Lazy, so the SDK object is first built inside onCreate, once the activity exists.
     */
    val messageSdk by lazy { MessengerSdk(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()
        setTitle(R.string.tanker_support)
        val container = FrameLayout(this)
        container.id = R.id.fragment_container
        container.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(container)
        // Only on a fresh start; after recreation the fragment manager restores the old fragment,
        // and replacing here would rebuild it needlessly.
        if (savedInstanceState == null) {
            val value = messageSdk
            val messengerHost = MessengerHost(this)
            val metricaEvent = MetricaEvent.HostEvent(messengerHost.hostName, "gasstations")
            // Throws NullPointerException if the extra is missing; createIntent always sets it.
            val chatId = intent.getStringExtra("KEY_CHAT_ID")!!
            val createChatFragment = value.createChatFragment(metricaEvent, ChatRequests.existing(chatId))
            val transaction = supportFragmentManager.beginTransaction()
            // The container id set above is what lets replace find the view to hold the fragment.
            transaction.replace(R.id.fragment_container, createChatFragment, null)
            transaction.commit()
        }
        // Runs on every creation, recreation included, and the returned Disposable is not kept.
        messageSdk.lazySynchronize()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    companion object {
        fun createIntent(context: Context, chatId: String): Intent {
            val intent = Intent(context, MessengerActivity::class.java)
            // NEW_TASK lets a non-activity context start this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("KEY_CHAT_ID", chatId)
            return intent
        }
    }
}
