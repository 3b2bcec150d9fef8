package contacts

/**
 * The localContactsDao() of the messenger database; its queries are added as their callers join.
 */
interface LocalContactsDao
