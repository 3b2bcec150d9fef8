package updatetarget

import com.yandex.plus.home.webview.bridge.OutMessage

/** Passes on the page's request to reload parts of the SDK's state. */
interface UpdateTargetReporter {
    fun reportUpdateTargets(targets: Set<OutMessage.UpdateTargetsState.Target>)
}
