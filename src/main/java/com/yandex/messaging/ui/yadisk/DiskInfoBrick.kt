/*
 * Shows the user's disk space. The view starts in a loading state. On attach, a coroutine in the
 * brick's scope fetches disk info, writes the available and total sizes into the text, sets the
 * progress bar to the used fraction, wires the button, and then swaps the loading label for the
 * ready group. The init block must set up the loading state before attach, because the ready views
 * only appear after the fetch returns.
 */
package com.yandex.messaging.ui.yadisk

import android.os.Bundle
import android.view.View
import brick.BrickBase
import com.yandex.dsl.views.onClick
import com.yandex.messaging.domain.yadisk.GetDiskInfoUseCase
import com.yandex.messaging.views.AnimatedProgressView
import kotlinx.coroutines.launch
import ru.yandex.mobile.gasstations.R
import screen.ScreenUi
import themeutils.getAttrColor
import viewutils.setVisible

class DiskInfoBrick(
    private val ui: DiskInfoUi,
    private val getDiskInfoUseCase: GetDiskInfoUseCase
) : BrickBase() {

    /**
     * Resets the progress bar and visibilities without animation, so the first frame shows only
     * the loading label.
     */
    init {
        ui.progressView.setProgress(0f, false)
        ui.readyStateGroup.setVisible(false, false)
        ui.loadingLabel.setVisible(true, false)
    }

    override fun getScreenUi(): ScreenUi = ui

    override fun onBrickAttach(savedInstanceState: Bundle?) {
        super.onBrickAttach(savedInstanceState)
        scope.launch {
            ui.run {
                val diskInfo = getDiskInfoUseCase.execute()
                availableSpaceText.text = activity.resources.run {
                    getString(
                        R.string.disk_info_available_space_data,
                        yaDiskSizeFormatter.format(diskInfo.available),
                        yaDiskSizeFormatter.format(diskInfo.total)
                    )
                }
                // Used fraction of total space: total 100 and available 5 give 0.95, which is not
                // below 0.9, so the full-disk color is chosen below.
                val progress = (diskInfo.total - diskInfo.available).toFloat() / diskInfo.total
                progressView.setProgressColor(if (progress < 0.9f) {
                    AnimatedProgressView.ColorSource.Solid(getAttrColor(
                        activity,
                        R.attr.messagingFreeDiskProgressColor
                    ))
                } else {
                    AnimatedProgressView.ColorSource.Solid(getAttrColor(
                        activity,
                        R.attr.messagingFullDiskProgressColor
                    ))
                })
                progressView.setProgress(progress, false)
                controlButton.onClick {
                    router.openUri("https://disk.yandex.ru")
                }
                readyStateGroup.setVisible(true, true)
                // INVISIBLE rather than GONE keeps the label's space in the layout, so the
                // surrounding views do not shift when it disappears.
                loadingLabel.visibility = View.INVISIBLE
            }

        }
    }
}
