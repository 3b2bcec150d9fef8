/*
 * Shows a report action for a chat only while the report-permission flow allows reporting. On
 * attach the view is hidden, then that flow is observed; each true value starts collecting chat
 * metadata, and each metadata emission makes the row visible and sets its click handler. A click
 * first tries the metadata's complain links through the URI handler and, if none is handled, opens
 * a dialog whose two buttons report the chat as spam or as inappropriate content. Both collections
 * run in brickScope.
 */
package com.yandex.messaging.ui.chatinfo

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.yandex.bricks.Brick
import com.yandex.dsl.views.onClick
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.domain.GetCanReportChatUseCase
import com.yandex.messaging.domain.MetadataInteractor
import com.yandex.messaging.navigation.ReturnIntentProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.yandex.mobile.gasstations.R
import com.yandex.messaging.internal.actions.ChatActions
import com.yandex.messaging.internal.actions.ReportOptionsDialog
import urihandler.MessengerUriHandler

class ChatInfoReportBrick(
    private val activity: Activity,
    private val chatRequest: ChatRequest,
    private val chatActions: ChatActions,
    private val metadataInteractor: MetadataInteractor,
    private val messengerUriHandler: MessengerUriHandler,
    private val returnIntentProvider: ReturnIntentProvider,
    private val getCanReportChatUseCase: GetCanReportChatUseCase,
) : Brick() {
    private val container: View = inflate(activity, R.layout.msg_b_chat_report)
    private val reportView: TextView = container.findViewById(R.id.chat_action_report)

    override fun getView() = container

    override fun onBrickAttach() {
        super.onBrickAttach()

        // Starts hidden so nothing shows until the permission flow and the metadata have both
        // emitted.
        container.visibility = View.GONE

        var metadataJob: Job? = null
        // Every permission value first cancels the previous metadata collection, so a switch to
        // false stops later metadata from showing the row again, and repeated true values never
        // leave two collections running.
        getCanReportChatUseCase.observe(chatRequest).onEach { canReport ->
            metadataJob?.cancel()
            metadataJob = null
            if (canReport) {
                metadataJob = metadataInteractor.getChatMetadata(chatRequest).onEach {
                    container.isVisible = true
                    reportView.onClick {
                        // Takes the first complain link the URI handler accepts: with links [a, b]
                        // where only b is handled, a is tried and rejected, then b is opened and
                        // becomes link. Null metadata or an empty list gives null.
                        val link = it?.complainAction?.firstOrNull { link ->
                            messengerUriHandler.handleUri(Uri.parse(link), returnIntentProvider.get())
                        }
                        // No complain link could be handled, so let the user pick a report reason
                        if (link == null) {
                            val builder = ReportOptionsDialog.Builder(activity)
                            builder.positiveButton(
                                R.string.messaging_contains_spam,
                                ::reportSpam
                            )
                            builder.negativeButton(
                                R.string.messaging_contains_inappropriate_content,
                                ::reportInappropriate
                            )
                            builder.create()
                            builder.dialog.show()
                        }
                    }
                }.launchIn(brickScope)
            } else {
                container.isVisible = false
            }
        }.launchIn(brickScope)
    }

    private fun reportSpam() {
        chatActions.reportSpam(chatRequest)
    }

    private fun reportInappropriate() {
        chatActions.reportInappropriate(chatRequest)
    }
}
