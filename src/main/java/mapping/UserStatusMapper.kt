package mapping

/** The scope the backend's user status is mapped in. */
internal class UserStatusMapper
