/*
 * Forwards a micro widget model to the factory's action handler when invoked.
 */
package ru.yandex.taxi.plaque.factory

import models.MicroWidgetModel

internal class ApplyActionCallback(
        private val factory: MicroWidgetsFactory,
        private val model: MicroWidgetModel
) : () -> Unit {

    override fun invoke() {
        factory.actionHandler.handleAction(model)
    }

}
