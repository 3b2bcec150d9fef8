/*
 * Runs the form where the user names a new group chat or channel, adds a description and may pick
 * an avatar, then turns that input into a create request for the delegate. Typing in the name
 * field toggles the error text and create button, refreshes the toolbar menu item and, while no
 * image is chosen, redraws a letter avatar from the name's initials. An image pick goes through
 * the attachments controller and returns via onActivityResult, which starts a load into avatarView
 * kept in avatarRequest so it can be cancelled when replaced or destroyed. Name, description and
 * chosen avatar are saved to and restored from the Bundle, and the keyboard listener is registered
 * only between onStart and onStop.
 */
package com.yandex.messaging.ui.chatcreate.chatcreateinfo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import com.yandex.bricks.Brick
import com.yandex.bricks.BrickSlotView
import com.yandex.messaging.AvatarUrls
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.attachments.AttachmentsController
import com.yandex.messaging.attachments.AttachmentsFileTypes
import com.yandex.messaging.attachments.AttachmentsPickRequest
import com.yandex.messaging.attachments.AttachmentsResult
import com.yandex.messaging.files.ImageFileInfo
import com.yandex.messaging.internal.images.ChatAvatarTransformation
import experiments.ExperimentConfig
import com.yandex.images.ImageCreator
import com.yandex.messaging.views.MaxLengthInputFilter
import features.CallPermissionUtils
import com.yandex.messaging.internal.avatar.AvatarLoadingUtils
import chatcreationinfo.ChatCreateInfoArguments
import chatcreationinfo.ChatCreateInfoConfiguration
import chatcreationinfo.ChatCreateInfoDelegate
import chatcreationinfo.ChatCreateInfoToolbarBrick
import chatcreationinfo.KeyboardListener
import chatcreationinfo.RestoreAvatarRunnable
import metrics.Dimens
import uiutils.ProfileDrawables
import keyboard.KeyboardObserver
import logging.ErrorLogger
import ru.yandex.mobile.gasstations.R
import java.util.Locale
import java.util.UUID

class ChatCreateInfoBrick(
    private val activity: Activity,
    private val arguments: ChatCreateInfoArguments,
    private val chatCreateInfoDelegate: ChatCreateInfoDelegate,
    private val avatarLoadingUtils: AvatarLoadingUtils,
    private val toolbarBrick: ChatCreateInfoToolbarBrick,
    private val configuration: ChatCreateInfoConfiguration,
    private val attachmentsController: AttachmentsController,
    experimentConfig: ExperimentConfig
) : Brick() {
    /**
     * Inflated at construction, so every findViewById below runs while the brick is being
     * constructed.
     */
    private val view: View = inflate<View>(activity, R.layout.msg_b_chat_create_info)
    private val createButton: Button = view.findViewById(R.id.chat_create_btn)
    private val nameInput: EditText = view.findViewById(R.id.chat_create_input_name)
    private val descriptionInput: EditText = view.findViewById(R.id.chat_create_input_description)
    private val publicChannelGroup: Group = view.findViewById(R.id.chat_create_public_channel_group)
    private val publicChannelSwitch: SwitchCompat = view.findViewById(R.id.chat_create_public_channel_switch)
    private val publicChannelSubtitle: View = view.findViewById(R.id.chat_create_public_channel_subtitle)
    private val errorText: TextView = view.findViewById(R.id.chat_create_error_tv)
    private val avatarUploadText: TextView = view.findViewById(R.id.chat_create_input_avatar_upload_tv)
    private val avatarView: ImageView = view.findViewById(R.id.chat_create_input_avatar)
    private val keyboardObserver: KeyboardObserver = KeyboardObserver(view)
    /**
     * Used both as the load size and as the size given to ChatAvatarTransformation.
     */
    private val avatarSize: Int = avatarView.resources.getDimensionPixelSize(R.dimen.chat_create_avatar_size)
    private val keyboardListener: KeyboardListener = KeyboardListener(this)
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Non-null once an image is chosen or restored; while set, name edits no longer replace the
     * avatar with initials.
     */
    private var selectedAvatar: ImageFileInfo? = null
    /**
     * The load currently filling avatarView; kept so a newer pick or onDestroy can cancel it.
     */
    private var avatarRequest: ImageCreator? = null

    override fun getView(): View = view

    init {
        val toolbarSlot = view.findViewById<BrickSlotView>(R.id.chat_create_info_toolbar_slot)
        // Without a toolbar the slot is hidden and the create button is the only way to submit.
        if (configuration.hasToolbar)
        {
            toolbarBrick.attachTo(toolbarSlot)
            toolbarBrick.menuItem.setOnMenuItemClickListener {
                submit()
                true
            }
        }
        else {
            toolbarSlot.visibility = View.GONE
        }
        nameInput.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(it: CharSequence, p1: Int, p2: Int, p3: Int) {
                val text = it.toString()
                // A blank name, empty or whitespace only, hides the create button, and
                // updateToolbarVisibility also hides the menu item, so no create request can be
                // triggered from this form while the name is blank.
                if (text.isBlank()) {
                    errorText.visibility = View.VISIBLE
                    createButton.visibility = View.GONE
                } else {
                    errorText.visibility = View.GONE
                    createButton.visibility = View.VISIBLE
                }
                updateToolbarVisibility()
                if (selectedAvatar == null) {
                    if (text.isNotBlank()) {
                        val name = getName().trim()
                        ErrorLogger.assertFalse(null, name.isBlank())
                        // Initials: the first letter and every letter that follows a space
                        val letters = name.filterIndexed { index, _ ->
                            index == 0 || name[index - 1] == ' '
                        }.takeLast(2).uppercase(Locale.getDefault())

                        avatarView.setImageBitmap(
                            avatarLoadingUtils.avatarFactory.createLetterAvatar(Dimens.dp(66), letters, letters)
                        )
                    } else {
                        // A blank name with no chosen image falls back to the empty-profile
                        // picture.
                        avatarView.setImageBitmap(
                            ProfileDrawables.getBitmap(activity, R.drawable.msg_ic_empty_profile)
                        )
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {}
        })
        // Assigning the filters array replaces any filters the field already had, capping the name
        // at 250 characters and the description at 500.
        nameInput.filters = arrayOf<InputFilter>(MaxLengthInputFilter(250, nameInput.context))
        descriptionInput.filters = arrayOf<InputFilter>(MaxLengthInputFilter(500, descriptionInput.context))
        // Three label sets: a channel with the add-subscribers experiment on, a channel without
        // it, and a group chat.
        if (isChannel() && CallPermissionUtils.isAddSubscribersEnabled(experimentConfig)) {
            createButton.text = view.resources.getString(R.string.add_subscribers)
            errorText.text = view.resources.getString(R.string.channel_create_name_is_necessary_error)
        } else if (isChannel()) {
            createButton.text = view.resources.getString(R.string.btn_create_info_ready)
            errorText.text = view.resources.getString(R.string.channel_create_name_is_necessary_error)
        } else {
            createButton.text = view.resources.getString(R.string.add_participants)
            errorText.text = view.resources.getString(R.string.chat_create_name_is_necessary_error)
        }
        createButton.setOnClickListener { submit() }
        avatarUploadText.setOnClickListener { onAvatarClicked() }
        avatarView.setOnClickListener { onAvatarClicked() }
        nameInput.imeOptions = EditorInfo.IME_ACTION_NEXT
        nameInput.setRawInputType(InputType.TYPE_CLASS_TEXT)
    }

    override fun onStart() {
        super.onStart()
        // The toolbar item is recomputed on start, since keyboard state or orientation may have
        // changed while the brick was stopped.
        keyboardObserver.addListener(keyboardListener)
        updateToolbarVisibility()
    }

    override fun onStop() {
        super.onStop()
        keyboardObserver.removeListener(keyboardListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending image load so it does not write into the view after the brick is
        // destroyed.
        avatarRequest?.cancel()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick keeps the current avatar; a Multiple result throws
        // IllegalStateException through error().
        when (val result = attachmentsController.onActivityResult(requestCode, resultCode, data)) {
            AttachmentsResult.Cancelled -> {}

            is AttachmentsResult.Multiple -> error("unexpected multiple selection")

            is AttachmentsResult.Single -> {
                selectedAvatar = result.fileInfo
                // The previous load is cancelled before the new one starts, so an older, slower
                // load cannot overwrite the newly chosen image.
                avatarRequest?.cancel()
                avatarRequest = null
                selectedAvatar?.let { image ->
                    avatarRequest = startAvatarLoading(image)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation the Bundle is null, so both fields get null text, shown as empty, and
        // selectedAvatar stays null; setText also runs the name watcher before selectedAvatar is
        // restored below.
        nameInput.setText(savedInstanceState?.getString(KEY_NAME))
        descriptionInput.setText(savedInstanceState?.getString(KEY_DESCRIPTION))
        selectedAvatar = savedInstanceState?.getParcelable(
            KEY_AVATAR,
        )
        avatarRequest?.cancel()
        avatarRequest = null
        selectedAvatar?.let { image ->
            avatarRequest = startAvatarLoading(image)
        }
        // Posted to the main looper, so it runs only after onCreate has returned and the current
        // message is done.
        mainHandler.post(RestoreAvatarRunnable(this))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(KEY_NAME, getName())
        outState.putString(KEY_DESCRIPTION, descriptionInput.text.toString())
        // Stores null when no image was chosen, which onCreate reads back as no avatar.
        outState.putParcelable(KEY_AVATAR, selectedAvatar)
    }

    /**
     * Loads the image's URI at avatarSize, applies the round chat-avatar transformation at the
     * same size and targets avatarView; the request is returned so the caller can cancel it.
     */
    private fun startAvatarLoading(image: ImageFileInfo): ImageCreator {
        val avatarRequest = avatarLoadingUtils.start(image.uri.toString(), avatarSize)
        avatarRequest.transform(ChatAvatarTransformation(avatarSize))
        avatarRequest.into(avatarView)
        return avatarRequest
    }

    /**
     * The picker's result comes back through onActivityResult, because the intent is started with
     * the request code the controller supplies.
     */
    private fun onAvatarClicked() {
        attachmentsController.pick(
            AttachmentsPickRequest(
                AttachmentsFileTypes.IMAGES,
                R.string.attachment_storage_permission_explain_message
            )
        ) { intent, requestCode -> startActivityForResult(intent, requestCode) }
    }

    private fun submit() {
        // Each call draws a new random id, so two taps on create produce two requests with
        // different ids.
        val id = UUID.randomUUID().toString()
        val request: ChatRequest
        // Name and description are sent trimmed; a channel also carries the public switch state,
        // and both request kinds get an empty array.
        if (isChannel()) {
            request = AvatarUrls.createChannelRequest(id, getName().trim(), descriptionInput.text.toString().trim(), selectedAvatar, publicChannelSwitch.isChecked, emptyArray())
            chatCreateInfoDelegate.onCreateRequest(request)
        } else {
            request = AvatarUrls.createGroupChatRequest(id, getName().trim(), descriptionInput.text.toString().trim(), emptyArray(), selectedAvatar)
            chatCreateInfoDelegate.onCreateRequest(request)
        }
    }

    /**
     * The menu item is shown only when the name is not blank and the keyboard is shown or the root
     * view is wider than tall; for example a 1080x2340 portrait view with the keyboard hidden
     * keeps it hidden.
     */
    fun updateToolbarVisibility() {
        val isKeyboardShowed = keyboardObserver.isKeyboardShown()

        if (!nameInput.text.isBlank() && (isKeyboardShowed || view.rootView.height < view.rootView.width))
        {
            if (configuration.hasToolbar) toolbarBrick.menuItem.setVisible(true)
        } else {
            if (configuration.hasToolbar) toolbarBrick.menuItem.setVisible(false)
        }
    }

    /**
     * Returns the raw text; callers that need it trimmed trim it themselves.
     */
    private fun getName() = nameInput.text.toString()

    private fun isChannel() = arguments.isChannel()

    companion object {
        private const val KEY_NAME = "KEY_NAME"
        private const val KEY_DESCRIPTION = "KEY_DESCRIPTION"
        private const val KEY_AVATAR = "KEY_AVATAR"
    }
}
