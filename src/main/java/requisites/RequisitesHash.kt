package requisites

import java.security.MessageDigest

/** The SHA-256 of requisites, in lower-case hex: how they are named to the server. */
fun String.requisitesHash(): String =
    MessageDigest.getInstance("SHA-256").digest(toByteArray()).joinToString("") { "%02x".format(it) }
