package preferences

/**
 * The privacyDao() of the messenger database; its queries are added as their callers join.
 */
interface PrivacyDao
