/*
 * Menu action that asks the controller's call starter for an audio call in the menu data's chat,
 * unless a call is already active, in which case only a toast appears. Call permissions only
 * decide whether the call helper is dismissed first.
 */
package com.yandex.messaging.internal.menu

import android.widget.Toast
import com.yandex.messaging.internal.entities.message.calls.CallParams
import com.yandex.messaging.internal.entities.message.calls.CallType
import com.yandex.messaging.internal.menu.ChatHolderDialogMenuViewController.MenuActionData
import com.yandex.xplat.payment.sdk.CallPermissionUtils
import ru.yandex.mobile.gasstations.R

internal class AddAudioCallAction(
    private val controller: ChatHolderDialogMenuViewController,
    private val data: MenuActionData,
) : Function0<Unit> {
    override fun invoke() {
        // With call permissions granted, the call helper is dismissed before the call starts. The
        // active-call check applies before any call is started.
        if (data.callState.isCallActive()) {
            Toast.makeText(
                controller.activity, R.string.messaging_already_have_call_text,
                Toast.LENGTH_SHORT
            ).show()
        } else if (CallPermissionUtils.hasCallPermissions(controller.fragment)) {
            controller.callHelper.dismiss()
            controller.callStarter.startCall(data.chatRequest, CallParams(CallType.AUDIO))
        } else {
            // Same start request as the permitted branch, but the call helper is left as it is.
            controller.callStarter.startCall(data.chatRequest, CallParams(CallType.AUDIO))
        }
    }
}
