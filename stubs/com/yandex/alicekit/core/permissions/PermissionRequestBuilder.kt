// Stand-in for the AliceKit library's permission request builder (com.yandex.alicekit, not served).
package com.yandex.alicekit.core.permissions

class PermissionRequestBuilder {
    var requestCode = 0
    var explainMessageRes = 0
    private val permissions = ArrayList<Permission>()

    fun addPermission(permission: Permission) {
        permissions += permission
    }

    fun build() = PermissionRequest(requestCode, permissions.toList(), explainMessageRes)
}
