package com.yandex.messaging.paging.chat

import com.yandex.messaging.internal.entities.MediaMessageListData
import com.yandex.messaging.internal.net.AuthorizedApiCalls

class ChatPagedDataSource {

    /**
     * Adapts the API callback to two lambdas: a result goes to onSuccess, and every error code
     * goes to onFailure.
     */
    class ResponseCallback(
        private val onSuccess: (MediaMessageListData) -> Unit,
        private val onFailure: (Int) -> Unit,
    ) : AuthorizedApiCalls.ErrorAwareCallback<MediaMessageListData> {
        override fun onResult(response: MediaMessageListData) {
            onSuccess(response)
        }

        override fun onError(code: Int): Boolean {
            onFailure(code)
            return true
        }
    }

}
