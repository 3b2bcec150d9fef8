package chatstore

/**
 * The threadTrackingDao() of the messenger database; its queries are added as their callers join.
 */
interface ThreadTrackingDao
