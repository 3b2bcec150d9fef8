package ru.elranor.android.sdk.navigator.models.data

/** The SDK views whose height the host asks for (TankerSdk.getViewHeight). */
enum class ViewType { ORDER, PRE, FILTER, ALIEN_MINI, ALIEN, STATION, MINI }
