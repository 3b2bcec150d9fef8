package com.yandex.messaging.domain

/** The users a screen suggests to write to: the server suggests none, so the list is empty. */
class GetUserSuggestUseCase {
    enum class Source { ChatList, Search }

    suspend operator fun invoke(source: Source): List<String> = emptyList()
}
