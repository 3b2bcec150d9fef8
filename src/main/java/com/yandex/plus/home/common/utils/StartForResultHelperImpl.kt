/*
 * Starts an activity-result contract from the most recently opened activity and delivers its
 * results as a cold flow. Each collection waits for a live activity, attaches a
 * StartForResultFragment that holds the contract, the input and a callback, and passes every
 * result into the channel with trySend. Ending the collection removes the fragment.
 */
package com.yandex.plus.home.common.utils



import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContract
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take

internal class StartForResultHelperImpl : StartForResultHelper {
    private val helper: LastOpenActivityProvider = LastOpenActivityProvider

    override fun <Input : Any, Result> startActivityForResult(
        activityResultContract: ActivityResultContract<Input, Result>,
        input: Input,
    ): Flow<Result> = callbackFlow {
        // Suspends until lastOpened yields a reference whose activity has not been cleared;
        // cleared references come through as null and are skipped.
        val activity = LastOpenedActivityFlow(helper.lastOpened).filterNotNull().take(1).first()
        val fragment = StartForResultFragment<Input, Result>().apply {
            contract = activityResultContract
            callback = ActivityResultCallback { trySend(it) }
            inputProvider = { input }
        }
        @Suppress("DEPRECATION")
        val fragmentManager = activity.fragmentManager
        // The lookup runs before commit, so it finds only a fragment left by an earlier request
        // under the same tag, and removes it in the same transaction as the add.
        fragmentManager
            .beginTransaction()
            .add(fragment, "com.yandex.plus.home.StartForResultFragment.result-fragment")
            .also { transaction ->
                fragmentManager
                    .findFragmentByTag("com.yandex.plus.home.StartForResultFragment.result-fragment")
                    ?.let { transaction.remove(it) }
            }
            .commit()
        // Keeps the producer open until the collector cancels, then detaches the fragment.
        awaitClose { fragment.remove() }
    }
}
