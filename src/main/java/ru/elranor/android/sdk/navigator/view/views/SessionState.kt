package ru.elranor.android.sdk.navigator.view.views

/** What a screen shows: a load under way, its failure, or the loaded content. */
sealed class SessionState {
    object Loading : SessionState()
    data class Error(val error: Throwable?) : SessionState() {
        val throwable: Throwable? get() = error
    }

    data class ContentState(val content: Any?) : SessionState() {
        val data: Any? get() = content
    }
}
