package uploads

import com.yandex.messaging.internal.net.file.FileUploader
import files.UploadedFile
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/** Hands the uploaded files, or the failure, to the coroutine waiting for them. */
class UploadCallback(private val continuation: CancellableContinuation<List<UploadedFile>>) : FileUploader.Callback {
    override fun onUploaded(files: List<UploadedFile>) = continuation.resume(files)

    override fun onFailed(error: IOException) = continuation.resumeWithException(error)
}
