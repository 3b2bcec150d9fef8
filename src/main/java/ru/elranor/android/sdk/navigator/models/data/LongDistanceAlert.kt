package ru.elranor.android.sdk.navigator.models.data

enum class LongDistanceAlert { RefuelSelf, RefuelAnother }
