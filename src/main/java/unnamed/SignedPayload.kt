package unnamed

/** The signed text of a payment: its fields in order, each followed by a separator. */
object ParamNullChecks {
    fun concatParams(vararg params: String): StringBuilder = StringBuilder().apply { params.forEach { append(it).append(';') } }
}

object EncoderHelper {
    fun completePayload(payload: StringBuilder, qrcLink: String, checkId: String, verificationToken: String): String =
        ParamNullChecks.concatParams(payload.toString(), qrcLink, checkId).append(verificationToken).toString()
}
