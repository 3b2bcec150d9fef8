package ru.elranor.android.masterpass

import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount

// Drops all stored MasterPass data once there is no signed-in account.
internal fun onAccountChanged(component: MasterPassComponent, it: TankerSdkAccount?) {
    // Only sign-out (a null account) clears state; switching to another account keeps everything.
    if (it == null) {
        // apply() writes asynchronously, so a read made straight after may still see old values.
        component.storage.preferences.edit().clear().apply()
        with (component.manager) {
            accountId = ""
            service.setMsisdn("")
            sessionKey = ""
        }
    }
}
