/*
 * Writes the given decrypted client id into a JSONObject under "x_token_client_id".
 */
package com.yandex.passport.internal.sloth.performers

import jsonutils.putString
import org.json.JSONObject

internal class XTokenClientIdBuilder(private val decryptedId: String) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        json.putString("x_token_client_id", decryptedId)
    }
}
