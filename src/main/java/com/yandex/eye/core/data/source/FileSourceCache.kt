/*
 * Persists one serialized value in a file behind a 24-byte header of format tag, store time,
 * version and ttl, and keeps the decoded entry in memory. Once an entry is held, from a load or a
 * store, readFromFile returns at once, so hasEntry, getEntry and fresh stop reading the file.
 * Reads and writes fill the same header buffer, which sits in the companion and is shared by every
 * instance.
 */
package com.yandex.eye.core.data.source

import cache.Serializer
import cache.SourceCache
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.math.abs

class FileSourceCache<T>(
    private val file: File,
    private val serializer: Serializer<T>
) : SourceCache<T> {

    private var entry: CacheEntry<T>? = null

    /**
     * Looks only at an entry already held and never loads the file; with none, ttl defaults to a
     * day and this is false. A one-hour ttl gives true.
     */
    override val isExpired: Boolean
        get() {
            val ttl = entry?.ttlMs ?: DAY_MS
            return ttl < DAY_MS
        }

    override fun hasEntry(): Boolean =
        readFromFile()

    /**
     * True when nothing loads or the entry has outlived its ttl, where -1 never ages: stored at
     * 1000, now 5000, ttl 3000 gives age 4000, so true.
     */
    val fresh: Boolean
        get() {
            val result = readFromFile()
            val ttl = entry?.run {
                ttlMs == -1L || abs(System.currentTimeMillis() - storeTime) <= ttlMs
            } ?: false
            return !(result && ttl)
        }

    override fun getEntry(): CacheEntry<T>? =
        if (readFromFile()) {
            entry
        } else {
            null
        }

    @Throws(IOException::class)
    fun storeToFile(result: T, version: Int, ttlMs: Long) {
        // Builds missing parent directories, then the file; if creation fails nothing is written
        // and the held entry stays unchanged.
        val exists = file.exists()
            || file.run {
                exists() || (parentFile?.run {
                    (exists() && isDirectory) || mkdirs()
                } ?: false) && runCatching { createNewFile() }.isSuccess
            }
        if (exists && file.canWrite()) {
            val newEntry = CacheEntry(result, System.currentTimeMillis(), version, ttlMs)
            metaDataBuffer.run {
                clear()
                putInt(1)
                putLong(newEntry.storeTime)
                putInt(version)
                putLong(ttlMs)
            }
            entry = newEntry
            file.outputStream().use { os ->
                try {
                    os.write(metaDataBuffer.array())
                    os.write(serializer.toByteArray(result))
                } catch (e: Exception) {
                    // a failed write leaves only the in-memory entry
                }
            }
        }
    }

    private fun readFromFile(): Boolean {
        return entry != null || if (file.run { exists() && canRead() }) {
            var version = 0
            var storeTime = 0L
            var ttl = 0L
            var bytes: ByteArray? = null

            metaDataBuffer.clear()
            file.inputStream().use { fis ->
                try {
                    // Shorter files are skipped; after the header, all remaining available bytes
                    // become the payload, and a tag other than 1 leaves it null so the load fails.
                    if (fis.available() >= metaDataBuffer.array().size) {
                        fis.read(metaDataBuffer.array())

                        when (metaDataBuffer.int) {
                            1 -> {
                                storeTime = metaDataBuffer.long
                                version = metaDataBuffer.int
                                ttl = metaDataBuffer.long
                                bytes = ByteArray(fis.available()).apply {
                                    fis.read(this)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // an unreadable file is treated as an empty cache
                }
            }

            bytes?.run {
                try {
                    // A payload the serializer rejects also counts as no entry.
                    serializer.fromByteArray(this)
                } catch (e: Exception) {
                    null
                }
            }?.let {
                entry = CacheEntry(it, storeTime, version, ttl)
                true
            } ?: false
        } else {
            false
        }
    }

    private companion object {
        const val DAY_MS = 86_400_000L

        // header: magic, store time, version, ttl
        val metaDataBuffer: ByteBuffer by lazy {
            ByteBuffer.allocate(Int.SIZE_BYTES + Long.SIZE_BYTES + Int.SIZE_BYTES + Long.SIZE_BYTES)
        }
    }
}
