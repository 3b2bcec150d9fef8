/*
 * Wraps each authorized messenger API method in an ApiCall and hands it to the HttpRetrierFactory,
 * which returns a Cancelable for the running call. Every call takes the same path: buildRequest
 * names the server method and its params, performRequest parses the HttpResponse with execute into
 * an ApiResponse, sometimes narrowing it to one part, and handleResponse or handleError pass the
 * outcome to the caller's callback. Bucket reads and writes share getBucket and setBucket, which
 * pick the wanted bucket out of a BucketsData reply by its class. Some calls also feed shared
 * state: privacy errors go to privacyApiRestrictionsObservable, and member changes go to
 * participantsObservable.
 */
package com.yandex.messaging.internal.net

import android.os.Looper
import okhttp3.Response as HttpResponse
import okhttp3.RequestBody
import com.yandex.messaging.Cancelable
import com.yandex.messaging.internal.entities.Bucket
import com.yandex.messaging.internal.entities.BucketsData
import com.yandex.messaging.internal.entities.ChangeChatAdminsParams
import com.yandex.messaging.internal.entities.ChangeChatAvatarData
import com.yandex.messaging.internal.entities.ChangeChatMembersParams
import com.yandex.messaging.internal.entities.ChangeChatRolesParams
import com.yandex.messaging.internal.entities.ChatData
import com.yandex.messaging.internal.entities.ChatMutingsBucket
import com.yandex.messaging.internal.entities.GetChatInfoData
import com.yandex.messaging.internal.entities.GetChatInfoParam
import com.yandex.messaging.internal.entities.GetMediaMessagesParams
import com.yandex.messaging.internal.entities.GetUsersDataParam
import com.yandex.messaging.internal.entities.HiddenPrivateChatsBucket
import com.yandex.messaging.internal.entities.MediaMessageListData
import com.yandex.messaging.internal.entities.ReportChatParams
import com.yandex.messaging.internal.entities.RestrictionsBucket
import com.yandex.messaging.internal.entities.SearchData
import com.yandex.messaging.internal.entities.SearchParams
import com.yandex.messaging.internal.entities.StickerPacksBucket
import com.yandex.messaging.internal.entities.StickerPacksData
import com.yandex.messaging.internal.entities.UserData
import com.yandex.messaging.internal.entities.UsersData
import com.yandex.messaging.internal.entities.chatcreate.CreatePrivateChatData
import com.yandex.messaging.internal.entities.chatcreate.CreatePrivateChatParam
import com.yandex.messaging.internal.entities.chatcreate.GroupChatData
import com.yandex.messaging.internal.entities.chatcreate.CreateChannelParam
import com.yandex.messaging.internal.entities.chatcreate.Permissions
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.CreateChannelRequest
import com.yandex.messaging.CreateGroupChatRequest
import com.yandex.messaging.internal.net.file.FileProgressObservable
import com.yandex.messaging.internal.net.file.CacheManager
import com.yandex.messaging.internal.net.file.DownloadFileReporter
import com.yandex.messaging.internal.search.SearchTracer
import experiments.ExperimentConfig
import logging.ErrorLogger
import observable.ParticipantsObservable

/**
 * Holds the factories, observables and providers that the calls read. balancerApiCallFactory is a
 * plain constructor parameter, not a property, and nothing in this class reads it.
 */
class AuthorizedApiCalls(
    private val httpRetrierFactory: HttpRetrierFactory,
    val apiCallFactory: ApiCallFactory,
    balancerApiCallFactory: BalancerApiCallFactory,
    val fileCallFactory: FileCallFactory,
    val cacheManager: CacheManager,
    val fileProgressObservable: FileProgressObservable,
    val deviceInfoProvider: DeviceInfoProvider,
    val privacyApiRestrictionsObservable: PrivacyApiRestrictions,
    val experimentConfig: ExperimentConfig,
    val identityProvider: IdentityProvider,
    val downloadFileReporter: DownloadFileReporter
)  {
    /** The retrier that runs the calls; callers outside this class start their own calls with it. */
    val retrierFactory: HttpRetrierFactory get() = httpRetrierFactory

    /** Where the open participants lists hear of the members that change_chat_members changed. */
    val participantsObservable = ParticipantsObservable()

    fun getHiddenPrivateChatsBucket(callback: Callback2<HiddenPrivateChatsBucket>) : Cancelable =
        getBucket(
            HiddenPrivateChatsBucket::class.java, { callback.onResult(it) },
            Bucket.GetParams(HiddenPrivateChatsBucket())
        )

    /**
     * Each id, null included, becomes its own query param named id, so ids a and b give two id
     * params and an empty vararg gives none.
     */
    fun getStickerPacks(callback: Callback2<Array<StickerPacksData.PackData>>, vararg ids: String?) : Cancelable {
        val idsParam: MutableList<QueryParam> = ArrayList()
        for (id in ids) {
            idsParam.add(QueryParam("id", id))
        }

        // The request goes out through fileCallFactory.get, but the reply is parsed with
        // apiCallFactory as a plain array of pack data; this call has no handleError override.
        return httpRetrierFactory.create(object : ApiCall<Array<StickerPacksData.PackData>>() {
            override fun performRequest(response: HttpResponse): ApiResponse<Array<StickerPacksData.PackData>> =
                execute(apiCallFactory, "stickers/packs", Array<StickerPacksData.PackData>::class.java, response)

            override fun buildRequest(): Request.RequestBuilder =
                fileCallFactory.get("stickers/packs", idsParam)

            override fun handleResponse(response: Array<StickerPacksData.PackData>) {
                callback.onResult(response)
            }
        })
    }

    /**
     * Unlike the other bucket reads, this one passes sticker_packs to GetParams as a second
     * argument along with the empty bucket.
     */
    fun getStickerPacksBucket(callback: Callback2<StickerPacksBucket>) : Cancelable =
        getBucket(
            StickerPacksBucket::class.java, { callback.onResult(it) },
            Bucket.GetParams(StickerPacksBucket(), "sticker_packs")
        )

    /**
     * The server method takes a list of users; this call asks for one user and unwraps the reply.
     */
    fun getUserData(callback: Callback2<UserData>, userId: String) : Cancelable {
        val param = GetUsersDataParam(userId)
        return httpRetrierFactory.create(object : ApiCall<UserData>() {
            override fun performRequest(response: HttpResponse): ApiResponse<UserData> {
                val srcResponse = execute(apiCallFactory, "get_users_data", UsersData::class.java, response)
                return when {
                    // Only a successful reply with exactly one user counts: a server failure, zero
                    // users or two users all become a 404 failure with the text User not found, so
                    // the server's own error code is lost.
                    srcResponse is SuccessResponse && srcResponse.response.users.size == 1->
                        SuccessResponse(srcResponse.response.users[0])
                    else -> ApiResponse.failure(404, "User not found")
                }
            }

            override fun buildRequest(): Request.RequestBuilder =
                apiCallFactory.request("get_users_data", param)

            override fun handleResponse(response: UserData) {
                callback.onResult(response)
            }
        })
    }

    /**
     * On success the reply's errors go to the privacy restrictions observable before the callback
     * sees the chat; on failure the Boolean from the callback's onError becomes this call's
     * handleError result.
     */
    fun changeChatAdmins(callback: ErrorAwareCallback<GroupChatData>, params: ChangeChatAdminsParams) : Cancelable =
        httpRetrierFactory.create(object : ApiCall<GroupChatData> () {
            override fun buildRequest(): Request.RequestBuilder =
                apiCallFactory.request("change_chat_admins", params)

            override fun handleResponse(response: GroupChatData) {
                privacyApiRestrictionsObservable.updateErrors(response.errors)
                callback.onResult(response)
            }

            override fun performRequest(response: HttpResponse): ApiResponse<GroupChatData> =
                execute(apiCallFactory, "change_chat_admins", GroupChatData::class.java, response)

            override fun handleError(error: ApiError): Boolean =
                callback.onError(error.code)
        })

    fun changeChatAvatar(callback: ErrorAwareCallback<ChatData>, photo: RequestBody, chatId: String) : Cancelable =
        httpRetrierFactory.create(object : ApiCall<ChatData>() {
            // Uploads the photo as the body of change_chat_avatar/<chatId> through the file call
            // factory, with an empty param map.
            override fun buildRequest(): Request.RequestBuilder =
                fileCallFactory.upload(
                    java.lang.String.format("change_chat_avatar/%s", chatId),
                    HashMap()
                ).setBody(photo)

            override fun handleResponse(response: ChatData) =
                callback.onResult(response)

            // The reply wraps the chat in ChangeChatAvatarData: success unwraps its data field,
            // and a failure keeps the same error in a new FailureResponse typed for ChatData.
            override fun performRequest(response: HttpResponse): ApiResponse<ChatData> {
                val srcResponse = execute(apiCallFactory, "change_chat_avatar/%s", ChangeChatAvatarData::class.java, response)
                return when (srcResponse) {
                    is SuccessResponse -> SuccessResponse(srcResponse.response.data)
                    else -> FailureResponse(srcResponse.error)
                }
            }

            override fun handleError(error: ApiError): Boolean =
                callback.onError(error.code)
        })

    fun changeChatMembers(callback: ErrorAwareCallback<GroupChatData>, params: ChangeChatMembersParams) : Cancelable =
        httpRetrierFactory.create(object : ApiCall<GroupChatData>() {
            override fun buildRequest(): Request.RequestBuilder =
                apiCallFactory.request("change_chat_members", params)

            override fun handleResponse(response: GroupChatData) {
                privacyApiRestrictionsObservable.updateErrors(response.errors)
                // Listeners get the requested change together with the guids named in the reply's
                // errors. A null error list gives an empty set and errors without a guid are
                // dropped, so errors for guids a, null and a give {a}.
                participantsObservable.onMembersChanged(params, response.errors.orEmpty().mapNotNull { it.guid }.toSet())
                callback.onResult(response)
            }

            override fun performRequest(response: HttpResponse): ApiResponse<GroupChatData> =
                execute(apiCallFactory, "change_chat_members", GroupChatData::class.java, response)

            override fun handleError(error: ApiError): Boolean =
                callback.onError(error.code)
        })

    /** Complains to the server about a chat; the server answers with the chat. */
    fun reportChat(callback: ErrorAwareCallback<ChatData>, params: ReportChatParams) : Cancelable =
        httpRetrierFactory.create(object : ApiCall<ChatData>() {
            override fun buildRequest(): Request.RequestBuilder =
                apiCallFactory.request("report_chat", params)

            override fun handleResponse(response: ChatData) =
                callback.onResult(response)

            override fun performRequest(response: HttpResponse): ApiResponse<ChatData> =
                execute(apiCallFactory, "report_chat", ChatData::class.java, response)

            override fun handleError(error: ApiError): Boolean =
                callback.onError(error.code)
        })

    /**
     * Same shape as reportChat: the reply is parsed as ChatData, and a failure passes the HTTP
     * code to onError.
     */
    fun changeChatRoles(callback: ErrorAwareCallback<ChatData>, params: ChangeChatRolesParams) : Cancelable =
        httpRetrierFactory.create(object : ApiCall<ChatData>() {
            override fun buildRequest(): Request.RequestBuilder =
                apiCallFactory.request("change_chat_role", params)

            override fun handleResponse(response: ChatData) =
                callback.onResult(response)

            override fun performRequest(response: HttpResponse): ApiResponse<ChatData> =
                execute(apiCallFactory, "change_chat_role", ChatData::class.java, response)

            override fun handleError(error: ApiError): Boolean =
                callback.onError(error.code)
        })

    /**
     * Same as createPrivateChatWithPrivacyCheck with checkPrivacy set to true.
     */
    fun createPrivateChat(callback: ChatCallback, with: String) : Cancelable =
        createPrivateChatWithPrivacyCheck(callback, with, true)

    /**
     * Opens or creates a private chat with the user given as with, and reports both the chat and
     * that user through onChatCreated.
     */
    fun createPrivateChatWithPrivacyCheck(
        callback: ChatCallback,
        with: String,
        checkPrivacy: Boolean
    ) : Cancelable =
        httpRetrierFactory.create(object : ApiCall<CreatePrivateChatData>() {
            override fun handleError(error: ApiError): Boolean {
                // A 403 is read as a privacy refusal: the callback gets PRIVACY_RESTRICTIONS for
                // it and GENERIC for any other code, whether or not checkPrivacy is set.
                val permissionError = error.code == 403
                if (checkPrivacy && permissionError) {
                    // Only with checkPrivacy: the assert compares the observable's looper with
                    // this thread's looper, then refresh is posted to the observable's handler so
                    // it runs as a later message rather than inside this error handler.
                    ErrorLogger.assertSame(null, privacyApiRestrictionsObservable.looperProvider.get(), Looper.myLooper())
                    privacyApiRestrictionsObservable.handler.post { privacyApiRestrictionsObservable.refresh() }
                }
                callback.onError(when {
                    permissionError -> Error.PRIVACY_RESTRICTIONS
                    else -> Error.GENERIC
                })
                // Returns true for every error, while getChatInfo's handler returns false.
                return true
            }

            override fun performRequest(response: HttpResponse): ApiResponse<CreatePrivateChatData> =
                execute(apiCallFactory, "create_private_chat", CreatePrivateChatData::class.java, response)

            override fun buildRequest(): Request.RequestBuilder {
                val param = CreatePrivateChatParam(with)
                return apiCallFactory.request("create_private_chat", param)
            }

            override fun handleResponse(response: CreatePrivateChatData) {
                callback.onChatCreated(response.chat, response.user)
            }
        })

    /**
     * Makes the group chat or channel that [request] asks for, with its name, description and members: the server
     * makes the caller its admin, and answers the chat.
     */
    fun createChat(callback: ChatCallback, request: ChatRequest): Cancelable =
        httpRetrierFactory.create(object : ApiCall<GroupChatData>() {
            override fun buildRequest(): Request.RequestBuilder {
                // Both kinds of chat are sent with a roles block whose admin user list is built
                // empty.
                val noRoles = ChangeChatRolesParams.Roles(ChangeChatRolesParams.Admin(ChangeChatRolesParams.Users()))
                // Channels send their alias and leave isChannel at the param's default; group
                // chats pass isChannel = false and no alias. Any other ChatRequest throws
                // IllegalStateException from error() while the request is being built.
                val param = when (request) {
                    is CreateChannelRequest ->
                        CreateChannelParam(request.name(), request.description(), Permissions(request.members()), noRoles, request.alias())
                    is CreateGroupChatRequest ->
                        CreateChannelParam(request.name(), request.description(), Permissions(request.members()), noRoles, isChannel = false)
                    else -> error("not a chat to create: $request")
                }
                return apiCallFactory.request("create_chat", param)
            }

            override fun performRequest(response: HttpResponse): ApiResponse<GroupChatData> =
                execute(apiCallFactory, "create_chat", GroupChatData::class.java, response)

            // The create_chat reply carries no user, so onChatCreated gets null for it.
            override fun handleResponse(response: GroupChatData) = callback.onChatCreated(response.chat, null)

            override fun handleError(error: ApiError): Boolean {
                callback.onError(Error.GENERIC)
                return true
            }
        })

    /**
     * Shared read path for buckets: the server answers get_bucket with a BucketsData, and
     * findBucket(clazz) picks the bucket of the asked type out of it.
     */
    fun <T : Bucket> getBucket(
        clazz: Class<T>,
        onBucket: (T) -> Unit,
        params: Bucket.GetParams
    ) : Cancelable =
        httpRetrierFactory.create(object : ApiCall<T> () {
            override fun buildRequest(): Request.RequestBuilder =
                apiCallFactory.request("get_bucket", params)

            override fun performRequest(response: HttpResponse): ApiResponse<T> {
                val response2 = execute(apiCallFactory, "get_bucket", BucketsData::class.java, response)
                // A missing bucket of that type and a failed reply both become a bare
                // ApiResponse() rather than a failure with a code.
                return when (response2) {
                    is SuccessResponse -> response2.response.findBucket(clazz)?.let {
                        SuccessResponse(it)
                    } ?: ApiResponse()
                    else -> ApiResponse()
                }
            }

            override fun handleResponse(response: T) =
                onBucket(response)
        })

    /**
     * Asks get_chats_info for a one-element array that holds chatId.
     */
    fun getChatInfo(callback: ChatCallback, chatId: String) : Cancelable =
        httpRetrierFactory.create(object : ApiCall<GetChatInfoData>() {
            override fun buildRequest(): Request.RequestBuilder {
                val params = GetChatInfoParam(
                    arrayOf(chatId)
                )
                return apiCallFactory.request("get_chats_info", params)
            }

            override fun performRequest(response: HttpResponse): ApiResponse<GetChatInfoData> =
                execute(apiCallFactory, "get_chats_info", GetChatInfoData::class.java, response)

            override fun handleResponse(response: GetChatInfoData) {
                when {
                    // An empty chats list is reported as GENERIC; otherwise only the first chat is
                    // passed on, with a null user.
                    response.chats.size == 0 -> callback.onError(Error.GENERIC)
                    else -> callback.onChatCreated(response.chats[0], null)
                }
            }

            // Every failure maps to GENERIC, so the HTTP code is not passed to the callback.
            override fun handleError(error: ApiError): Boolean {
                callback.onError(Error.GENERIC)
                return false
            }
        })

    fun getChatMutings(callback: Callback2<ChatMutingsBucket>, params: Bucket.GetParams) : Cancelable =
        getBucket(ChatMutingsBucket::class.java, { callback.onResult(it) }, params)

    /**
     * Parses the reply straight into MediaMessageListData; errors pass the HTTP code to onError,
     * whose Boolean is ignored because false is returned here whatever it says.
     */
    fun getMediaMessages(callback: ErrorAwareCallback<MediaMessageListData>, params: GetMediaMessagesParams) : Cancelable =
        httpRetrierFactory.create(object : ApiCall<MediaMessageListData>() {
            override fun buildRequest(): Request.RequestBuilder =
                apiCallFactory.request("get_media_messages", params)

            override fun performRequest(response: HttpResponse): ApiResponse<MediaMessageListData> =
                execute(apiCallFactory, "get_media_messages", MediaMessageListData::class.java, response)

            override fun handleResponse(response: MediaMessageListData) =
                callback.onResult(response)

            override fun handleError(error: ApiError): Boolean {
                callback.onError(error.code)
                return false
            }

            // This is the only call in this class that overrides maxRetries, and it returns the
            // largest Int value.
            override fun maxRetries(): Int =
                Int.MAX_VALUE
        })

    fun getRestrictions(callback: Callback2<RestrictionsBucket>, params: Bucket.GetParams) : Cancelable =
        getBucket(RestrictionsBucket::class.java, { callback.onResult(it) }, params)

    /**
     * tracer may be null; when it is given, it is marked with 2 before the request is built, 3
     * before the reply is parsed and 4 after parsing.
     */
    fun search(callback: ErrorAwareCallback<SearchData>, searchParam: SearchParams, tracer: SearchTracer?) : Cancelable =
        httpRetrierFactory.create(object : ApiCall<SearchData>() {
            override fun buildRequest(): Request.RequestBuilder {
                tracer?.track(2)
                return apiCallFactory.request("search", searchParam)
            }

            override fun performRequest(response: HttpResponse): ApiResponse<SearchData> {
                tracer?.track(3)
                val response3 = execute(apiCallFactory, "search", SearchData::class.java, response)
                tracer?.track(4)
                return response3
            }

            override fun handleResponse(response: SearchData) {
                callback.onResult(response)
            }

            override fun handleError(error: ApiError): Boolean {
                callback.onError(error.code)
                return false
            }
        })

    /**
     * Writes a bucket with set_bucket and reads the stored bucket of the same type back out of the
     * BucketsData reply.
     */
    fun <T : Bucket> setBucket(
        clazz: Class<T>,
        callback: BucketCallback<T>,
        bucket: T
    ) : Cancelable =
        httpRetrierFactory.create(object : ApiCall<T> () {
            override fun buildRequest(): Request.RequestBuilder =
                apiCallFactory.request("set_bucket", bucket)

            override fun performRequest(response: HttpResponse): ApiResponse<T> {
                val response2 = execute(apiCallFactory, "set_bucket", BucketsData::class.java, response)
                // A reply without a bucket of that type, or a failed parse, becomes a failure
                // built from the HTTP response's own code and message, so a 200 reply that lacks
                // the bucket fails with code 200.
                return when (response2) {
                    is SuccessResponse -> response2.response.findBucket(clazz)?.let {
                        SuccessResponse(it)
                    } ?: ApiResponse.failure(response.code, response.message)
                    else -> ApiResponse.failure(response.code, response.message)
                }
            }

            override fun handleResponse(response: T) =
                callback.onSuccess(response)

            // 409 goes to onConflict and returns false; every other code goes to onError and
            // returns true, so each failure reaches exactly one of the two callbacks.
            override fun handleError(error: ApiError): Boolean = when {
                error.code == 409 ->  {
                    callback.onConflict()
                    false
                }
                else -> {
                    callback.onError()
                    true
                }
            }
        })

    interface ApiMarker {}

    /**
     * Used by the calls here that override no handleError, such as the bucket reads,
     * getStickerPacks and getUserData, so their callbacks are only ever called with a result.
     */
    interface Callback2<T> {
        fun onResult(result: T)
    }

    /**
     * The change calls and reportChat return this Boolean from their handleError; getMediaMessages
     * and search ignore it.
     */
    interface ErrorAwareCallback<T> : Callback2<T> {
        /**
         * Handles error response code.
         *
         * @param error Http error code.
         */
        fun onError(error: Int): Boolean
    }

    interface ResultListener<T, E> {
        fun onResult(value: T)
        fun onFailure(error: E?)
    }

    /**
     * onChatCreated carries a user only from the private chat call; createChat and getChatInfo
     * pass null.
     */
    interface ChatCallback {
        fun onChatCreated(chat: ChatData, user: UserData?)
        fun onError(error: Error)
    }

    /**
     * The three outcomes of setBucket: the stored bucket, a 409 conflict, or any other failure.
     */
    interface BucketCallback<T : Bucket> {
        fun onSuccess(bucket: T)
        fun onConflict()
        fun onError()
    }
}
