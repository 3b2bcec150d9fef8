package core

/** Who the signed-in user is to the messenger: their user id (guid). */
class Credentials(val userId: String)
