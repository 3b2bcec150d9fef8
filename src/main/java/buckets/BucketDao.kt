package buckets

/**
 * The bucketDao() of the messenger database; its queries are added as their callers join.
 */
interface BucketDao
