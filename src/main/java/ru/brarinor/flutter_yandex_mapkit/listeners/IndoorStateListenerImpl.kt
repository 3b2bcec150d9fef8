/*
 * Forwards MapKit indoor-state callbacks to Dart through an EventSink, as maps tagged with an
 * event key for plan focus, level change and plan leave. On focus, the IndoorPlan is stored in the
 * sink's references so Dart can refer to it by refId. Its levels are flattened to id, name and
 * underground flag.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import channels.EventSink
import com.yandex.mapkit.indoor.IndoorPlan
import com.yandex.mapkit.indoor.IndoorStateListener
import ru.brarinor.flutter_yandex_mapkit.ReferenceType

class IndoorStateListenerImpl(
    private val sink: EventSink
) : IndoorStateListener {
    override fun onActivePlanFocused(activePlan: IndoorPlan) {
        // The plan is registered before the payload is built, so the refId sent to Dart already
        // points to a stored reference.
        val refId = sink.references.addReference(
            ReferenceType.INDOOR_PLAN, activePlan
        )

        sink.send {
            mapOf(
                "event" to "onActivePlanFocused",
                "levels" to activePlan.levels.map {
                    mapOf(
                        "id" to it.id,
                        "name" to it.name,
                        "isUnderground" to it.isUnderground
                    )
                },
                "activeLevelId" to activePlan.activeLevelId,
                "refId" to refId
            )
        }
    }

    override fun onActiveLevelChanged(activeLevel: String) {
        sink.send {
            mapOf(
                "event" to "onActiveLevelChanged",
                "activeLevelId" to activeLevel
            )
        }
    }

    /**
     * Only the event name is sent, because leaving a plan carries no plan or level data.
     */
    override fun onActivePlanLeft() {
        sink.send {
            mapOf(
                "event" to "onActivePlanLeft"
            )
        }
    }
}
