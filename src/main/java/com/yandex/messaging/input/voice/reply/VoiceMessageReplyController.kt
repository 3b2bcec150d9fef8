/*
 * Fills a brick slot with the audio of a replied-to voice message. Each bind cancels earlier work
 * in the scope, shows a waiting brick, loads the track and then swaps in a player, a
 * plugin-missing notice or an empty brick. stretchMessageContainerIfNeeded widens the message
 * container and keeps a closure that can put back its former width.
 */
package com.yandex.messaging.input.voice.reply

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.yandex.bricks.BrickSlot
import com.yandex.bricks.BrickSlotView
import com.yandex.messaging.audio.PlayerHolder
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.entities.ReplyData
import com.yandex.messaging.plugins.MessengerPlugins
import coroutines.DispatcherProvider
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import placeholders.emptyBrick
import player.PlayerBrick
import player.PluginMissingBrick
import player.WaitBrick
import plugins.PluginsController
import ru.yandex.mobile.gasstations.R
import timestamps.ReplyTimestamp
import viewbricks.ViewBrick

internal class VoiceMessageReplyController(
    private val activity: Activity,
    private val playerHolder: PlayerHolder,
    dispatchers: DispatcherProvider,
    private val trackLoader: VoiceMessageReplyTrackLoader,
    private val pluginsController: PluginsController
) {

    private val scope = dispatchers.from(activity)
    private lateinit var slot: BrickSlot
    /**
     * Set on the first bind so that slotFactory is called only once per controller; later
     * factories are ignored.
     */
    private var slotInitialized = false
    private var restoreContainerWidth: (() -> Unit)? = null

    fun bind(
        chatId: String,
        serverMessageRef: ServerMessageRef,
        isOwn: Boolean,
        replyData: ReplyData,
        slotFactory: () -> BrickSlotView
    ) {
        // Stops a load still running from an earlier bind, so its result cannot overwrite the slot
        // after rebinding.
        scope.coroutineContext.cancelChildren()
        if (!slotInitialized) {
            slot = slotFactory()
        }
        slotInitialized = true
        scope.launch {
            // Show a loading placeholder while the track is being loaded
            slot = slot.insert(ViewBrick(WaitBrick(activity)))
            val audioTrack = trackLoader.load(chatId, ReplyTimestamp(replyData.timestamp), serverMessageRef)
            // A null track becomes an empty brick; a loaded track becomes a player only if the
            // audio player plugin reports available at that moment.
            slot = slot.insert(
                audioTrack?.let {
                    if (MessengerPlugins.AudioPlayer.isAvailable()) {
                        PlayerBrick(activity, playerHolder, isOwn, audioTrack)
                    } else {
                        ViewBrick(PluginMissingBrick(activity))
                    }
                } ?: emptyBrick(activity)
            )
        }
    }

    fun stretchMessageContainerIfNeeded(parent: View) {
        val container = parent.findViewById<View>(R.id.timeline_message_container)
        val lp = container.layoutParams
        if (lp != null) {
            val oldWidth = lp.width
            // If the width is already MATCH_PARENT, nothing changes and any earlier restore
            // closure is kept.
            if (oldWidth != ViewGroup.LayoutParams.MATCH_PARENT) {
                // The closure reapplies the captured width only when the current width differs;
                // for example, a WRAP_CONTENT width stretched to MATCH_PARENT is later set back to
                // WRAP_CONTENT.
                restoreContainerWidth = {
                    container.layoutParams?.takeIf {
                        it.width != oldWidth
                    }?.let {
                        it.width = oldWidth
                        container.layoutParams = it
                    }
                }
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                container.layoutParams = lp
            }
        }
    }

}
