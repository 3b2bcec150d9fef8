package personalinfo

/**
 * The personalMentionsDao() of the messenger database; its queries are added as their callers join.
 */
interface PersonalMentionsDao
