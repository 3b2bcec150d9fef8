/*
 * Hashes a certificate's encoded public key with the given MessageDigest and returns the raw
 * digest bytes.
 */
package com.yandex.passport.internal.sso

import java.security.MessageDigest
import java.security.cert.X509Certificate

private class ValidateSignature(val md: MessageDigest) :
    (X509Certificate) -> ByteArray {
    override fun invoke(certificate: X509Certificate): ByteArray = md.digest(certificate.publicKey.encoded)
}
