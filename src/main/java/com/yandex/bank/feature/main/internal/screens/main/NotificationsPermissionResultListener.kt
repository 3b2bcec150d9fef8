package com.yandex.bank.feature.main.internal.screens.main

import com.yandex.bank.core.permissions.PermissionManagerImpl

/** Reports the user's answer to the products screen's notifications permission request. */
internal class NotificationsPermissionResultListener(private val fragment: MainFragment) : PermissionManagerImpl.ResultListener {
    override fun onResult(granted: Boolean) {
        fragment.viewModel.reporter.eventReporter.reportEvent(
            "products_screen.notifications_permission", mapOf("granted" to granted)
        )
    }
}
