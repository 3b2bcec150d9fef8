package participants

/**
 * The participantsCountDao() of the messenger database; its queries are added as their callers join.
 */
interface ParticipantsCountDao
