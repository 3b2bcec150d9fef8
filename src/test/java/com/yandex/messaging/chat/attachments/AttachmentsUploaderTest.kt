/*
 * Checks that AttachmentsUploader answers UploadResult.Failed for an attachment whose file does
 * not exist. The user component sends its API and socket addresses to a local port whose socket is
 * already closed, so any call that went out would be refused, and its cache factory throws if
 * asked. FileUploader and the sharing controller both draw on that component's authorized API
 * calls, and the uploader is run with a single message carrying the missing file.
 */
package com.yandex.messaging.chat.attachments

import account.Uid
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.yandex.messaging.auth.AuthEnvironment
import com.yandex.messaging.internal.authorized.UserComponentImpl
import com.yandex.messaging.internal.entities.FieldJsonNamesAdapterFactory
import com.yandex.messaging.internal.entities.FileMessageData
import com.yandex.messaging.internal.net.file.FileUploader
import com.yandex.messaging.internal.pending.OutgoingAttachment
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import outgoing.OutgoingMessage
import uploads.AttachmentsCacheController

@RunWith(RobolectricTestRunner::class)
class AttachmentsUploaderTest {

    @Test
    fun fileThatCannotBeReadFailsTheUploadWithoutReachingTheServer() {
        val context = RuntimeEnvironment.getApplication()
        // A port whose socket is closed again: a call there would be refused.
        val port = ServerSocket(0).use { it.localPort }
        val nowhere = "http://localhost:$port/"
        val user = UserComponentImpl(
            Uid(AuthEnvironment.Production, 1), nowhere, nowhere, "ws://localhost:$port/", FieldJsonNamesAdapterFactory.messengerMoshi(),
            OkHttpClient(), Handler(Looper.getMainLooper()),
        ) { error("no cache") }
        val files = FileUploader(context, user.authorizedApiCalls())
        val uploader = AttachmentsUploader({ files }, AttachmentsSharingController { user.authorizedApiCalls() }, AttachmentsCacheController())
        // A file URI under the cache dir for a file that is never written, so reading it fails.
        val gone = Uri.fromFile(File(context.cacheDir, "gone.pdf")).toString()
        val message = OutgoingMessage("m-1", FileMessageData("gone.pdf"), attachments = listOf(OutgoingAttachment.NewAttachment(gone)))
        // assertSame demands the very Failed instance, not an equal one.
        assertSame(UploadResult.Failed, runBlocking { uploader.upload("chat", message) })
    }
}
