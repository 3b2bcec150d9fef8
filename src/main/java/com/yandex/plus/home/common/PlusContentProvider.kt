/*
 * Serves as a hook that registers an ActivityLifecycleTracker on the Application when the system
 * creates the provider. It serves no data: delete, insert, query and update all throw
 * UnsupportedOperationException, and getType returns null.
 */
package com.yandex.plus.home.common

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.yandex.plus.home.common.utils.ActivityLifecycleTracker

public open class PlusContentProvider : ContentProvider() {

    /**
     * The system sets context before onCreate, so the !! only fails if the provider is used before
     * it is attached; returning true reports a successful start.
     */
    override fun onCreate(): Boolean {
        (context!!.applicationContext as Application).registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
        return true
    }

    /**
     * A new exception is built on each call and thrown by the caller.
     */
    private fun unsupportedOperation() =
        UnsupportedOperationException("Yandex Plus ContentProvider do not support this operation")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw unsupportedOperation()

    /**
     * Returning null means no MIME type is reported for any uri.
     */
    override fun getType(uri: Uri): String? =
        null

    override fun insert(uri: Uri, values: ContentValues?): Uri? =
        throw unsupportedOperation()

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? =
        throw unsupportedOperation()

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int =
        throw unsupportedOperation()
}
