package com.yandex.messaging.internal.parsing

import spans.Promise

// Orders by start offset, used when removing intersections.
private object RemoveIntersectionsComparator : (Promise, Promise) -> Int {
    override fun invoke(o1: Promise, o2: Promise): Int {
        // Negative when o1 starts earlier, positive when later, 0 for equal starts.
        return o1.start - o2.start
    }
}
