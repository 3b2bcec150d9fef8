package com.yandex.passport.internal.methods.performer

import android.os.Binder

/** The system uid of the application whose call the SDK is performing. */
internal class UidProvider {
    val uid: Int get() = Binder.getCallingUid()
}
