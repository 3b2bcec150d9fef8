package familyinvite

/** A message from the family invite web page. */
internal sealed class FamilyInviteOutMessage {
    object Ready : FamilyInviteOutMessage()
    object Close : FamilyInviteOutMessage()
    object Error : FamilyInviteOutMessage()
    data class Analytics(val event: String, val json: String?) : FamilyInviteOutMessage()
    data class Effect(val scheme: String?, val host: String?, val url: String) : FamilyInviteOutMessage()
}

/** Reads the family invite page's JSON messages. */
internal interface FamilyInviteMessagesAdapter {
    suspend fun parseMessage(message: String): FamilyInviteOutMessage
}
