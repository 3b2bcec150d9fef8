/*
 * Inserts the held brick into the given slot view, then clears the slot's pending jobs.
 */
package com.yandex.bricks

internal class BrickInsertCallback(
    private val brickSlot: BrickSlot2,
    private val brick: Brick
) : Function1<BrickSlotView, Unit> {
    override fun invoke(brickSlotView: BrickSlotView) {
        brickSlot.insertBrick(brickSlotView, brick)
        brickSlot.pendingJobs =null
    }
}
