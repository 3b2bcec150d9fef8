package versions

/**
 * The editHistoryCacheTimestampsDao() of the messenger database; its queries are added as their callers join.
 */
interface EditHistoryCacheTimestampsDao
