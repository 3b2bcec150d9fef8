/*
 * Keeps every account as one JSON array string under a single preferences key, and the current
 * account as a separate environment:uid string. Each read parses the whole array and each change
 * rewrites all of it. save, remove and dropClientToken therefore read and write under the instance
 * lock; dropClientToken reaches save on the same thread, which the lock allows. A removed account
 * also stops being current.
 */
package com.yandex.passport.internal.core.accounts

import android.content.Context
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.account.PassportAccountImpl
import com.yandex.passport.internal.entities.Uid
import org.json.JSONArray
import org.json.JSONObject

/** The accounts signed in on this device, kept in the SDK's own preferences. */
class AccountsRepository(context: Context) {

    /**
     * Private mode preferences file; commit() below writes each change synchronously.
     */
    private val preferences = context.getSharedPreferences("passport_accounts", Context.MODE_PRIVATE)

    @Synchronized
    fun all(): List<PassportAccountImpl> {
        // A store never written falls back to [], so all() returns an empty list.
        val array = JSONArray(preferences.getString(KEY_ACCOUNTS, "[]"))
        return (0 until array.length()).map { read(array.getJSONObject(it)) }
    }

    fun find(uid: Uid): PassportAccountImpl? = all().firstOrNull { it.uid == uid }

    /** Adds the account, or replaces the one with the same uid. */
    @Synchronized
    fun save(account: PassportAccountImpl) {
        // The replaced account moves to the end: saving B over [A, B, C] leaves [A, C, B].
        write(all().filter { it.uid != account.uid } + account)
    }

    @Synchronized
    fun remove(uid: Uid): Boolean {
        val accounts = all()
        if (accounts.none { it.uid == uid }) return false
        write(accounts.filter { it.uid != uid })
        // Runs after the list is rewritten, and clears the current account only when the removed
        // uid was the current one.
        clearCurrent(uid)
        return true
    }

    /** [uid] stops being the current account; another current account stays. */
    fun clearCurrent(uid: Uid) {
        if (currentUid() == uid) preferences.edit().remove(KEY_CURRENT).commit()
    }

    fun setCurrent(uid: Uid) {
        // Stored as the environment's integer and the uid value joined by a colon, for example
        // 1:42, the form currentUid() splits back.
        preferences.edit().putString(KEY_CURRENT, "${uid.environment.integer}:${uid.value}").commit()
    }

    /**
     * No stored value gives null; otherwise the part before the colon picks the Environment and
     * the part after it is the uid.
     */
    fun currentUid(): Uid? = preferences.getString(KEY_CURRENT, null)?.split(':')?.let {
        Uid(Environment.from(it[0].toInt()), it[1].toLong())
    }

    /** The account that holds [token] as one of its client tokens, with that token removed. */
    @Synchronized
    fun dropClientToken(token: String): Boolean {
        // Only the first account holding the token changes; every client id in it mapped to that
        // token is removed. Returns false when no account holds the token.
        val account = all().firstOrNull { token in it.clientTokens.values } ?: return false
        save(account.copy(clientTokens = account.clientTokens.filterValues { it != token }))
        return true
    }

    private fun write(accounts: List<PassportAccountImpl>) {
        val array = JSONArray()
        accounts.forEach { array.put(toJson(it)) }
        preferences.edit().putString(KEY_ACCOUNTS, array.toString()).commit()
    }

    /**
     * A null optional field is left out, because JSONObject.put with null drops the key; read()
     * treats a missing key like a JSON null, so such fields come back as null.
     */
    private fun toJson(account: PassportAccountImpl) = JSONObject().apply {
        put("environment", account.uid.environment.integer)
        put("uid", account.uid.value)
        put("master_token", account.masterToken)
        put("login", account.login)
        put("display_name", account.primaryDisplayName)
        put("firstname", account.firstName)
        put("lastname", account.lastName)
        put("avatar_url", account.avatarUrl)
        put("email", account.email)
        put("phone_number", account.phoneNumber)
        put("alias_type", account.aliasType)
        put("yandexoid", account.isYandexoid)
        put("beta_tester", account.isBetaTester)
        put("has_plus", account.hasPlus)
        put("stash", JSONObject(account.stashValues))
        put("client_tokens", JSONObject(account.clientTokens))
    }

    /**
     * Required keys use get methods, which throw JSONException when a key is missing; has_plus
     * uses optBoolean, so a record without it loads as false.
     */
    private fun read(json: JSONObject) = PassportAccountImpl(
        uid = Uid(Environment.from(json.getInt("environment")), json.getLong("uid")),
        masterToken = json.getString("master_token"),
        login = json.getString("login"),
        primaryDisplayName = json.getString("display_name"),
        firstName = json.optString("firstname").takeUnless { json.isNull("firstname") },
        lastName = json.optString("lastname").takeUnless { json.isNull("lastname") },
        avatarUrl = json.optString("avatar_url").takeUnless { json.isNull("avatar_url") },
        email = json.optString("email").takeUnless { json.isNull("email") },
        phoneNumber = json.optString("phone_number").takeUnless { json.isNull("phone_number") },
        aliasType = json.getInt("alias_type"),
        isYandexoid = json.getBoolean("yandexoid"),
        isBetaTester = json.getBoolean("beta_tester"),
        stashValues = json.getJSONObject("stash").toMap(),
        clientTokens = json.getJSONObject("client_tokens").toMap(),
        hasPlus = json.optBoolean("has_plus"),
    )

    /**
     * Every key of the object paired with its string value.
     */
    private fun JSONObject.toMap(): Map<String, String> = keys().asSequence().associateWith { getString(it) }

    private companion object {
        /**
         * Changing either key leaves all() and currentUid() finding nothing in data written under
         * the old one.
         */
        const val KEY_ACCOUNTS = "accounts"
        const val KEY_CURRENT = "current_uid"
    }
}
