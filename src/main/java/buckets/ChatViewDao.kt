package buckets

/**
 * The chatViewDao() of the messenger database; its queries are added as their callers join.
 */
interface ChatViewDao
