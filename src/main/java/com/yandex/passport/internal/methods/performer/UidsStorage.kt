package com.yandex.passport.internal.methods.performer

import android.content.Context
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.Uid

/** The device's accounts that each application (by its system uid) keeps out of the sign-in service's pushes. */
internal class UidsStorage(context: Context) {

    private val preferences = context.getSharedPreferences("passport_push_uids", Context.MODE_PRIVATE)

    fun set(applicationUid: Int, uids: Collection<Uid>) {
        preferences.edit().putStringSet(applicationUid.toString(), uids.map { "${it.environment.integer}:${it.value}" }.toSet()).commit()
    }

    fun get(applicationUid: Int): Set<Uid> = preferences.getStringSet(applicationUid.toString(), emptySet())!!.map {
        val (environment, value) = it.split(':')
        Uid(Environment.from(environment.toInt()), value.toLong())
    }.toSet()
}
