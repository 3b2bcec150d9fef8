package ru.elranor.android.sdk.navigator

/** The country the SDK works in; its name is what the host stores. */
public enum class TankerSdkCountry { Russia, Turkey }
