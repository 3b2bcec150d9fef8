package hmac

/** The fields of a me2me debit's confirmation that its hmac signs, in the order the server reads them. */
fun buildHmacData(
    idempotencyToken: String,
    permissionRequestId: String,
    sourceAgreementId: String,
    destination: String,
    verificationToken: String,
): String = "idempotencyToken=$idempotencyToken,permissionRequestId=$permissionRequestId," +
    "sourceAgreementId=$sourceAgreementId,destination=$destination,verificationToken=$verificationToken"
