package moderation

/**
 * The moderationChoiceDao() of the messenger database; its queries are added as their callers join.
 */
interface ModerationChoiceDao
