package userstore

/**
 * The userMetadataDao() of the messenger database; its queries are added as their callers join.
 */
interface UserMetadataDao
