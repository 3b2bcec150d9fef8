package ru.elranor.android.sdk.navigator.models.data

/** Which of a screen's containers shows: the preload, the error or the content. */
enum class ViewState { LOADING, ERROR, NORMAL }
