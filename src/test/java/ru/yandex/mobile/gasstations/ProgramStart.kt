package ru.yandex.mobile.gasstations

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import bankserver.BankServer
import bankserver.loadData
import com.yandex.messaging.sdk.MessengerTestServer
import datasyncserver.DataSyncServer
import messengerserver.loadData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import paymentserver.PaymentServer
import paymentserver.loadData
import plusserver.loadData
import ru.elranor.bank.data.startBank
import signinserver.loadData
import tankerserver.TankerServer
import tankerserver.loadData
import java.io.File
import java.time.Duration

/**
 * Starts the program in its host, Robolectric (README: "Start the program"): the manifest's Application, the stand-in
 * servers of stubs/ on this machine, each loaded from its data file, with the program pointed at them, then the
 * launcher activity with the optional deep link `-Dstart.uri=...`, following every activity that a screen starts.
 * For the screen it ends on it prints the activity's class and the texts and ids of its visible views, and writes a
 * PNG of it to target/start-<Activity>.png. Not part of the default test run: `mvn test -Dtest=ProgramStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ProgramStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        startStandIns()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launcher, 0).firstOrNull()
        if (info == null) {
            println("the manifest names no launcher activity")
            return
        }
        var intent = Intent(launcher).setClassName(app, info.activityInfo.name)
        System.getProperty("start.uri")?.takeIf { it.isNotBlank() }?.let { intent.data = Uri.parse(it) }

        var activity = launch(intent)
        repeat(MAX_STEPS) {
            val next = shadowOf(app).nextStartedActivity ?: return@repeat
            val name = next.component?.className ?: next.resolveActivity(app.packageManager)?.className
            if (name == null) {
                println("started outside the program: $next")
                return@repeat
            }
            intent = next.setClassName(app, name)
            activity = launch(intent)
        }
        report(activity)
    }

    private fun launch(intent: Intent): Activity {
        println("launching ${intent.component?.className} ${intent.data ?: ""}")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // The main looper's clock runs with the real one, so that the stand-in servers' answers come in.
        repeat(IDLE_SECONDS * 10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }
        return activity
    }

    /**
     * Starts the stand-in servers, each loaded from the data file beside it, and points the program at them as the tests
     * do: sign-in and plus (AppWithPlusServer), the station server as the developer settings' custom server
     * (useStationServer), the bank (startBank), the messenger (MessengerTestServer), the payment backend and the data
     * sync server by the system properties that the program reads.
     */
    private fun startStandIns() {
        val servers = AppWithPlusServer()
        val uid = servers.signInServer.loadData()
        servers.plusServer.loadData(uid)
        val payments = PaymentServer().start().loadData()
        System.setProperty("payment.backend.url", payments.url)
        System.setProperty("datasync.url", DataSyncServer().start().url)
        MessengerTestServer.server.loadData(uid)
        useStationServer(TankerServer().start().loadData().also { it.paymentBackend = payments })
        startBank(BankServer.start().loadData(uid))
    }

    private fun report(activity: Activity) {
        println("screen: ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}")
        val root = activity.window.decorView
        printViews(root, 0)
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/start-${activity.javaClass.simpleName}.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("picture: ${file.absolutePath}")
        }
    }

    private fun printViews(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
        if (id != null || text != null) {
            println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: ""))
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), depth + 1)
    }

    private companion object {
        const val MAX_STEPS = 10
        const val IDLE_SECONDS = 5
    }
}
