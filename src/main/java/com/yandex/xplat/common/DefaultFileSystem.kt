/*
 * Implements the FileSystem contract with java.io.File for an Android app, rooted at the app's
 * internal files directory. Each operation runs its blocking work through asyncify with the shared
 * executor and lock. The outcome is a FileSystemResult holding either a value or a
 * FileSystemError. Reading and changing operations check existence first, so missing sources and
 * occupied targets become notFound or alreadyExists, while caught exceptions become ioError
 * results carrying the cause. Before renaming, move calls ensureParentDirectory to prepare the
 * destination's folder.
 */
package com.yandex.xplat.common

import android.content.Context
import android.util.Base64
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

internal class DefaultFileSystem(context: Context): FileSystem, RootPathProvider {

    /**
     * Read once at construction from the Context, so it is the absolute path of the internal files
     * directory, not a relative name.
     */
    override val rootPath: String = context.getFilesDir().getAbsolutePath()

    init {
        // Resolving the cache directory makes the system create it.
        context.cacheDir.absolutePath
    }

    /**
     * Every operation below passes this executor and the lock into asyncify, so they all share one
     * executor named FileSystemExecutor.
     */
    private val executor = TaskExecutor.createOperationExecutor("FileSystemExecutor")

    private val lock = TaskExecutor.ResultsExecutor()

    override fun exists(path: String): Promise<Boolean> {
        return asyncify(executor, lock) {
            val file = File(path)
            // Any exception during the check, such as a SecurityException, is reported as false
            // rather than as an error.
            val exists = try { file.exists() } catch (e: Throwable) { false }
            FileSystemResult(exists, null)
        }
    }

    override fun makeDirectory(path: String, config: OutputConfig): Promise<Unit> {
        return asyncify(executor, lock) {
            val file = File(path)

            try {
                when {
                    // An existing path is an alreadyExists error, whether it is a file or a
                    // directory. mkdir and mkdirs only return false on failure, so that case
                    // becomes an ioError with no cause.
                    file.exists() -> FileSystemResult(null, FileSystemError.factory.alreadyExists(path))
                    (if (config.createParents) file.mkdirs() else file.mkdir()) -> FileSystemResult(Unit, null)
                    else -> FileSystemResult(null, FileSystemError.factory.ioError(path, null))
                }
            } catch (t: Throwable) {
                FileSystemResult(null, FileSystemError.factory.ioError(path, t))
            }
        }
    }

    override fun readAsString(path: String, parameters: ReadParameters): Promise<String> {
        return asyncify(executor, lock) {
            val source = File(path)
            val encoding = parameters.encoding

            try {
                when {
                    !source.exists() -> FileSystemResult(null, FileSystemError.factory.notFound(path))
                    // Directories are refused with a plain FileSystemError before any stream is
                    // opened.
                    source.isDirectory -> FileSystemResult(null, FileSystemError("File item at path could not be read: '$path'"))
                    else -> {
                        val baseStream = FileInputStream(source)
                        // The skip happens before the limit wrapper is added, so the limit counts
                        // from the offset. For example, offset 10 with limit 5 asks for the five
                        // bytes starting at byte 10.
                        parameters.offset?.also { baseStream.skip(it) }
                        val inStream: InputStream = parameters.limit?.let { LimitedInputStream(baseStream, it) } ?: baseStream
                        // Base64 reads the raw bytes and encodes them on one line with NO_WRAP.
                        // Any other encoding decodes text, falling back to UTF-8 when Encodings
                        // has no charset for it.
                        val result = if (encoding == Encoding.Base64) {
                            inStream.buffered().use { it.readBytes() }.let {
                                Base64.encodeToString(it, Base64.NO_WRAP)
                            }
                        } else {
                            val charset = Encodings.charsetOf(encoding) ?: StandardCharsets.UTF_8
                            InputStreamReader(inStream, charset).buffered().use { it.readText() }
                        }
                        FileSystemResult(result, null)
                    }
                }
            } catch (t: Throwable) {
                FileSystemResult(null, FileSystemError.factory.ioError(path, t))
            }
        }
    }

    override fun move(
        source: String,
        destination: String,
        parameters: MoveParameters
    ): Promise<Unit> {
        return asyncify(executor, lock) {
            val src = File(source)
            val dst = File(destination)

            try {
                if (!src.exists()) {
                    return@asyncify FileSystemResult(null, FileSystemError.factory.notFound(source))
                }
                // An occupied destination is removed only when overwrite is set. File.delete
                // returns false for a non-empty directory, which surfaces as an ioError.
                if (dst.exists()) {
                    if (!parameters.overwrite) {
                        return@asyncify FileSystemResult(null, FileSystemError.factory.alreadyExists(destination))
                    }
                    if (!dst.delete()) {
                        return@asyncify FileSystemResult(null, FileSystemError.factory.ioError(destination, null))
                    }
                }

                // This runs after the old destination is gone and before the rename, so that
                // renameTo finds the destination's parent folder in place.
                ensureParentDirectory(destination, parameters.createParents)?.also {
                    return@asyncify FileSystemResult(null, it)
                }

                // Falls back to copy and delete when a plain rename is not possible.
                if (!src.renameTo(dst)) {
                    // copyRecursively handles directories as well as files. If the later deletion
                    // fails, the result is an ioError on the source even though the copy was made.
                    if (!src.copyRecursively(dst)) {
                        return@asyncify FileSystemResult(null, FileSystemError.factory.ioError(source, null))
                    }
                    if (!src.deleteRecursively()) {
                        return@asyncify FileSystemResult(null, FileSystemError.factory.ioError(source, null))
                    }
                }

                FileSystemResult(Unit, null)
            } catch (t: Throwable) {
                // Cleanup errors are swallowed so that the original exception is the one reported,
                // against the destination path.
                try { dst.deleteRecursively() } catch (t1: Throwable) { }
                FileSystemResult(null, FileSystemError.factory.ioError(destination, t))
            }
        }
    }

    override fun writeAsString(
        path: String,
        contents: String,
        parameters: WriteParameters
    ): Promise<Unit> {
        return asyncify(executor, lock) {
            val destination = File(path)
            val encoding = parameters.encoding
            try {
                when {
                    destination.exists() -> when {
                        // Only an existing regular file is replaced, and only with overwrite. A
                        // directory, or any file without overwrite, is alreadyExists.
                        destination.isFile && parameters.overwrite -> if (!destination.delete()) return@asyncify FileSystemResult(null, FileSystemError.factory.ioError(path, null))
                        else -> return@asyncify FileSystemResult(null, FileSystemError.factory.alreadyExists(path))
                    }
                }

                if (encoding == Encoding.Base64) {
                    // Malformed Base64 input makes decode throw IllegalArgumentException, which
                    // the catch below turns into an ioError.
                    val bytes = Base64.decode(contents, Base64.DEFAULT)
                    // use closes the stream, flushing the 8192-byte buffer, even when write
                    // throws.
                    BufferedOutputStream(FileOutputStream(destination), 8192).use {
                        it.write(bytes)
                    }
                } else {
                    val charset = Encodings.charsetOf(encoding) ?: StandardCharsets.UTF_8
                    destination.writer(charset).buffered().use {
                        it.write(contents)
                    }
                }

                FileSystemResult(Unit, null)
            } catch (t: Throwable) {
                FileSystemResult(null, FileSystemError.factory.ioError(path, t))
            }
        }
    }

    /**
     * Returns null when the parent of filePath is a usable directory, or else the error to report.
     * The error is ioError when the parent is a file or mkdirs fails, and notFound when it is
     * missing and createIfMissing is false. It runs directly on the caller's thread, without
     * asyncify.
     */
    fun ensureParentDirectory(filePath: String, createIfMissing: Boolean): YSError? {
        val parent = File(filePath).parentFile

        return try {
            when {
                parent.exists() ->
                    if (parent.isDirectory) null
                    else FileSystemError.factory.ioError(parent.absolutePath, null)
                createIfMissing -> {
                    if (parent.mkdirs()) null
                    else FileSystemError.factory.ioError(parent.absolutePath, null)
                }
                else -> FileSystemError.factory.notFound(parent.absolutePath)
            }
        } catch (t: Throwable) {
            FileSystemError.factory.ioError(parent.absolutePath, t)
        }
    }
}
