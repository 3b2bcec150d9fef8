package ru.elranor.android.geohash

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BoundingBoxTest {

    @Test
    fun parcelRestoresTheSameBox() {
        val box = BoundingBox(55.8, 55.7, 37.7, 37.5)
        val parcel = Parcel.obtain()
        box.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)

        val restored = BoundingBox.CREATOR.createFromParcel(parcel)

        assertEquals(box, restored)
        assertEquals(55.7, restored.minLatitude, 0.0)
        assertEquals(37.7, restored.maxLongitude, 0.0)
    }
}
