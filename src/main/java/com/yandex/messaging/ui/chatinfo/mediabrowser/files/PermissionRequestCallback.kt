package com.yandex.messaging.ui.chatinfo.mediabrowser.files
/** Who asked for a permission, and the request code that its answer comes back with. */
class PermissionRequestCallback(val owner: Any, val requestCode: Int)
