package sharing

/**
 * The sharingDao() of the messenger database; its queries are added as their callers join.
 */
interface SharingDao
