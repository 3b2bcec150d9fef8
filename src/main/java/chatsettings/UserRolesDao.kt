package chatsettings

/**
 * The userRolesDao() of the messenger database; its queries are added as their callers join.
 */
interface UserRolesDao
