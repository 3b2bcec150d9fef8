package agreements

/** A bank agreement (account); [text] is its id as the server names it. */
data class Agreement(val text: String)
