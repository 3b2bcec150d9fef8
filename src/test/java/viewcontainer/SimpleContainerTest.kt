/*
 * Checks how SimpleContainer shows a ModalContent page and routes the back button. The page may
 * consume back first. Otherwise the shown container hides itself once, telling the page and then
 * its callback, and a hidden container passes back on.
 */
package viewcontainer

import android.view.View
import modal.ModalContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SimpleContainerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val told = mutableListOf<String>()
    private var pageGoesBack = false
    private val page = object : ModalContent {
        private val view = View(context)
        override fun getView() = view
        override fun onBackPressed() = pageGoesBack
        override fun onShow() { told += "shown" }
        override fun onHide() { told += "hidden" }
    }

    @Test
    fun backGoesFirstToThePageThenHidesTheShownHolderOnceAndPassesOnWhenHidden() {
        val holder = SimpleContainer(context)
        holder.setSimpleViewCallback { told += "container told" }
        holder.setContent(page)
        assertEquals(View.INVISIBLE, holder.visibility)
        holder.show()
        assertEquals(View.VISIBLE, holder.visibility)

        // With pageGoesBack set, the page consumes back and the container stays shown. The second
        // press hides it, and the later hide() adds no second "hidden".
        pageGoesBack = true
        assertTrue(holder.onBackPressed())
        pageGoesBack = false
        assertTrue(holder.onBackPressed())
        assertEquals(View.GONE, holder.visibility)
        assertFalse(holder.onBackPressed())
        holder.hide()

        assertEquals(listOf("shown", "hidden", "container told"), told)
        // Clearing the content removes the page's view.
        holder.setContent(null)
        assertEquals(0, holder.childCount)
    }
}
