package ru.yandex.mobile.gasstations.di.component.info

import helpers.appComponent
import ru.yandex.mobile.gasstations.di.component.info.InfoComponent
import infograph.InfoComponentImpl
import ru.yandex.mobile.gasstations.view.info.InfoActivity

/**
 * Lazy, so appComponent(), router and applicationContext are read only on first access.
 */
internal fun InfoActivity.buildInfoComponent(): Lazy<InfoComponent> = lazy {
    InfoComponentImpl(
            appComponent(),
            router,
            applicationContext
    )
}
