/*
 * Writes diary method and parameter rows to the database on the IO dispatcher, logging each entity
 * before its insert and the id the DAO returns after it. Both record overloads suspend the caller
 * until the insert has finished.
 */
package com.yandex.passport.internal.report.diary

import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.database.diary.DiaryDao
import com.yandex.passport.internal.database.diary.DiaryMethodEntity
import com.yandex.passport.internal.database.diary.DiaryParameterEntity
import kotlinx.coroutines.withContext
import log.Logger

internal class DiaryEntityRecorder(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val recordDao: DiaryDao,
) {

    suspend fun record(entity: DiaryMethodEntity) {
        // The DAO insert is moved to the IO dispatcher, so callers may invoke record from any
        // coroutine context, including the default one.
        withContext(coroutineDispatchers.io) {
            // Checking isEnabled first skips building the message string, and with it the entity's
            // text form, whenever logging is off.
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.DEBUG, null, "recording method entity: $entity")
            }
            val entityId = recordDao.insertMethod(entity)
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.DEBUG, message = "method entity recorded with id=$entityId")
            }
            entityId
        }
    }

    suspend fun record(entity: DiaryParameterEntity) {
        withContext(coroutineDispatchers.io) {
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.DEBUG, null, "parameter entity recorded: $entity")
            }
            // Same flow as the method overload, except that the row goes through insertParameter.
            val entityId = recordDao.insertParameter(entity)
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.DEBUG, message = "parameter entity recorded with id=$entityId")
            }
            entityId
        }
    }
}
