/*
 * Holds the timeline screen's bricks and use cases, plus the mutable state that companion
 * callbacks in this package act on. Its scope is obtained per activity, and the update launcher
 * starts its jobs on it. The isShown setter switches the timeline slot between the timeline brick
 * and a privacy error brick, and updates the toolbar to match. The attach callback stores
 * isOrganizationUpdateAvailable before calling updateToolbarMenu. The update launcher keeps at
 * most one job in organizationUpdateJob, and the handler it runs reads activity, router,
 * chatRequest and updateOrganizationUseCase from here.
 */
package com.yandex.messaging.ui.timeline

import android.app.Activity
import android.view.Menu
import androidx.appcompat.widget.Toolbar
import audio.AudioPlayerBrick
import brick.UiBrick
import calls.CallSmallIndicationBrick
import chat.SearchToolbarBrick
import chat.SpamSuggestBrick
import chat.TimelinePositionScroller
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.analytics.startup.StartupAnalytics
import com.yandex.messaging.domain.chat.IsOrganizationUpdateAvailableUseCase
import com.yandex.messaging.domain.chat.UpdateOrganizationUseCase
import com.yandex.messaging.input.InputDispatcherBrick
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.net.Error
import com.yandex.messaging.internal.view.chat.ChatMetadataBrick
import com.yandex.messaging.internal.view.chat.ChatPinnedMessageBrick
import com.yandex.messaging.internal.view.chat.ChatTranslatorBrick
import com.yandex.messaging.internal.view.chat.input.MentionSuggestBrick
import com.yandex.messaging.internal.view.timeline.ChatTimelineViewController
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.ui.settings.ChooseOrganizationBrick
import com.yandex.messaging.ui.toolbar.MessengerToolbarUi
import deletion.DeleteMessageBrick
import inputactions.InputRequiredActions
import join.JoinSuggestBrick
import kotlinx.coroutines.Job
import logging.ViewShownLogger
import scopes.CoroutineScopes
import telemost.TelemostChatUi
import timelineui.ErrorUi
import timelineui.TimelineUserActions

internal class TimelineFragmentViewController(
    internal val activity: Activity,
    internal val chatRequest: ChatRequest,
    private val ui: TimelineFragmentUi,
    private val viewShownLogger: ViewShownLogger,
    internal val router: Router,
    private val timelinePositionScroller: TimelinePositionScroller,
    private val timelineBrick: ChatTimelineViewController,
    private val errorUi: ErrorUi,
    private val spamSuggestBrick: SpamSuggestBrick,
    private val searchToolbarBrick: SearchToolbarBrick,
    private val chatPinnedMessageBrick: ChatPinnedMessageBrick,
    private val chatTranslatorBrick: ChatTranslatorBrick,
    private val audioPlayerBrick: AudioPlayerBrick,
    private val chatMetadataBrick: ChatMetadataBrick,
    private val deleteMessageBrick: DeleteMessageBrick,
    private val callSmallIndicationBrick: CallSmallIndicationBrick,
    private val toolbarContentBrick: TimelineToolbarContentBrick,
    private val messengerToolbar: dagger.Lazy<TimelineToolbarUi>,
    private val joinSuggestBrick: JoinSuggestBrick,
    private val inputDispatcherBrick: InputDispatcherBrick,
    private val mentionSuggestBrick: MentionSuggestBrick,
    private val timelineUserActions: TimelineUserActions,
    private val inputRequiredActions: InputRequiredActions,
    private val isOrganizationUpdateAvailableUseCase: IsOrganizationUpdateAvailableUseCase,
    private val chooseOrganizationBrick: ChooseOrganizationBrick,
    internal val updateOrganizationUseCase: UpdateOrganizationUseCase,
    private val telemostChatUiComponent: TelemostChatUi.Component,
    scopes: CoroutineScopes
) {
    // The cast throws during construction if forActivity returns a scope of another type.
    internal val scope = scopes.forActivity(activity) as n41.d_2
    // Created only when the chat is first hidden, so a chat that stays visible never builds the
    // error brick.
    private val errorBrick = lazy { UiBrick(errorUi) }

    private lateinit var chatSettings: ChatInfo

    // Stays false until the attach callback stores a value, which it does before each menu
    // rebuild.
    internal var isOrganizationUpdateAvailable = false

    private var dialogJob: i41.g1_2? = null

    // Null until the first launch; the launcher cancels the previous job before storing a new one.
    internal var organizationUpdateJob: Job? = null

    // Shows the timeline, or the privacy error in its place when hidden.
    private var isShown = true
        set(value) {
            // Starts as true, so the timeline counts as shown without a setter call; repeated
            // values return here, e.g. true, false, false reports the privacy restriction once.
            if (field == value) {
                return
            }
            field = value
            if (value) {
                ui.timelineSlot.show(timelineBrick)
                // Requests the chat avatar for the toolbar, which the hidden branch had switched
                // to the privacy error.
                toolbarContentBrick.requestChatAvatar()
            } else {
                StartupAnalytics.reportPrivacyRestricted()
                ui.timelineSlot.show(errorBrick.value)
                toolbarContentBrick.showError(Error.PRIVACY_RESTRICTIONS)
            }
        }

    internal fun updateToolbarMenu() {
        // dagger.Lazy creates the toolbar UI on the first get and returns that same instance on
        // later calls.
        val messengerToolbar: MessengerToolbarUi = messengerToolbar.get()
        messengerToolbar.run {
            val toolbarView: Toolbar = toolbar
            // Cleared first so each rebuild starts from an empty menu instead of adding items to
            // the previous ones.
            toolbarView.menu.clear()
            val menu: Menu = toolbarView.menu
            config.menuBuilder.build(menu)
        }
    }
}
