package userstore

/**
 * The userStorageDao() of the messenger database; its queries are added as their callers join.
 */
interface UserStorageDao
