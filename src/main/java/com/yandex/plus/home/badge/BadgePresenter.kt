package com.yandex.plus.home.badge

import android.widget.ImageView
import com.yandex.plus.home.badge.api.BadgeDisplayMode

/** The plus badge's presenter, as its view drives it. */
interface BadgePresenter<V : Any> {
    fun onAttach(view: V)
    fun detachView()
    fun onResume()
    fun onPause()
    fun onDestroy()
    fun setDisplayMode(displayMode: BadgeDisplayMode)
    fun setDarkTheme(isDarkTheme: Boolean)
    fun setNotificationsEnabled(enabled: Boolean)
    fun onClick(action: String)
    fun loadImage(url: String, imageView: ImageView)
    fun startTransaction(): Transaction

    /** One update of the view: what it shows and its notification, applied by [commit]. */
    interface Transaction {
        fun withUserData(): Transaction
        fun withBadgeData(): Transaction
        fun withBadgeNotification(): Transaction
        fun withUserNotification(): Transaction
        fun commit()
    }
}
