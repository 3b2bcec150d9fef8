/*
 * Publishes the most recently modified image or video in shared storage as a Flow that keeps
 * updating. Each collection builds a media-type filter and a query closure: Bundle arguments above
 * API 29, a sortOrder string with LIMIT otherwise. It then registers a ContentObserver that
 * re-runs that closure on any change under the files collection, and runs it once. Each run reads
 * at most one row and sends Success or NoResults. Closing the flow cancels the shared
 * CancellationSignal and unregisters the observer, and thrown errors become a Failure emission.
 */
package com.yandex.eye.gallery

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.provider.MediaStore
import android.util.Size
import androidx.core.os.bundleOf
import gallery.GalleryRepository
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow

class GalleryRepositoryImpl(context: Context) : GalleryRepository {

    private val resolver = context.contentResolver

    private val mediaTypeImage = 1
    private val mediaTypeVideo = 3

    private val imagesUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    private val videosUri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    private val filesUri: Uri = MediaStore.Files.getContentUri("external")

    /**
     * Columns read back by handleResults; a column left out here would not be found by
     * getColumnIndex.
     */
    private val projection = arrayOf(
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.MEDIA_TYPE,
        MediaStore.Files.FileColumns.DATE_MODIFIED,
        MediaStore.MediaColumns.WIDTH,
        MediaStore.MediaColumns.HEIGHT,
        MediaStore.MediaColumns.SIZE
    )

    override fun getLastGalleryResource(
        includeImages: Boolean,
        includeVideos: Boolean
    ): Flow<GalleryResult<GalleryResource>> = channelFlow<GalleryResult<GalleryResource>> {
        send(GalleryResult.Loading(0, 100))

        val cancellationSignal = CancellationSignal()
        // With both flags set this yields "MEDIA_TYPE=1 OR MEDIA_TYPE=3" (column shown by its
        // constant name); with one flag set, only that single clause.
        val queryString = sequence {
            if (includeImages) yield(mediaTypeImage)
            if (includeVideos) yield(mediaTypeVideo)
        }.map {
            "${MediaStore.Files.FileColumns.MEDIA_TYPE}=$it"
        }.joinToString(separator = " OR ")

        // Reads only the first row, which is the newest because of the query's descending sort and
        // limit. It returns whether the channel accepted the result; trySend does not suspend, so
        // this can also run from the observer callback.
        fun handleResults(cursor: Cursor): Boolean {
            val sent = if (cursor.moveToNext()) {
                val type = cursor.getInt(
                    cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)
                )
                val id = cursor.getLong(
                    cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)
                )
                // Any type other than video is addressed through the images collection; for
                // example, a video row with id 42 becomes videosUri/42.
                val baseUri = if (type == mediaTypeVideo) videosUri else imagesUri
                val uri = Uri.withAppendedPath(baseUri, id.toString())
                val width = cursor.getInt(
                    cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH)
                )
                val height = cursor.getInt(
                    cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT)
                )
                val size = cursor.getLong(
                    cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
                )
                val dimensions = Size(width, height)
                val resource = GalleryResource(
                    id = id,
                    uri = uri,
                    dimensions = dimensions,
                    size = size,
                    mediaType = type
                )
                GalleryResult.Success(resource)
            } else {
                GalleryResult.NoResults()
            }

            return trySend(sent).isSuccess
        }

        fun createQuery(): () -> Unit {
            return if (Build.VERSION.SDK_INT > 29) {
                Api26Compat.createQuery(
                    resolver = resolver,
                    filesUri = filesUri,
                    projection = projection,
                    selection = queryString,
                    cancellationSignal = cancellationSignal,
                    handleResults = ::handleResults
                )
            } else {
                // Legacy context
                @Suppress("DEPRECATION")
                {
                    resolver.query(
                        filesUri,
                        projection,
                        queryString,
                        null,
                        "${MediaStore.Files.FileColumns.DATE_MODIFIED} DESC LIMIT 1",
                        cancellationSignal
                    )?.use { cursor -> handleResults(cursor) }
                }
            }
        }

        // Built once, so the first run and every observer callback share the same arguments and
        // CancellationSignal.
        val query = createQuery()

        val observer = QueryObserver(query)
        // Registered before the first query so that a change landing during it still triggers a
        // fresh query; true also watches descendant URIs.
        resolver.registerContentObserver(filesUri, true, observer)

        // If the first query throws, awaitClose below is never reached, so the observer has to be
        // removed here before rethrowing.
        try {
            cancellationSignal.throwIfCanceled()

            query.invoke()
        } catch (e: Throwable) {
            resolver.unregisterContentObserver(observer)
            throw e
        }

        // Suspends until the collector cancels or the channel closes; cancelling the signal aborts
        // a query that is still in progress.
        awaitClose {
            cancellationSignal.cancel()
            resolver.unregisterContentObserver(observer)
        }
    }.catch {
        // An upstream exception, including one rethrown above, ends the flow with a single Failure
        // value instead of reaching the collector.
        emit(GalleryResult.Failure(it))
    }.cancellable()

    /**
     * Builds the query from Bundle-based query arguments (selection, limit and
     * sorting by modification date, newest first).
     *
     * Used on versions newer than API 29.
     */
    private object Api26Compat {
        fun createQuery(
            resolver: ContentResolver,
            filesUri: Uri,
            projection: Array<String>,
            selection: String,
            cancellationSignal: CancellationSignal,
            handleResults: (Cursor) -> Boolean
        ): () -> Unit {
            // The Bundle is built once and reused by every call of the returned closure; LIMIT 1
            // with a descending DATE_MODIFIED sort leaves only the newest match.
            val args = bundleOf(
                ContentResolver.QUERY_ARG_SQL_SELECTION to selection,
                ContentResolver.QUERY_ARG_LIMIT to 1,
                ContentResolver.QUERY_ARG_SORT_COLUMNS to arrayOf(
                    MediaStore.Files.FileColumns.DATE_MODIFIED
                ),
                ContentResolver.QUERY_ARG_SORT_DIRECTION to ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
            )

            return {
                resolver.query(
                    filesUri,
                    projection,
                    args,
                    cancellationSignal
                )?.use { cursor -> handleResults(cursor) }
            }
        }
    }

    /**
     * Re-runs the query on every change notification; with a null Handler, callbacks are not
     * posted to any Looper.
     */
    private class QueryObserver(
        private val query: () -> Unit
    ) : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            query.invoke()
        }
    }

}
