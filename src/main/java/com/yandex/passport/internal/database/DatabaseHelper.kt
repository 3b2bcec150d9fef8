package com.yandex.passport.internal.database

import android.content.Context
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.backend.jsonFormat
import com.yandex.passport.internal.network.backend.requests.GetChildrenInfoRequest
import kotlinx.serialization.builtins.ListSerializer

/** The SDK's own records beside the accounts: the family members each account's fetch brought. */
class DatabaseHelper(context: Context) {

    private val preferences = context.getSharedPreferences("passport_members", Context.MODE_PRIVATE)

    /** [members] replace the ones kept for [uid]. */
    fun updateMembers(uid: Uid, members: List<GetChildrenInfoRequest.Member>) {
        preferences.edit().putString(uid.toString(), jsonFormat.encodeToString(ListSerializer(GetChildrenInfoRequest.Member.serializer()), members)).apply()
    }
}
