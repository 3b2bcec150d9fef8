package chatstore

/**
 * The chatTrackingDao() of the messenger database; its queries are added as their callers join.
 */
interface ChatTrackingDao
