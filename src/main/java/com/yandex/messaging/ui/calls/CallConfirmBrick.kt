/*
 * Asks whether to start a call in a chat, then either opens the call or closes the screen. On
 * attach it checks that calls are enabled and may show a yes/no dialog; proceed() checks
 * authorization before looking up chat info. The confirmed flag links that dialog to proceed(). A
 * delayed progress dialog appears while the lookup runs, and detaching cancels its timer and
 * dismisses it without firing its listener.
 */
package com.yandex.messaging.ui.calls

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import asserts.Assert
import callchecks.CallChecker
import callui.Timer
import time.Clock
import com.yandex.bricks.Brick
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.MessagingFlags
import com.yandex.messaging.extension.flow.onFirst
import com.yandex.messaging.internal.GetChatInfoUseCase
import com.yandex.messaging.internal.auth.AuthorizationObservable
import com.yandex.messaging.internal.entities.message.calls.CallParams
import experiments.ExperimentConfig
import featureflags.Resolver
import kotlinx.coroutines.flow.launchIn
import ru.yandex.mobile.gasstations.R
import themes.getThemeColor

class CallConfirmBrick(
    clock: Clock,
    private val activity: Activity,
    private val chatRequest: ChatRequest,
    private val outgoingCallParams: CallParams,
    private val navigationDelegate: CallConfirmNavigationDelegate,
    private val authObservable: AuthorizationObservable,
    private val getChatInfoUseCase: GetChatInfoUseCase,
    private val features: Resolver,
    private val callChecker: CallChecker,
    private val flagsChecker: ExperimentConfig
) : Brick() {

    private var progressDialog: Dialog? = null

    /**
     * The progress dialog is built only when this timer fires; onBrickDetach cancels the timer, so
     * a brick detached earlier never shows it.
     */
    private val progressTimer = Timer(clock, 600L, null) {
        val dialog = Dialog(activity)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val progressBar = ProgressBar(activity)
        progressBar.indeterminateTintList =
            ColorStateList.valueOf(activity.getThemeColor(R.attr.messagingCommonAccentColor))
        dialog.setContentView(progressBar)
        // Dismissing the spinner, for instance with back, ends the flow through finishCallback;
        // onBrickDetach removes this listener before its own dismiss so that path does not.
        dialog.setOnDismissListener { finishCallback?.finish() }
        dialog.show()
        progressDialog = dialog
    }

    init {
        androidx.camera.core.d_2.l()
    }

    private val container = FrameLayout(activity)

    var finishCallback: CallConfirmCallback? = null
    /**
     * Set by proceed(); the confirmation dialog's dismiss listener reads it to tell a 'yes' from a
     * 'no' or a cancel.
     */
    var confirmed = false

    override fun onBrickDetach() {
        super.onBrickDetach()
        progressTimer.cancel()
        progressDialog?.setOnDismissListener(null)
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun proceed() {
        confirmed = true
        // Unauthorized users skip the chat lookup, and the flow ends through finishCallback rather
        // than navigationDelegate.
        if (authObservable.isAuthorized()) {
            progressTimer.start()
            subscribeForChat()
        } else {
            Assert.assertNotNull(null, finishCallback)
            finishCallback?.finish()
        }
    }

    fun subscribeForChat() {
        // With chat data, a call carrying a guid is allowed when the chat has calls enabled or
        // restricted, otherwise CallChecker decides; the screen finishes either way, after
        // openCall when allowed. No data and no error leaves the screen open.
        getChatInfoUseCase(chatRequest).onFirst {
            it.data?.let { chatInfo ->
                val isAllowed = if (outgoingCallParams.guid != null) {
                    (chatInfo.callEnabled || chatInfo.callRestricted)
                } else {
                    callChecker.isCallAllowed(chatInfo)
                }
                if (isAllowed) {
                    navigationDelegate.openCall(chatRequest, outgoingCallParams)
                    navigationDelegate.finish()
                } else {
                    navigationDelegate.finish()
                }
            }
            // An error finishes the screen apart from the data branch above.
            if (it.error != null) {
                navigationDelegate.finish()
            }
        }.launchIn(brickScope)
    }

    override fun onBrickAttach() {
        super.onBrickAttach()
        Assert.assertNotNull(null, finishCallback)
        // Disabled calls finish at once; with the confirmation flag on, proceed() runs only from
        // the 'yes' button, otherwise it runs directly.
        if (features.isCallsEnabled) {
            if (flagsChecker.isEnabled(MessagingFlags.CALLS_CONFIRMATION)) {
                AlertDialog.Builder(activity, R.style.Messaging_AlertDialog)
                    .setMessage(R.string.calls_confirm_question)
                    .setPositiveButton(R.string.button_yes) { _, _ -> proceed() }
                    .setNegativeButton(R.string.button_no) { _, _ -> }
                    .setOnDismissListener { if (!confirmed) navigationDelegate.finish() }
                    .show()
            } else {
                proceed()
            }
        } else {
            navigationDelegate.finish()
        }
    }

    override fun getView(): View = container

    /**
     * openCall is followed by finish when a call is allowed; finish alone is used when it is
     * refused, declined or the lookup errors.
     */
    interface CallConfirmNavigationDelegate {
        fun openCall(chatRequest: ChatRequest, callParam: CallParams)
        fun finish()
    }

    interface CallConfirmCallback {
        fun finish()
    }
}
