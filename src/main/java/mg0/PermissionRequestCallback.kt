package mg0

/** Who asked for a permission, and the request code that its answer comes back with. */
class PermissionRequestCallback(val owner: Any, val requestCode: Int)
