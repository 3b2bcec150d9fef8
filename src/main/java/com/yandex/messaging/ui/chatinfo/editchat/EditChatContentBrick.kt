/*
 * Drives the edit-chat form: onCreate starts several chat flows that fill the name, description,
 * avatar and link fields and keep the last loaded values as baselines, and doSave compares the
 * fields against those baselines so only changes are sent. A new avatar comes from the attachments
 * picker, survives saved state and replaces the preview until the user saves or cancels. Edits in
 * the link field start a delayed server check of the alias, whose answer sets the status text and
 * drives the validity callback. Each new chat info recomputes which link, switch and settings
 * sections are visible, and onDestroy cancels the requests, closeables and posted callbacks held
 * here.
 */
package com.yandex.messaging.ui.chatinfo.editchat

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import androidx.transition.TransitionManager
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import displaychat.AvatarLoader
import displaychat.ChatItemView

import com.yandex.bricks.Brick
import com.yandex.bricks.BrickSlotView
import com.yandex.messaging.Cancelable
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.MessagingFlags
import com.yandex.messaging.attachments.AttachmentsController
import com.yandex.messaging.attachments.AttachmentsFileTypes
import com.yandex.messaging.attachments.AttachmentsPickRequest
import com.yandex.messaging.attachments.AttachmentsResult
import com.yandex.messaging.extension.flow.launchIn
import com.yandex.messaging.files.ImageFileInfo
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.GetChatDescriptionUseCase
import callbacks.Job
import com.yandex.messaging.internal.authorized.EditChatCallFactory
import com.yandex.messaging.internal.chat.domain.GetChatLinkUseCase
import com.yandex.messaging.internal.images.ChatAvatarTransformation
import com.yandex.messaging.views.KeyboardAwareTextInputEditText
import com.yandex.messaging.views.PrefixEditText

import experiments.ExperimentConfig
import com.yandex.images.ImageCreator as ImageRequest
import clipboard.ClipboardController
import viewutils.ViewUtils
import com.yandex.messaging.views.MaxLengthInputFilter
import utils.CallPermissionUtils
import com.yandex.messaging.internal.avatar.AvatarLoadingUtils
import disposable.Disposable
import chatrights.ChatRights
import chatinfo.ChatInfoUseCase
import com.yandex.messaging.internal.backendconfig.GetChatLinkHiddenUseCase
import threads.ThreadsFeatureConfig
import theme.ActivityDrawables

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

import ru.yandex.mobile.gasstations.R

/**
 * Implements ChatItemView so the avatar loader subscription made in onCreate can hand the name and
 * avatar back through setNameAndAvatar.
 */
internal class EditChatContentBrick(
    private val activity: Activity,
    private val chatRequest: ChatRequest,
    private val displayChatObservable: AvatarLoader,
    private val getChatDescriptionUseCase: GetChatDescriptionUseCase,
    private val getChatInfoUseCase: ChatInfoUseCase,
    private val getChatLinkHiddenUseCase: GetChatLinkHiddenUseCase,
    private val getChatLinkUseCase: GetChatLinkUseCase,
    private val getChatRightsUseCase: GetChatRightsUseCase,
    private val avatarLoadingUtils: AvatarLoadingUtils,
    private val callFactory: EditChatCallFactory,
    private val clipboardController: ClipboardController,
    private val chatSettingsBrick: ChatSettingsBrick,
    private val experimentConfig: ExperimentConfig,
    private val attachmentsController: AttachmentsController,
    private val threadsFeatureConfig: ThreadsFeatureConfig
) : Brick(), ChatItemView {
    private val rootView = inflate<View>(activity, R.layout.msg_b_edit_chat)
    private val editContainer = rootView.findViewById<ViewGroup>(R.id.messaging_edit_chat_container)
    private val nameEdit =
        rootView.findViewById<KeyboardAwareTextInputEditText>(R.id.messaging_edit_name).apply {
            // Assigning the array replaces any filters from the layout and caps the name at 250
            // characters; the description below is capped at 500.
            filters = arrayOf<InputFilter>(MaxLengthInputFilter(250, activity))
        }
    private val descriptionEdit = rootView.findViewById<EditText>(R.id.messaging_edit_description).apply {
        filters = arrayOf<InputFilter>(MaxLengthInputFilter(500, activity))
    }
    private val avatarView = rootView.findViewById<ImageView>(R.id.messaging_edit_avatar).apply {
        // The avatar image and the separate button both open the same image picker.
        setOnClickListener { editAvatar() }
    }
    private val avatarButton = rootView.findViewById<View>(R.id.messaging_edit_avatar_button).apply {
        setOnClickListener { editAvatar() }
    }
    private val progressView = rootView.findViewById<View>(R.id.messaging_edit_progress)
    private val publicGroup = rootView.findViewById<Group>(R.id.messaging_edit_chat_public_group)
    private val channelPublicityText =
        rootView.findViewById<TextView>(R.id.messaging_edit_channel_publicity_text)
    private val publicSwitch =
        rootView.findViewById<SwitchCompat>(R.id.messaging_edit_chat_public_switch)
    private val inviteLinkLayout = rootView.findViewById<View>(
        R.id.messaging_edit_chat_invite_link_layout
    )
    private val linkGroupTitle =
        rootView.findViewById<View>(R.id.messaging_edit_chat_link_group_title) as TextView
    private val linkDivider = rootView.findViewById<View>(R.id.messaging_edit_chat_link_divider)
    private val linkStub = rootView.findViewById<View>(R.id.messaging_edit_chat_link_stub)
    private val linkEdit = rootView.findViewById<PrefixEditText>(R.id.messaging_edit_chat_link)
    private val linkSymbols = rootView.findViewById<View>(R.id.messaging_edit_chat_link_symbols)
    private val linkStatus =
        rootView.findViewById<View>(R.id.messaging_edit_chat_link_status) as TextView
    private val linkStatusProgress =
        rootView.findViewById<View>(R.id.messaging_edit_chat_link_status_progress)
    private val copyLinkGroup =
        rootView.findViewById<View>(R.id.messaging_copy_link_group)
    private val copyInviteLink =
        rootView.findViewById<TextView>(R.id.messaging_copy_invite_link)
    private val shareInviteLink =
        rootView.findViewById<View>(R.id.messaging_share_invite_link)
    private val updateLinkGroup =
        rootView.findViewById<View>(R.id.messaging_update_link_group)
    /**
     * create can return null, which is why onDestroy stops it through a safe call.
     */
    private val inviteLinkArrow =
        AnimatedVectorDrawableCompat.create(activity, R.drawable.msg_anim_invite_link_arrow)

    /**
     * Used only to delay alias checks; every removeCallbacksAndMessages(null) call here clears all
     * of its pending posts at once.
     */
    private val handler = Handler()
    private val aliasWatcher = AliasWatcher()
    /**
     * Holds the avatar loader subscription; entries may be null and are all closed and cleared in
     * onDestroy.
     */
    private val closeables = ArrayList<Disposable?>()
    /**
     * The preview load for a picked avatar file, kept so a cancel or onDestroy can stop it.
     */
    private var avatarRequest: ImageRequest? = null
    /**
     * The in-flight save; a new save cancels it, and its callbacks reset it to null once they run.
     */
    private var pendingCancelable: Cancelable? = null
    private var chatInfoCancelable: Cancelable? = null
    private var aliasCheckCall: Cancelable? = null
    /**
     * chatName, chatDescription and chatAlias are the last values loaded from the chat, used as
     * baselines by doSave, showChatDescription and the alias watcher.
     */
    private var chatName: String? = null
    private var chatDescription: String? = null
    private var chatAvatar: Drawable? = null
    private var chatAlias: String? = null
    /**
     * The picked avatar that has not been saved yet; doSave sends it as is, so null means no
     * avatar change.
     */
    private var pendingAvatarFile: ImageFileInfo? = null
    private var chatInfo: ChatInfo? = null
    /**
     * Starts true, so the form counts as valid until an alias check reports an error.
     */
    private var aliasValid = true
    /**
     * Receives the form's validity from setNameAndAvatar and from every alias check result or
     * reset.
     */
    var validityListener: ((Boolean) -> Unit)? = null

    /**
     * Public chats offer a new link only while they have no alias; other chats follow the
     * invite-link switch. Example: a public chat with alias "team" gives false, so the update-link
     * row is hidden.
     */
    private val canUpdateLink: Boolean
        get() = if (chatInfo?.isPublic == true) {
            chatAlias.isNullOrEmpty()
        } else {
            publicSwitch.isChecked
        }

    init {
        // The settings brick is attached at once but stays hidden until onChatInfo initializes it
        // and the chat rights allow changes.
        chatSettingsBrick.attachTo(rootView.findViewById<BrickSlotView>(R.id.chat_settings_slot))
        ViewUtils.hide(chatSettingsBrick.viewHolder.root, false)
        rootView.findViewById<TextView>(R.id.messaging_update_link).apply {
            setOnClickListener(::onUpdateLinkClicked)
            setCompoundDrawablesWithIntrinsicBounds(inviteLinkArrow, null, null, null)
        }
    }

    override fun getView() = rootView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores a picked but unsaved avatar after recreation and reloads its preview.
        savedInstanceState?.getParcelable<ImageFileInfo>(KEY_AVATAR)?.also {
            pendingAvatarFile = it
            avatarRequest = loadAvatar(it)
        }
        // The loader calls setNameAndAvatar on this brick with a 108dp-sized avatar; the returned
        // handle is closed in onDestroy.
        closeables.add(displayChatObservable.subscribe(chatRequest, R.dimen.avatar_size_108, this))
        // The chat info flow is collected twice: once for the full info and once mapped to just
        // the alias.
        getChatInfoUseCase.getChatInfo(chatRequest).launchIn(brickScope) { onChatInfo(it) }
        getChatInfoUseCase.getChatInfo(chatRequest).map { it.alias }.launchIn(brickScope) { gotChatAlias(it) }
        getChatDescriptionUseCase.observe(chatRequest).launchIn(brickScope) { showChatDescription(it) }
        getChatLinkUseCase.getChatLink(chatRequest).launchIn(brickScope) { gotChatLink(it) }
        getChatLinkHiddenUseCase.getChatLinkHidden(chatRequest).launchIn(brickScope) { gotChatLinkHidden(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores null when nothing was picked, so onCreate then restores nothing.
        outState.putParcelable(KEY_AVATAR, pendingAvatarFile)
    }

    override fun onDestroy() {
        super.onDestroy()
        closeables.apply {
            forEach { it?.close() }
            clear()
        }
        avatarRequest?.cancel()
        avatarRequest = null
        pendingCancelable?.cancel()
        pendingCancelable = null
        inviteLinkArrow?.stop()
        chatInfoCancelable?.cancel()
        chatInfoCancelable = null
        handler.removeCallbacksAndMessages(null)
        aliasCheckCall?.cancel()
        aliasCheckCall = null
    }

    /**
     * The form stays hidden behind the progress view until this first call reveals it.
     */
    override fun setNameAndAvatar(name: String, avatar: Drawable) {
        chatName = name
        nameEdit.visibility = View.VISIBLE
        descriptionEdit.visibility = View.VISIBLE
        avatarView.visibility = View.VISIBLE
        avatarButton.visibility = View.VISIBLE
        progressView.visibility = View.GONE
        // The loaded name fills the field only while it is empty, so later updates don't overwrite
        // what the user typed.
        if (nameEdit.text.isNullOrEmpty()) {
            nameEdit.setText(name)
        }
        chatAvatar = avatar
        // A picked avatar keeps its preview; the loaded one is still stored so a cancel can
        // restore it.
        if (pendingAvatarFile == null) {
            avatarView.setImageDrawable(avatar)
        }
        // Once the name has loaded, the form's validity follows the last alias check.
        notifyValidity(aliasValid)
    }

    private fun showChatDescription(newDescription: String?) {
        // Fill the field only while it still shows the last loaded description, so user edits are kept.
        if (descriptionEdit.text?.toString().orEmpty() == chatDescription.orEmpty()) {
            descriptionEdit.setText(newDescription)
        }
        // The baseline is updated only after the comparison above. Example: loaded "A", field "A",
        // new "B" fills the field with "B"; had the user typed "C", the field keeps "C" and the
        // baseline becomes "B".
        chatDescription = newDescription
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The attachments controller turns the raw activity result into a single, multiple or
        // cancelled result.
        val result = attachmentsController.onActivityResult(requestCode, resultCode, data)
        when (result) {
            is AttachmentsResult.Single -> {
                pendingAvatarFile = result.fileInfo
                avatarRequest = loadAvatar(result.fileInfo)
            }
            is AttachmentsResult.Multiple -> throw IllegalStateException("unexpected multiple selection")
            // Cancelling drops the pending file, so a later save sends no avatar, and the last
            // loaded avatar is shown again.
            AttachmentsResult.Cancelled -> {
                avatarRequest?.cancel()
                avatarRequest = null
                pendingAvatarFile = null
                avatarView.setImageDrawable(chatAvatar)
            }
        }
    }

    fun editAvatar() {
        val req = AttachmentsPickRequest(
            AttachmentsFileTypes.IMAGES,
            R.string.attachment_storage_permission_explain_message
        )
        // Passes this brick's startActivityForResult so the picker's result arrives in
        // onActivityResult.
        attachmentsController.pick(req, ::startActivityForResult)
    }

    /**
     * Loads the file into the avatar view at the edit-avatar size with the chat avatar
     * transformation, returning the request so it can be cancelled.
     */
    private fun loadAvatar(fileInfo: ImageFileInfo): ImageRequest {
        val size = activity.resources.getDimensionPixelSize(R.dimen.chat_edit_avatar_size)
        return avatarLoadingUtils.start(fileInfo.uri.toString(), size).apply {
            transform(ChatAvatarTransformation(size))
            into(avatarView)
        }
    }

    private fun gotChatAlias(alias: String?) {
        chatAlias = alias
        // Attach the watcher only after the initial text is set, so it does not trigger a check
        linkEdit.removeTextChangedListener(aliasWatcher)
        linkEdit.setText(alias)
        linkEdit.addTextChangedListener(aliasWatcher)
        // If this emission comes before onChatInfo has stored chatInfo, canUpdateLink falls back
        // to the switch; onChatInfo recomputes this visibility.
        updateLinkGroup.visibility = if (canUpdateLink) View.VISIBLE else View.GONE
    }

    /**
     * The listeners capture this emission's link, so a later link replaces them, and a null link
     * makes both clicks do nothing.
     */
    private fun gotChatLink(link: String?) {
        copyInviteLink.text = link
        copyInviteLink.setOnClickListener {
            link?.let { copyLink(it) }
        }

        shareInviteLink.setOnClickListener {
            link?.let { shareInviteLink(it) }
        }
    }

    private fun shareInviteLink(link: String) {
        // The invite text is formatted with the currently loaded chat name.
        val title = String.format(activity.getString(R.string.invite_text), chatName)
        clipboardController.shareText(activity, title, link)
    }

    private fun copyLink(link: String) {
        clipboardController.copyInviteLink(activity, chatName, link)
    }

    /**
     * Sends what was changed (the name, the description, a public chat's alias, a picked avatar) to the server;
     * once it has them the screen goes back, else it says the change failed and the form stays as it is.
     */
    fun doSave() {
        // Each value is trimmed and sent only if it differs from its baseline, otherwise null.
        // Example: "  Team " becomes "Team" and is sent as null when chatName is "Team". An empty
        // name is never sent, while an emptied description is sent when the baseline was not
        // empty.
        val name = nameEdit.text?.toString()?.trim().orEmpty()
        val description = descriptionEdit.text?.toString()?.trim().orEmpty()
        val alias = linkEdit.textEscapePrefix.toString()
        val update = ChatInfo(
            chatRequest.id(),
            name = name.takeIf { it.isNotEmpty() && it != chatName },
            description = description.takeIf { it != chatDescription.orEmpty() },
            alias = alias.takeIf { chatInfo?.isPublic == true && it.isNotEmpty() && it != chatAlias },
            avatar = pendingAvatarFile,
        )
        // Any earlier save is cancelled, so only the answer to the latest one is handled.
        progressView.visibility = View.VISIBLE
        pendingCancelable?.cancel()
        // The server's answers come on the messenger's logic thread; the screen hears of them on its own.
        pendingCancelable = callFactory.ChatInfoUpdate(update, object : Job {
            override fun onSuccess() {
                rootView.post {
                    pendingCancelable = null
                    // Success leaves the screen by simulating a back press on the activity.
                    activity.onBackPressed()
                }
            }

            override fun onFailure() {
                rootView.post {
                    pendingCancelable = null
                    // On failure the progress view is hidden and the fields keep the user's edits
                    // so the save can be retried.
                    progressView.visibility = View.GONE
                    Toast.makeText(activity, R.string.messaging_edit_chat_failed, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    private fun notifyValidity(isValid: Boolean) {
        validityListener?.invoke(isValid)
    }

    /**
     * A hidden link shows only the stub and drops the layout's rounded background.
     */
    private fun gotChatLinkHidden(linkIsHidden: Boolean) {
        if (linkIsHidden) {
            linkStub.visibility = View.VISIBLE
            linkEdit.visibility = View.GONE
            linkSymbols.visibility = View.GONE
            inviteLinkLayout.background = null
        } else {
            linkStub.visibility = View.GONE
            // The edit field is shown again only for a loaded public chat with link editing
            // enabled and a new enough chat version; otherwise its visibility stays as onChatInfo
            // left it.
            if (chatInfo?.let {
                    it.isPublic && !CallPermissionUtils.isChatLinkEditingDisabled(experimentConfig) &&
                        isInviteLinkEditable(it)
                } == true) {
                linkEdit.visibility = View.VISIBLE
                linkSymbols.visibility = View.VISIBLE
            }
            inviteLinkLayout.setBackgroundResource(R.drawable.msg_messaging_round_rect)
        }
    }

    private fun isInviteLinkEditable(chatInfo: ChatInfo): Boolean {
        // Example: with a minimum version of 5 from the experiment config, a chat at version 4 is
        // not editable and gets the stub instead of the field.
        return chatInfo.version >= experimentConfig.getInt(MessagingFlags.CHAT_ALIAS_CHANGE_MIN_CHAT_VERSION)
    }

    private fun onChatInfo(chatInfo: ChatInfo) {
        this.chatInfo = chatInfo
        // The switch and its group appear only for non-public chats, where the switch toggles the
        // invite link.
        publicSwitch.visibility = if (chatInfo.isPublic.not()) View.VISIBLE else View.GONE
        publicGroup.visibility = if (chatInfo.isPublic.not()) View.VISIBLE else View.GONE
        channelPublicityText.visibility = View.GONE
        publicSwitch.setText(
            if (chatInfo.isPublic) {
                R.string.public_channel_subtitle
            } else {
                R.string.enable_invite_link
            }
        )
        // The listener is removed before setting the checked state and attached again after, so
        // applying the server value doesn't run it.
        publicSwitch.setOnCheckedChangeListener(null)
        publicSwitch.isChecked =
            if (chatInfo.isPublic) chatInfo.publicChannelEnabled else chatInfo.inviteLinkEnabled
        publicSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (this.chatInfo?.isPublic != true) {
                copyLinkGroup.visibility = if (isChecked) View.VISIBLE else View.GONE
                updateLinkGroup.visibility =
                    if (canUpdateLink) View.VISIBLE else View.GONE
            }
        }
        // Public chats with link editing enabled get the title, divider and either the stub or the
        // edit field, chosen by the chat version.
        val useNewVisibility = chatInfo.isPublic && !CallPermissionUtils.isChatLinkEditingDisabled(experimentConfig)
        linkGroupTitle.visibility = if (useNewVisibility) View.VISIBLE else View.GONE
        linkDivider.visibility = if (useNewVisibility) View.VISIBLE else View.GONE
        linkStub.visibility =
            if (useNewVisibility && !isInviteLinkEditable(chatInfo)) View.VISIBLE else View.GONE
        linkEdit.visibility =
            if (useNewVisibility && isInviteLinkEditable(chatInfo)) View.VISIBLE else View.GONE
        linkSymbols.visibility =
            if (useNewVisibility && isInviteLinkEditable(chatInfo)) View.VISIBLE else View.GONE
        // The copy row shows for public chats, or for other chats while the invite-link switch is
        // on.
        copyLinkGroup.visibility =
            if (this.chatInfo?.isPublic == true || publicSwitch.isChecked) View.VISIBLE else View.GONE
        updateLinkGroup.visibility = if (canUpdateLink) View.VISIBLE else View.GONE
        val threadsEnabled = threadsFeatureConfig.isEnabled(chatInfo)
        // Settings are offered when the chat allows them and is either non-public or has threads
        // enabled.
        if (chatInfo.showSettings && (!chatInfo.isPublic || threadsEnabled)) {
            // Initialized only once, so later chat info emissions don't reach the settings brick;
            // afterwards the rights flow alone shows or hides it.
            if (!chatSettingsBrick.isInitialized) {
                chatSettingsBrick.chatInfo = chatInfo
                chatSettingsBrick.initialize()
                getChatRightsUseCase.getChatRights(chatRequest).onEach { rights: ChatRights ->
                    if (rights.changeRights) {
                        ViewUtils.show(chatSettingsBrick.viewHolder.root, false)
                    } else {
                        ViewUtils.hide(chatSettingsBrick.viewHolder.root, false)
                    }
                }.launchIn(brickScope)
            }
        }
    }

    /**
     * With the link field focused, the pending delayed check is dropped and the alias is checked
     * at once; otherwise the tap only focuses the field.
     */
    private fun onUpdateLinkClicked(v: View) {
        if (linkEdit.hasFocus()) {
            handler.removeCallbacksAndMessages(null)
            aliasWatcher.checkAlias(linkEdit.textEscapePrefix.toString())
        } else {
            linkEdit.requestFocus()
        }
    }

    private fun setLinkStatusVisible(visible: Boolean) {
        // The tag remembers the last applied state, so the animated transition runs only on a real
        // change; the initial null tag lets the first call always apply.
        if (visible != linkStatus.tag) {
            linkStatus.tag = visible
            TransitionManager.beginDelayedTransition(editContainer, null)
            linkStatus.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Checks the typed alias on the server and reports the result in the status text and through
     * the validity callback.
     */
    private inner class AliasWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val alias = linkEdit.textEscapePrefix.toString()
            // Each edit drops the pending check, so a check runs only after 100 ms without typing.
            // Example: typing "a", "ab", "abc" quickly checks only "abc".
            handler.removeCallbacksAndMessages(null)
            if (alias.isNotEmpty() && alias != chatAlias) {
                handler.postDelayed({ checkAlias(alias) }, 100)
            } else {
                // An empty or unchanged alias needs no check: the in-flight one is cancelled, the
                // status is hidden and the form counts as valid.
                aliasCheckCall?.cancel()
                aliasCheckCall = null
                ViewUtils.hide(linkStatusProgress, true)
                setLinkStatusVisible(false)
                aliasValid = true
                notifyValidity(true)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        fun checkAlias(alias: String) {
            ViewUtils.show(linkStatusProgress, true)
            // Cancels the previous check before starting a new one for this alias.
            aliasCheckCall?.cancel()
            aliasCheckCall = callFactory.checkAlias(alias) { error ->
                rootView.post {
                    ViewUtils.hide(linkStatusProgress, true)
                    setLinkStatusVisible(true)
                    val resourceId = error?.displayTextResId ?: R.string.messaging_check_alis_success
                    val resourceColor: Int = if (error != null) {
                        R.attr.messagingCommonDestructiveColor
                    } else {
                        R.attr.messagingCommonAccentTextColor
                    }
                    linkStatus.setTextColor(ActivityDrawables.getColorFromAttr(rootView.context, resourceColor))
                    linkStatus.setText(resourceId)
                    aliasValid = error == null
                    notifyValidity(aliasValid)
                }
            }
        }
    }

    companion object {
        /**
         * Bundle key for the picked but unsaved avatar file.
         */
        private const val KEY_AVATAR = "avatar"
    }
}
