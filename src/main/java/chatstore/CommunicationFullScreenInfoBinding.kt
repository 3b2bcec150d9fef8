package chatstore

/**
 * The updatesDao() of the messenger database; its queries are added as their callers join.
 */
interface CommunicationFullScreenInfoBinding
