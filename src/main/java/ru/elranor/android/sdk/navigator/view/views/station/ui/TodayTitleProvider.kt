/*
 * Function object that returns the tanker_today string resource, resolved through the held context
 * on every call.
 */
package ru.elranor.android.sdk.navigator.view.views.station.ui

import android.content.Context

import ru.yandex.mobile.gasstations.R

/**
 * провайдер заголовка для сегодняшнего дня
 */
internal class TodayTitleProvider(private val context: Context) : () -> String {

  override fun invoke(): String = context.getString(R.string.tanker_today)
}
