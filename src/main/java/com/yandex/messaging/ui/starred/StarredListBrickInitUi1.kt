package com.yandex.messaging.ui.starred

/**
 * Used as a no-argument callback; each call asks the paged loader to retry.
 */
internal class StarredListBrickInitUi1(private val brick: StarredListBrick) : () -> Unit {
    override fun invoke() {
        brick.dataSource.pagedLoader.retry()
    }
}
