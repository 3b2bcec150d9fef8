package userstore

/**
 * The userContactsDao() of the messenger database; its queries are added as their callers join.
 */
interface UserContactsDao
