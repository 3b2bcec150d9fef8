package preferences

/**
 * The chatPreferencesDao() of the messenger database; its queries are added as their callers join.
 */
interface ChatPreferencesDao
