package sdk

import com.yandex.plus.home.api.PlusSdkComponentLifecycleEvent
import kotlinx.coroutines.flow.MutableSharedFlow

/** Carries the events of the SDK components' lifecycle to whoever follows them. */
class SdkComponentLifecycleEventFlowHolder {
    val eventFlow = MutableSharedFlow<PlusSdkComponentLifecycleEvent>(extraBufferCapacity = 16)
}
