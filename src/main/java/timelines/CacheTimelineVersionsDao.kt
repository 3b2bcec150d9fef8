package timelines

/**
 * The DAO of cache_timeline_versions; its queries are added as their callers join.
 */
interface CacheTimelineVersionsDao
