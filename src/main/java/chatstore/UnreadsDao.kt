package chatstore

/**
 * The unreadsDao() of the messenger database; its queries are added as their callers join.
 */
interface UnreadsDao
