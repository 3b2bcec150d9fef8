package contacts

/**
 * The remoteContactsDao() of the messenger database; its queries are added as their callers join.
 */
interface RemoteContactsDao
