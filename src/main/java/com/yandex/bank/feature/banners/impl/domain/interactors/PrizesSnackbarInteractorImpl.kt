package com.yandex.bank.feature.banners.impl.domain.interactors

import android.content.Context
import androidx.activity.result.d_2
import com.yandex.bank.feature.banners.api.PrizeHintEntity
import mq.PrizesSnackbarInteractor
import oq.PrizesStorage
import ru.yandex.mobile.gasstations.R

internal class PrizesSnackbarInteractorImpl(
    private val prizesStorageImpl: PrizesStorage
) : PrizesSnackbarInteractor {

    /** Returns whether the hint was already shown and marks it as shown. */
    private fun isPrizeHintIdAlreadyShown(prizeHintId: String): Boolean {
        val key = "prize_hint_id:$prizeHintId"
        val alreadyShown = prizesStorageImpl.preferences.getBoolean(key, false)
        if (!alreadyShown) {
            prizesStorageImpl.preferences.edit().apply {
                putBoolean(key, true)
                // commit() writes synchronously, so the flag is stored before the hint text is
                // returned.
                commit()
            }
        }
        return alreadyShown
    }

    override fun getHintsMergedText(
        context: Context,
        prizeHintEntities: List<PrizeHintEntity>
    ): String? = prizeHintEntities
        .filter { !isPrizeHintIdAlreadyShown(it.id) }
        .filter { it.text.isNotBlank() }
        .takeIf { it.isNotEmpty() }
        ?.let {
            if (it.size == 1) it.first().text else {
                val andPhrase = context.getString(R.string.bank_sdk_loyalty_prizes_snackbar_subtitle_and)
                val lastHint = it.last()
                val lastHintText = lastHint.text
                d_2.e(" ", andPhrase, lastHintText).run {
                    // Example: hints A, B and C join to "A, B, C". The trailing ", C" is then replaced by
                    // the text built from andPhrase and C.
                    it.joinToString(", ") { hintEntity -> hintEntity.text }.removeSuffix(", $lastHintText") + this
                }
            }
        }
}
