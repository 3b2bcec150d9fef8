/*
 * Declares the Retrofit endpoints of a table-based sync service as suspend calls. Each call takes
 * the Authorization header value and the table name as a path segment, and returns the raw
 * Response so the caller can inspect the status. Paths are relative to the base URL of whichever
 * Retrofit instance creates this interface.
 */
package ru.elranor.android.sdk.navigator.data.network.datasync.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

import ru.elranor.android.sdk.navigator.data.network.datasync.dto.DataSync

internal interface DataSyncApi {

    @PUT("{table_name}")
    suspend fun createTable(
        @Header("Authorization") token: String,
        @Path("table_name") tableName: String
    ) : Response<Unit>

    /**
     * Requests the snapshot for one collection_id and parses the body into DataSync.Response.
     */
    @GET("{table_name}/snapshot")
    suspend fun getRevision(
        @Header("Authorization") token: String,
        @Path("table_name") tableName: String,
        @Query("collection_id") collectionId: String
    ) : Response<DataSync.Response>

    /**
     * Requests the deltas relative to the given base_revision.
     */
    @GET("{table_name}/deltas")
    suspend fun getTableDeltas(
        @Header("Authorization") token: String,
        @Path("table_name") tableName: String,
        @Query("base_revision") revision: Int
    ) : Response<DataSync.TableDeltasInfo>

    /**
     * Sends the revision in the standard HTTP If-Match conditional header, which ties this write
     * to that base revision.
     */
    @POST("{table_name}/deltas")
    suspend fun change(
        @Header("Authorization") token: String,
        @Header("If-Match") revision: Int,
        @Path("table_name") tableName: String,
        @Body changes: DataSync.ChangeRequest
    ) : Response<Unit>

}
