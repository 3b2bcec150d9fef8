package translations

/**
 * The messageTranslationsDao() of the messenger database; its queries are added as their callers join.
 */
interface MessageTranslationsDao
