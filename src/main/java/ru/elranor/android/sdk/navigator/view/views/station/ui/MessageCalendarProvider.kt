package ru.elranor.android.sdk.navigator.view.views.station.ui

import java.util.Calendar

/**
 * провайдер календаря для времени сообщения обратной связи
 */
internal class MessageCalendarProvider : () -> Calendar {

  /**
   * each call returns a new calendar at the current moment, safe to mutate
   */
  override fun invoke(): Calendar = Calendar.getInstance()

  companion object {
    val instance = MessageCalendarProvider()
  }
}
