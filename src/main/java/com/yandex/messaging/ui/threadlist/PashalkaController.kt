/*
 * Runs a falling-emoji animation over a grid of cells and attaches a long-click hook to an avatar
 * view. Each cell packs a trail value and a glyph index into one Int in cells. advanceFall moves
 * the grid down one row and seeds the top row, shuffleEmojis swaps glyphs in trail cells, and
 * GridView.onDraw paints the result, enlarging cells near set pixels of mask. Both steps repost
 * themselves through handler, so they keep running until GridView detaches and clears that queue.
 * bindAvatar and initTeamProfile store a loaded avatar bitmap and attach the long-click listener
 * for a null or listed emitter.
 */
package com.yandex.messaging.ui.threadlist

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import callbacks.CashbackColors
import com.google.android.play.core.assetpacks.v0
import com.yandex.images.CachedBitmap
import com.yandex.images.ImageManager
import com.yandex.messaging.EnvironmentChecks
import com.yandex.messaging.MessengerEnvironment
import com.yandex.messaging.internal.PersonalInfoUseCase
import com.yandex.messaging.internal.view.input.emojipanel.EmojiLoader
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import listeners.LongClickListener
import personalinfo.observeChatStorage
import time.Clock
import kotlin.random.Random

internal class PashalkaController(
    private val activity: Activity,
    clock: Clock,
    private val emojiLoader: EmojiLoader,
    private val imageManager: ImageManager,
    private val personalInfoUseCase: PersonalInfoUseCase,
    private val messengerEnvironment: MessengerEnvironment
) {
    private var teamAvatar: Bitmap? = null
    
    private var cellSize = 0
    private var numCellsX = 0
    private var numCellsY = 0
    /**
     * Spawn budget for one advanceFall step, shared across the whole top row; see the worked
     * numbers there.
     */
    private var spawnRate = 0.7f
    private var fallSpeed = 0
    private var minLimit = 0
    private var maxLimit = 0
    private var drawOffset = 0
    private var teamAvatarView: ImageView? = null
    private var view: GridView? = null
    private var container: FrameLayout? = null
    /**
     * onDraw reads this bitmap's pixel coordinates as cell coordinates, so one pixel stands for
     * one cell.
     */
    private var mask: Bitmap? = null
    private var promoDialog: Dialog? = null
    /**
     * Every step and redraw is posted here, so onDetachedFromWindow can stop them all with a
     * single removeCallbacksAndMessages call.
     */
    private val handler = Handler()
    private val random: Random = Random(System.currentTimeMillis())

    companion object {
        // bindAvatar attaches the long-click listener only for emitters in this set or for a null
        // emitter.
        val promoUuids = setOf(
            "cfbe6a7c-4043-4b7a-9503-b7b20d0da63c",
            "a3fcf060-6051-4c64-b63e-d498e1f691bb",
            "84a9faf5-c2d1-4db4-bfeb-145d846944f6",
            "7db58d66-e3bd-4a58-813d-12cbc1d80735",
            "7514ca46-31b8-44f2-8b45-e92062274fa9",
            "68a83f9a-51fe-4f7e-a6f6-a2a828d40acf",
            "f57fe50e-4e70-4b15-99bb-afea90fb7ac0",
            "b2795a08-8842-9f05-5c85-1620255ec895",
            "cd071f04-83b1-9ef0-5637-7f053fc41ae1",
            "9b394d9a-4abe-4073-a812-98ff4cce1480",
            "c314f703-784c-9981-4857-3103c5425987",
            "f9900b00-418c-9477-6e24-f7204dcc32c2",
            "3a770900-d4bd-971c-6ddd-cc6f359ff092",
            "fc529c1b-57c9-47b6-ba84-c5fab9048d27",
            "d00a3605-254d-92d6-59ac-74fa9f53af13",
            "755d942a-0c9c-4ec5-b6d3-d8a5e8fc3d78",
            "d274a3ea-7f1a-41a5-b781-307038bf8931",
            "5a39f703-020d-9ef6-7d92-aab6476707e9",
            "b5fa3059-e90d-4bec-a4e4-4fd2bb11af30",
            "c3c3f305-333c-9a5f-539e-67f0bd760e33",
            "599b3506-8353-97af-7341-6d95755d0091",
            "08c38208-b1ec-4d69-8b72-29724d3bec08",
            "566de284-3e52-482a-b019-43d47838cf46",
            "bdd0372c-ffee-43e6-b2e1-5b2468e0224f",
            "46c71e07-d003-9ca1-59b2-90881596b1a9",
            "256d1601-389b-9e3d-7a59-1ccc87605f97",
            "bc09d008-7a75-996b-7045-dfe5e5340c30",
            "b231a200-20eb-92f8-4c75-113b4dbc886c",
            "c093bc37-a1de-42fd-962f-b050b0ce0ef5",
            "7b3e2ee7-e659-483c-bcc5-930494e48416"
        )

        // Masked cells take the glyph index modulo 7, so only the first seven entries appear
        // inside the mask.
        private val emojis = arrayOf(
            "❤", "🥰", "💕", "🧡", "😍", "😻", "💘", "😀", "😃", "😄", "😁", "😆",
            "😅", "😂", "🤣", "☺", "😊", "😇", "🙂", "🙃", "😉", "😌", "😍", "😘",
            "😗", "😙", "😚", "😋", "😜", "😝", "😛", "🤑", "🤗", "🤓", "😎", "🤡",
            "🤠", "😏", "😒", "😞", "😔"
        )
        // Posts the invalidate instead of calling it directly, so onDraw can ask for another frame
        // without re-entering itself. Returns the result of Handler.post.
        fun scheduleRedraw(pashalkaController: PashalkaController): Boolean {
            return pashalkaController.handler.post { pashalkaController.view?.invalidate() }
        }

    }
    /**
     * Indexed by the glyph byte of each cell. Slots that are still null are skipped when drawing,
     * and glyph indexes are always drawn below this size.
     */
    private val emojiDrawables: Array<EmojiLoader.Glyph?> = arrayOfNulls(emojis.size)

    // Per cell: low byte is the trail value, second byte is the glyph index
    private var cells = IntArray(0)

    inner class GridView : View(activity) {
        // The grid leaves its window when its screen goes away: the self-posting steps stop there.
        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            this@PashalkaController.handler.removeCallbacksAndMessages(null)
        }

        override fun onDraw(canvas: Canvas) {
            // No grid has been laid out yet, so there is nothing to draw.
            if (cells.isEmpty()) {
                return
            }

            // When the grid's shape (more columns than rows, or the reverse) does not match the
            // view's current shape, another frame is queued.
            if (numCellsX > numCellsY) {
                if (width < height) {
                    scheduleRedraw(this@PashalkaController)
                }
            } else {
                if (height < width) {
                    scheduleRedraw(this@PashalkaController)
                }
            }

            canvas.save()

            canvas.translate(0.0f, 0.0f)

            var y = 0
            while (y < numCellsY) {
                canvas.save()
                // Each row is shifted down by y * cellSize, and each cell is then shifted right
                // inside the row.
                canvas.translate(0.0f, (y * cellSize).toFloat())

                var x = 0
                while (x < numCellsX) {
                    val opacityFromBuffer = getCellLowByte(x, y)
                    if (opacityFromBuffer > 0) {
                        var masked = false

                        // A cell is masked when any mask pixel within two cells of it is set
                        for (px in x - 2..x + 2) {
                            // The mask is sampled in a 5 by 5 block around the cell. For cell
                            // (5,5) this covers pixels 3..7 on both axes, and pixels outside the
                            // bitmap are skipped. The break leaves only the inner loop, which
                            // still gives the same result.
                            for (py in y - 2..y + 2) {
                                val mask = mask
                                if (mask != null && px in 0 until mask.width && py in 0 until mask.height) {
                                    if (mask.getPixel(px, py) != 0) {
                                        masked = true
                                        break
                                    }
                                }
                            }
                        }

                        var glyphId = getCellHighByte(x, y)
                        if (masked) {
                            // Keeps a masked cell's glyph within the first seven emojis whatever
                            // shuffleEmojis wrote there.
                            glyphId %= 7
                        }
                        val glyph = emojiDrawables[glyphId]
                        if (glyph != null) {
                            canvas.save()
                            canvas.translate((x * cellSize).toFloat(), 0.0f)
                            if (masked) {
                                // Scaling is about the cell centre. A masked cell grows to 1.2, a
                                // trail cell above the head (value 2 or more) shrinks to 0.7, and
                                // the head cell (value 1) is drawn at full size.
                                canvas.scale(1.2f, 1.2f, (cellSize / 2).toFloat(), (cellSize / 2).toFloat())
                            } else if (opacityFromBuffer > 1) {
                                canvas.scale(0.7f, 0.7f, (cellSize / 2).toFloat(), (cellSize / 2).toFloat())
                            } else if (opacityFromBuffer > 3) {
                                canvas.scale(0.5f, 0.5f, (cellSize / 2).toFloat(), (cellSize / 2).toFloat())
                            } else if (opacityFromBuffer > 20) {
                                canvas.scale(0.3f, 0.3f, (cellSize / 2).toFloat(), (cellSize / 2).toFloat())
                            }
                            // The glyph is drawn at baseline -ascent (plus paddingTop), which puts
                            // the top of the glyph at the top of the cell.
                            glyph.drawer.draw(
                                canvas, null, 0, 0, 0f, 0, -glyph.metrics.ascent + paddingTop, 0, glyph.paint
                            )
                            canvas.restore()
                        }
                    }
                    x++
                }
                canvas.restore()
                y++
            }
            canvas.restore()
        }
    }

    /**
     * The v0 call runs before the null check, so it happens even when view is null.
     */
    private fun bindLongClick(view: View?) {
        v0.b0(handler)

        view ?: return
        view.setOnLongClickListener(LongClickListener(this, 1))
    }

    private fun getCellHighByte(x: Int, y: Int): Int {
        // Cells are stored row by row. With numCellsX = 10, cell (3,2) is at index 23. Reads
        // outside the grid give 0, so they count as empty.
        return if (y >= numCellsY || y < 0 || x >= numCellsX || x < 0) {
            0
        } else (cells[y * numCellsX + x] and 0xFF00) shr 8
    }

    private fun getCellLowByte(x: Int, y: Int): Int {
        return if (y >= numCellsY || y < 0 || x >= numCellsX || x < 0) {
            0
        } else cells[y * numCellsX + x] and 0xFF
    }

    fun bindAvatar(view: View?, emitterUuid: String?, emitterAvatarUrl: String?) {
        // The bitmap arrives in a callback, so teamAvatar stays null until loading finishes. A
        // null URL loads nothing.
        if (emitterAvatarUrl != null) {
            imageManager.load(emitterAvatarUrl).into(object : CashbackColors() {
                override fun onImageLoaded(cachedBitmap: CachedBitmap) {
                    teamAvatar = cachedBitmap.bitmap
                }
            })
        }

        when {
            emitterUuid == null -> bindLongClick(view)
            promoUuids.contains(emitterUuid) -> bindLongClick(view)
            else -> Unit
        }
    }

    fun initTeamProfile(avatarView: ImageView) {
        if (!EnvironmentChecks.isTeamEnvironment(messengerEnvironment)) return
        // Runs only in the team environment, where it binds with a null emitter, so the long-click
        // always goes onto avatarView.
        GlobalScope.launch {
            // first with a predicate that always returns true takes the first stored personal info
            // and then ends the coroutine.
            personalInfoUseCase.observeChatStorage().first { personalInfo ->
                bindAvatar(avatarView, null, personalInfo.avatarUrl)
                true
            }
        }
    }

    private fun setCellHighByte(x: Int, y: Int, opacityToWrite: Int) {
        if (!(y >= numCellsY || y < 0 || x >= numCellsX || x < 0)) {
            // Clears the glyph byte and then ORs in the new one. For example, 0x0203 written with
            // 5 becomes 0x0503, and the trail byte is kept.
            cells[y * numCellsX + x] = cells[y * numCellsX + x] and 0xFF00.inv() or (opacityToWrite shl 8)
        }
    }

    private fun setCellLowByte(x: Int, y: Int, opacityToWrite: Int) {
        if (!(y >= numCellsY || y < 0 || x >= numCellsX || x < 0)) {
            // Clears only the trail byte, so the glyph index in the high byte survives.
            cells[y * numCellsX + x] = cells[y * numCellsX + x] and 0xFF.inv() or opacityToWrite
        }
    }

    fun shuffleEmojis() {
        for (posY in 0 until numCellsY) {
            for (posX in 0 until numCellsX) {
                // Skips empty cells (0) and the head of a streak (1), so only older trail cells
                // change glyph.
                if (getCellLowByte(posX, posY) <= 1) {
                    continue
                }
                getCellLowByte(posX, posY)
                // Each eligible cell gets a new random glyph with even odds on each pass.
                if (random.nextBoolean()) {
                    setCellHighByte(
                        posX,
                        posY,
                        random.nextInt(0, emojiDrawables.size)
                    )
                }
            }
        }
        view?.invalidate()
        // Reschedules itself every 300 ms until the grid leaves its window. advanceFall repeats the
        // same way every 80 ms.
        handler.postDelayed({ shuffleEmojis() }, 300L)
    }

    fun advanceFall() {
        var cellsToClear = spawnRate
        // Rows are copied from the bottom up, so each row takes the row above before that row is
        // overwritten. Whatever was in the bottom row falls off the grid.
        var yIter = numCellsY- 1
        while (yIter > 0) {
            for (x in 0 until numCellsX) {
                setCellLowByte(x, yIter, getCellLowByte(x, yIter - 1))
                setCellHighByte(x, yIter, getCellHighByte(x, yIter - 1))
            }
            yIter--
        }

        for (x in 0 until numCellsX) {
            setCellLowByte(x, 0, 0)
            // The top row is cleared and gets a new random glyph on every step, even when it stays
            // empty.
            setCellHighByte(x, 0, random.nextInt(0, emojiDrawables.size))

            val next = getCellLowByte(x, 1)
            if (next == 0) {
                // A new streak starts with probability budget / numCellsX. With spawnRate 0.7 and
                // 10 columns the chance is 70 in 1000. After one spawn the budget drops to -0.3,
                // so at most one streak starts per step.
                if (random.nextInt(0, numCellsX * 100) < cellsToClear * 100) {
                    setCellLowByte(x, 0, 1)
                    cellsToClear--
                }
            } else if (next < random.nextInt(20, 40)) {
                setCellLowByte(x, 0, next + 1)
            }
        }
        view?.invalidate()

        // Reschedules itself every 80 ms until GridView detaches.
        handler.postDelayed({ advanceFall() }, 80L)
    }
}
