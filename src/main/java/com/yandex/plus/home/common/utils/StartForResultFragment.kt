/*
 * Runs a single activity-for-result round trip through a headless platform fragment. The caller
 * sets contract, callback and inputProvider before the fragment is created. onCreate builds the
 * intent from the contract and input and starts it, and onActivityResult parses the answer with
 * the same contract and hands it to the callback. If there is no contract or no input, the
 * fragment removes itself.
 */
package com.yandex.plus.home.common.utils

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContract

/** A headless fragment that starts one activity for a result and hands the result to [callback]. */
@Suppress("DEPRECATION")
internal class StartForResultFragment<Input, Result> : android.app.Fragment() {
    var contract: ActivityResultContract<Input, Result>? = null
    var callback: ActivityResultCallback<Result>? = null
    var inputProvider: (() -> Input)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contract = contract ?: return remove()
        val input = inputProvider?.invoke() ?: return remove()
        // Only a first creation starts the activity; a restored fragment waits for the result that
        // is already pending.
        if (savedInstanceState == null) startActivityForResult(contract.createIntent(activity, input), REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        val contract = contract ?: return
        callback?.onActivityResult(contract.parseResult(resultCode, data))
    }

    fun remove() {
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    private companion object {
        const val REQUEST_CODE = 0x504c
    }
}
