package transformers

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/** Turns the stories pager's pages like the faces of a cube: each page pivots on the edge it shares with the next. */
class StoryPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.cameraDistance = page.width * 20f
        page.pivotX = if (position < 0f) page.width.toFloat() else 0f
        page.pivotY = page.height / 2f
        page.rotationY = if (position in -1f..1f) 90f * position else 0f
    }
}
