package com.yandex.passport.internal.ui

import android.os.Parcelable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.internal.entities.Uid
import kotlinx.parcelize.Parcelize

/** What the account upgrade screen is opened with: the account and the theme of its page. */
@Parcelize
internal data class UpgraderExtras(val uid: Uid, val theme: PassportTheme) : Parcelable

/** The upgrade screen while it gets the page: a progress. */
internal class AccountUpgraderUi(private val activity: AccountUpgraderActivity) {
    fun createView() = FrameLayout(activity).apply {
        addView(ProgressBar(activity), FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
