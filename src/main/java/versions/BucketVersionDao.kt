package versions

/**
 * The bucketVersionDao() of the messenger database; its queries are added as their callers join.
 */
interface BucketVersionDao
