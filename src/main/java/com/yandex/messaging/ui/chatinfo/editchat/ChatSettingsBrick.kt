/*
 * Shows a chat's member-rights switches, loads their state from the server and sends changes back.
 * `initialize` fetches the settings through `updateVersion`, fills the switches, and only then
 * starts collecting `changeFlow`. Each switch toggle emits into that flow, and after a 300 ms
 * debounce `updateChatSettings` posts all switch states together. Conflict and failure replies
 * reload the server state with `updateVersion`. `loadingJob`, `isLoading` and the switches'
 * blocked and enabled flags are the shared UI state that the lifecycle callbacks and the update
 * path keep in step.
 */
package com.yandex.messaging.ui.chatinfo.editchat

import android.app.Activity
import android.graphics.drawable.AnimatedVectorDrawable
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import com.yandex.bricks.Brick
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.chat.info.settings.domain.GetChatSettingsUseCase
import com.yandex.messaging.internal.chat.info.settings.domain.UpdateChatSettingsUseCase
import com.yandex.messaging.internal.storage.chats.ChatRightsFlag
import experiments.ExperimentConfig
import viewutils.ViewUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import chatrights.ChatRights
import ru.yandex.mobile.gasstations.R
import threads.ThreadsFeatureConfig
import meetings.Meetings.MeetingsInteractor
import android.view.View

internal class ChatSettingsBrick(
    private val activity: Activity,
    private val chatRequest: ChatRequest,
    private val getChatSettingsUseCase: GetChatSettingsUseCase,
    private val updateChatSettingsUseCase: UpdateChatSettingsUseCase,
    private val threadsFeatureConfig: ThreadsFeatureConfig,
    private val meetingsInteractor: MeetingsInteractor,
    private val experimentConfig: ExperimentConfig,
) : Brick() {
    private val container: View = inflate(activity, R.layout.msg_b_chat_settings)
    private val loadingIndicator: ImageView = container.findViewById(R.id.loading_indicator)
    /**
     * `extraBufferCapacity` of 1 lets `tryEmit` from the switch listeners succeed without
     * suspending while the collector is busy. With no replay and no collector yet, emissions made
     * before `initialize` finishes its first load are dropped.
     */
    private val changeFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val viewHolder = ChatSettingsViewHolder(container) {
        changeFlow.tryEmit(Unit)
    }

    /**
     * Must be assigned before `initialize`, because `updateVersion` reads `chatId` from it and an
     * unset lateinit throws.
     */
    lateinit var chatInfo: ChatInfo

    val isInitialized get() = this::chatInfo.isInitialized
    private var loadingJob: Job? = null
    /**
     * Stays true until the first load completes, so `onStart` shows the spinner only while the
     * initial fetch is pending.
     */
    private var isLoading = true

    fun initialize() {
        // Collection starts after the first `updateVersion`, so filling the switches from server
        // data does not itself trigger an update request.
        brickScope.launch {
            updateVersion()
            isLoading = false
            (loadingIndicator.drawable as? AnimatedVectorDrawable)?.stop()
            ViewUtils.hide(loadingIndicator, false)
            // Switch changes are sent to the server only after they settle down
            changeFlow
                .debounce(300)
                .onEach {
                    updateChatSettings()
                }
                .launchIn(brickScope)
        }
    }

    override fun onStart() {
        super.onStart()
        // The visibility check runs after the optional show, so a spinner made visible here also
        // starts animating.
        if (isLoading) ViewUtils.show(loadingIndicator, false)
        if (loadingIndicator.isVisible) (loadingIndicator.drawable as? AnimatedVectorDrawable)?.start()
    }

    override fun getView(): View = container

    override fun onStop() {
        super.onStop()
        (loadingIndicator.drawable as? AnimatedVectorDrawable)?.stop()
    }

    private suspend fun updateChatSettings() {
        // Switches are marked blocked at once, but they are disabled and the spinner is shown only
        // by the delayed job below.
        viewHolder.switches.forEach { it.blocked = true }
        loadingJob?.cancel()
        // The 300 ms delay means the spinner appears only when the request takes longer than that.
        // `hideLoading` cancels this job, so a fast reply never shows it.
        loadingJob = brickScope.launch {
            delay(300)
            viewHolder.setSwitchesEnabled(false)
            ViewUtils.show(loadingIndicator, false)
            (loadingIndicator.drawable as? AnimatedVectorDrawable)?.start()
        }
        // Every switch is sent, including hidden ones such as threads or meetings, so the request
        // always carries all eight flags.
        val chatRights = ChatRights.fromMap(
            mapOf(
                ChatRightsFlag.Write.flagName to viewHolder.writeMessagesSwitch.isChecked,
                ChatRightsFlag.EditMessage.flagName to viewHolder.editMessagesSwitch.isChecked,
                ChatRightsFlag.MarkAsImportant.flagName to viewHolder.writeImportantMessagesSwitch.isChecked,
                ChatRightsFlag.PinMessage.flagName to viewHolder.pinMessagesSwitch.isChecked,
                ChatRightsFlag.AddUsers.flagName to viewHolder.addUsersSwitch.isChecked,
                ChatRightsFlag.Change.flagName to viewHolder.editChatSwitch.isChecked,
                ChatRightsFlag.WriteThreads.flagName to viewHolder.writeThreadsSwitch.isChecked,
                ChatRightsFlag.ManageMeetings.flagName to viewHolder.startMeetingsSwitch.isChecked
            )
        )
        // The use case takes the chat request and the new rights as one pair.
        val updateResult = updateChatSettingsUseCase.execute(chatRequest to chatRights)
        with(updateResult) {
            when (this) {
                is UpdateChatSettingsUseCase.UpdateResult.Conflict -> {
                    hideLoading()
                    AlertDialog.Builder(activity)
                        .setMessage(R.string.messaging_chat_rights_settings_is_already_changed)
                        .setPositiveButton(R.string.messaging_ok_button) { _, _ -> }
                        .show()
                    // Reloads the server's current rights so the switches stop showing the
                    // rejected state.
                    updateVersion()
                }
                is UpdateChatSettingsUseCase.UpdateResult.Failure -> {
                    hideLoading()
                    Toast.makeText(
                        activity,
                        R.string.messaging_chat_settings_request_failed,
                        Toast.LENGTH_LONG
                    ).show()
                    // Same reload as for a conflict, so the switches return to the last state the
                    // server reported.
                    updateVersion()
                }
                is UpdateChatSettingsUseCase.UpdateResult.Success -> {
                    hideLoading()
                }
            }
        }
    }

    /**
     * Counterpart of the start of `updateChatSettings`: it cancels the pending spinner job,
     * unblocks and re-enables the switches, and hides the spinner. It is called on every result
     * branch.
     */
    private fun hideLoading() {
        loadingJob?.cancel()
        loadingJob = null
        viewHolder.switches.forEach { it.blocked = false }
        viewHolder.setSwitchesEnabled(true)
        ViewUtils.hide(loadingIndicator, false)
        (loadingIndicator.drawable as? AnimatedVectorDrawable)?.stop()
    }

    private suspend fun updateVersion() {
        // If the use case returns null, neither the switches nor the stored version change.
        getChatSettingsUseCase.execute(chatInfo.chatId)?.let { settings ->
            val memberRights = ChatRights.fromMap(settings.memberRights)
            val chatRightsValues = ChatRights.CHAT_RIGHTS_VALUES
            viewHolder.switches.forEach { switch ->
                switch.isVisible = !chatInfo.hideSettings
            }
            viewHolder.writeMessagesSwitch.isChecked = memberRights.canWrite
            viewHolder.editMessagesSwitch.isChecked = memberRights.canEditMessage
            viewHolder.writeImportantMessagesSwitch.isChecked = memberRights.canMarkAsImportant
            // Pin, add-users, change and meetings are read through `getValue` with an entry from
            // `CHAT_RIGHTS_VALUES`, while the other flags come from `memberRights` properties
            // directly.
            viewHolder.pinMessagesSwitch.isChecked = ChatRightsFlag.PinMessage.getValue(
                memberRights,
                chatRightsValues[11]
            )
            viewHolder.addUsersSwitch.isChecked =
                ChatRightsFlag.AddUsers.getValue(memberRights, chatRightsValues[6])
            viewHolder.editChatSwitch.isChecked =
                ChatRightsFlag.Change.getValue(memberRights, chatRightsValues[4])
            viewHolder.writeThreadsSwitch.isVisible = threadsFeatureConfig.isEnabled(chatInfo)
            viewHolder.writeThreadsSwitch.isChecked = memberRights.canWriteThreads
            viewHolder.startMeetingsSwitch.isVisible = checkMeetings()
            viewHolder.startMeetingsSwitch.isChecked =
                ChatRightsFlag.ManageMeetings.getValue(memberRights, chatRightsValues[15])
            // Stores the fetched version on the update use case, so the next update is made
            // against this state.
            updateChatSettingsUseCase.lastVersion = settings.version
        }
    }

    // The interactor is queried, but the meetings switch always stays hidden
    private fun checkMeetings(): Boolean {
        meetingsInteractor.isMeetingsEnabled(chatInfo)
        return false
    }

    /**
     * Inner class, so each switch listener calls back into the brick through the `onSwitched`
     * lambda passed at construction.
     */
    inner class ChatSettingsViewHolder(
        val root: View,
        onSwitched: () -> Unit
    ) {
        val writeMessagesSwitch = root.findViewById<ChatSettingsSwitch>(R.id.write_messages_switch).apply {
            onCheckedChangeListener = { onSwitched() }
        }

        val editMessagesSwitch = root.findViewById<ChatSettingsSwitch>(R.id.edit_messages_switch).apply {
            onCheckedChangeListener = { onSwitched() }
        }

        val writeImportantMessagesSwitch = root.findViewById<ChatSettingsSwitch>(R.id.write_important_messages_switch).apply {
            onCheckedChangeListener = { onSwitched() }
        }

        val pinMessagesSwitch = root.findViewById<ChatSettingsSwitch>(R.id.pin_messages_switch).apply {
            onCheckedChangeListener = { onSwitched() }
        }
        val addUsersSwitch = root.findViewById<ChatSettingsSwitch>(R.id.add_users_switch).apply {
            onCheckedChangeListener = { onSwitched() }
        }
        val editChatSwitch = root.findViewById<ChatSettingsSwitch>(R.id.edit_chat_switch).apply {
            onCheckedChangeListener = { onSwitched() }
        }
        val writeThreadsSwitch = root.findViewById<ChatSettingsSwitch>(R.id.write_threads).apply {
            onCheckedChangeListener = { onSwitched() }
        }
        val startMeetingsSwitch =  root.findViewById<ChatSettingsSwitch>(R.id.start_meetings).apply {
            onCheckedChangeListener = { onSwitched() }
        }

        /**
         * Fixed order matching the fields above, used for bulk blocked, visibility and enabled
         * changes.
         */
        val switches = listOf(
            writeMessagesSwitch,
            editMessagesSwitch,
            writeImportantMessagesSwitch,
            pinMessagesSwitch,
            addUsersSwitch,
            editChatSwitch,
            writeThreadsSwitch,
            startMeetingsSwitch
        )

        private var switchesEnabled: Boolean = true

        /**
         * Returns early when the value is unchanged, so repeated calls do not touch every switch
         * again.
         */
        fun setSwitchesEnabled(value: Boolean) {
            if (switchesEnabled == value) {
                return
            }
            switchesEnabled = value
            switches.forEach { switch ->
                switch.switchEnabled = value
            }
        }
    }
}
