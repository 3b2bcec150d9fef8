package com.yandex.messaging.utils

import java.lang.reflect.Method

/**
 * Calls the reflected rationale check on the package manager; failures are reported and treated as false.
 */
internal class RationaleCheckFunction(
    private val method: Method,
    private val reader: ContextPermissionStateReader
) : (String) -> Boolean {
    override fun invoke(permission: String): Boolean {
        try {
            // A null or non-Boolean result fails the cast and also ends in the catch.
            return method.invoke(reader.context.packageManager, permission) as Boolean
        } catch (e: Exception) {
            reader.reporter.reportError("cannot_get_permission_from_context", e)
        }
        // Reached only after a reported failure.
        return false
    }
}
