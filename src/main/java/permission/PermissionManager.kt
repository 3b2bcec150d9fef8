package permission

/** Asks the user for one runtime permission. */
interface PermissionManager {
    /** Asks unless the permission is granted or was refused before; [showRationale] asks even after a refusal. */
    fun requestPermission(showRationale: Boolean)
}
