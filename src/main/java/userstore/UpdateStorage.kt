package userstore

/**
 * The updateStorage() of the messenger database; its queries are added as their callers join.
 */
interface UpdateStorage
