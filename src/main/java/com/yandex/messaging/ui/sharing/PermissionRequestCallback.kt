package com.yandex.messaging.ui.sharing

/** Who asked for a permission, and the request code that its answer comes back with. */
class PermissionRequestCallback(val owner: Any, val requestCode: Int)
