package ru.elranor.android.sdk.navigator.data.local

/** Where the last tips amount is kept between orders. */
interface SettingsStorage {
    fun setTipsAmount(value: Double)
    fun getTipsAmount(): Double
}
