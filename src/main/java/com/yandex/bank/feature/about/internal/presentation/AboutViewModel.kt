/*
 * Backs the about screen. Its initial state maps the menu provider's entries to AboutItem rows and
 * adds a localized version line and the provider's icon. It also counts taps on the coin image. On
 * the fifth tap it copies the metrics UUID to the clipboard and emits a command telling the view
 * that it was copied.
 */
package com.yandex.bank.feature.about.internal.presentation

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.text.Text
import contract.AboutViewAction
import contract.AboutViewCommand
import contract.AboutViewState
import contract.AboutViewStateMapper
import domain.AboutFeatureDeeplinkResolver
import domain.AboutFeatureMenuDataProvider
import domain.AboutFeatureUuidProvider
import entities.AboutItem
import kotlinx.coroutines.launch
import ru.yandex.mobile.gasstations.R

@SuppressLint("StaticFieldLeak")
internal class AboutViewModel(
    private val context: Context,
    val aboutFeatureDeeplinkResolver: AboutFeatureDeeplinkResolver,
    private val aboutFeatureUuidProvider: AboutFeatureUuidProvider,
    private val aboutFeatureMenuDataProvider: AboutFeatureMenuDataProvider
) : BaseViewModel<AboutViewAction, AboutViewState>(
    {
        val items = aboutFeatureMenuDataProvider
            .get()
            .map { AboutItem(it.title, it.action) }
        /**
         * The localized title is followed by a version number that is fixed in code.
         */
        val version = context.getString(R.string.bank_sdk_about_version_title) + " 0.112.0.5865"
        AboutViewState(
            items = items,
            version = version,
            icon = aboutFeatureMenuDataProvider.iconResId
        )
    },
    AboutViewStateMapper
) {
    private var clickCount = 0
    private var lastClickTime = 0L

    // The fifth tap copies the metrics UUID; taps within 3.5 s after that are ignored
    fun onImageCoinClick() {
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            // After a fifth tap at time T, a tap at T+3000 returns unchanged. A tap at T+4000
            // resets the count and becomes tap one of a new series.
            if (clickCount == 5) {
                if (now - lastClickTime <= 3500L) {
                    return@launch
                }
                clickCount = 0
            }
            // Taps one to four only record their time, and gaps between them are never checked, so
            // slow taps still count.
            if (++clickCount != 5) {
                lastClickTime = now
                return@launch
            }
            val uuid = aboutFeatureUuidProvider.getUuid()
            // With no UUID, nothing is copied, but the count stays at 5 and the lockout still
            // applies.
            if (uuid != null) {
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText("Bank metrical UUID", uuid))
                emitSideEffect(AboutViewCommand(Text.Resource(R.string.bank_sdk_about_uuid_was_copied)))
            }
            lastClickTime = now
        }
    }
}
