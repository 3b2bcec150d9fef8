package chatstore

/**
 * The revisionsDao() of the messenger database; its queries are added as their callers join.
 */
interface RevisionsDao
