package chatmetadata

/**
 * The chatMetadataDao() of the messenger database; its queries are added as their callers join.
 */
interface ChatMetadataDao
