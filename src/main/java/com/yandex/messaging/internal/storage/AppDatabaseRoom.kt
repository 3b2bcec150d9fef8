/*
 * Extends Room's database with hand-managed nested transactions, an internal id counter, change
 * notification and a one-way shutdown. openTransaction pushes a TransactionImpl onto a per-thread
 * chain, and the shared listener pops it on commit or close. A successful outermost commit bumps
 * the revision counter and notifies every registered listener. Internal ids come from an in-memory
 * counter that is seeded lazily from InternalIdDao and written back whenever a transaction closes.
 * flush clears all tables and then closes the database under the write lock, after which
 * isWritable is false and runWithReadLock returns null.
 */
package com.yandex.messaging.internal.storage

import android.content.Context
import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.DatabaseConfiguration
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQuery
import callbacks.CallbackQueue
import com.yandex.messaging.internal.entities.BackendConfig
import namespaces.InternalIdDao
import diagnostics.QueryCursorListener
import errors.ErrorLogger
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantReadWriteLock
import searchdata.SearchDao
import searchdata.SearchDelegate
import transactions.CounterSnapshot
import transactions.LoadingState
import transactions.Transaction
import transactions.TransactionImpl
import utils.CallPermissionUtils

internal abstract class AppDatabaseRoom : RoomDatabase(), AppDatabase2 {

    override fun getSearchDelegate(): SearchDelegate = searchDao

    abstract fun internalIdDao(): InternalIdDao
    abstract val searchDao: SearchDao

    private val listeners = CallbackQueue<AppDatabase2.Listener>()
    private val revisionCounter = AtomicInteger()
    private val lock = ReentrantReadWriteLock()
    /**
     * Seeded on first use from the stored next id, or from 1 when the DAO returns null. The
     * counter object itself is the lock that nextInternalId and onClose both take.
     */
    private val internalIdGenerator = lazy {
        InternalIdCounter(internalIdDao().getNextId() ?: 1)
    }

    private lateinit var context: Context
    // Each thread's own stack of open transactions: SQLite nests a transaction only within the thread
    // that opened the one before, so one on another thread starts a stack of its own.
    private val currentTransaction = ThreadLocal<TransactionImpl?>()
    private var currentDatabase: TransactionImpl?
        get() = currentTransaction.get()
        set(value) = currentTransaction.set(value)
    var cursorListener: QueryCursorListener? = null
    /**
     * Set only by flush and read from any thread by isWritable and flush; nothing here resets it.
     */
    @Volatile
    private var flushed = false

    /**
     * Seeds the single-row tables and the namespace lists: right away on a fresh create, or at the
     * next onOpen after a destructive migration, since onDestructiveMigration only raises the
     * flag.
     */
    class Callback2: RoomDatabase.Callback() {
        var recreate = false
        override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
            recreate = true
        }

        override fun onCreate(db: SupportSQLiteDatabase) {
            populate(db)
        }

        override fun onOpen(db: SupportSQLiteDatabase) {
            if (recreate) {
                populate(db)
                recreate = false
            }
        }

        /**
         * Inserts one starting row each into internal_id, revisions and unseen_view, with next id
         * 1 and zeroed counters, then one row per namespace from the default backend config.
         */
        fun populate(db: SupportSQLiteDatabase) {
            db.execSQL("INSERT INTO internal_id(next_internal_id) values(1);")
            db.execSQL("""
                INSERT INTO revisions(
                    bootstrap_last_version, last_message_timestamp, last_thread_message_timestamp, max_role_version
                ) values(0, 0, 0, 0);
                """)
            db.execSQL("INSERT INTO unseen_view(unseen, unseen_show, threads_unseen_show, threads_mention_show) values(0, 0, 0, 0);")
            val backendConfig = BackendConfig.getDefault()
            for (namespace in backendConfig.hiddenNamespaces) {
                db.execSQL("INSERT INTO hidden_namespaces VALUES($namespace);")
            }
            for (namespace in backendConfig.noPhoneNamespaces) {
                db.execSQL("INSERT INTO no_phone_namespaces VALUES($namespace);")
            }
        }
    }

    override fun init(configuration: DatabaseConfiguration) {
        super.init(configuration)
        // Replaces Room's final invalidation tracker field through reflection.
        try {
            val mInvalidationTracker = RoomDatabase::class.java.getDeclaredField("mInvalidationTracker")
            mInvalidationTracker.isAccessible = true

            val accessFlags = Field::class.java.getDeclaredField("accessFlags")
            accessFlags.isAccessible = true
            // Masks FINAL out of the field's modifier bits and stores the result in the Field's
            // accessFlags, so the set call below is not refused for a final field.
            accessFlags.setInt(mInvalidationTracker, mInvalidationTracker.modifiers and Modifier.FINAL.inv())
            mInvalidationTracker.set(this, NoOpInvalidationTracker(this))
        } catch (e: NoSuchFieldException) {
            if (CallPermissionUtils.isEnabled()) {
                CallPermissionUtils.log("AppDatabaseRoom", e.toString())
            }
        }

        context = configuration.context
    }

    override fun getDatabaseSize(): Long {
        // File.length gives 0 when the file is absent, so a missing database reports size zero.
        return this.context.getDatabasePath(openHelper.databaseName).length()
    }

    override fun query(query: SupportSQLiteQuery, signal: CancellationSignal?): Cursor {
        val cursor = super.query(query, signal)
        // Every cursor from this query passes through the optional listener before the caller
        // receives it.
        cursorListener?.onCursor(cursor)
        return cursor
    }

    override fun beginTransaction() {
        // Pushes onto the same per-thread chain as openTransaction; the returned Transaction is
        // discarded.
        openTransaction()
    }

    override fun nextInternalId(): Long {
        synchronized(internalIdGenerator.value) {
            // Post-increment returns the current value and advances the counter: with nextId 5 the
            // call returns 5 and leaves 6, which onClose later stores.
            return internalIdGenerator.value.nextId++
        }
    }

    override fun getChatInternalId(chatId: String): Long {
        val personalInfoDao = personalUserInfoDao()
        val interalId = personalInfoDao.getInternalId(chatId)
        // A positive stored id is reused; otherwise a fresh id is drawn and whatever
        // insertInternalId returns is the result.
        if (interalId > 0) {
            return interalId
        } else {
            return personalInfoDao.insertInternalId(chatId, nextInternalId())
        }
    }

    override fun takeSnapshot(): LoadingState {
        // Pairs the live counter with its present value; the counter rises once per successful
        // outermost commit.
        return CounterSnapshot(revisionCounter, revisionCounter.get())
    }

    override fun openTransaction(): Transaction {
        val db = openHelper.writableDatabase
        // The new transaction keeps the thread's current one as previous, forming the chain that
        // onCommit unwinds.
        currentDatabase = TransactionImpl(db, transactionListener, currentDatabase)
        return currentDatabase!!
    }

    private val transactionListener = object: TransactionImpl.Listener {
        override fun onCommit(transaction: TransactionImpl, outermost: Boolean, success: Boolean) {
            ErrorLogger.checkSame(currentDatabase, transaction)
            currentDatabase = transaction.previous
            val s = success
            // Only a successful outermost commit counts. For example, two nested commits followed
            // by the outer one raise the counter by exactly one and notify listeners once.
            if (outermost && s) {
                revisionCounter.incrementAndGet()
                for (l in listeners) {
                    l.onChanged(transaction.revision)
                }
            }
        }

        override fun onClose(transaction: TransactionImpl) {
            ErrorLogger.checkSame(currentDatabase, transaction)
            val counter = internalIdGenerator.value
            // Persists the in-memory next id on every close, reading it under the same lock that
            // nextInternalId takes.
            internalIdDao().updateNextId(synchronized(counter) { counter.nextId })
        }
    }

    override fun transaction(block: (AppDatabase2) -> Unit) {
        // use closes the transaction even if the block throws, in which case commit is skipped.
        openTransaction().use {
            block(this)
            it.commit()
        }
    }

    /**
     * Holding the read lock keeps flush from closing the database while the block runs; once the
     * database is closed or flushed, the block is not run and null is returned.
     */
    override fun <T> runWithReadLock(block: (AppDatabase2) -> T): T? {
        lock.readLock().let {
            it.lock()
            try {
                if (isWritable()) {
                    return block(this)
                } else {
                    return null
                }
            } finally {
                it.unlock()
            }
        }
    }

    override fun commitPending() {
        // Commits only this thread's innermost open transaction, if there is one.
        currentDatabase?.commit()

    }

    override fun addListener(listener: AppDatabase2.Listener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: AppDatabase2.Listener) {
        listeners.remove(listener)
    }

    override fun flush() {
        if (!isOpen) {
            return
        }
        if (flushed) {
            return
        }
        clearAllTables()
        // isOpen is checked again because clearAllTables runs before any lock is taken.
        if (!isOpen) {
            return
        }
        // Releases held read locks, closes under the write lock, then restores them.
        val l = lock.readLock()
        // A read hold cannot be upgraded to the write lock, so this thread's read holds are
        // released first. For example, a flush from inside runWithReadLock with one hold drops it,
        // closes the database, then retakes it. If this thread already holds the write lock,
        // nothing is released.
        val writeHolds = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
        for (i in 0 until writeHolds) {
            l.unlock()
        }
        val writeLock = lock.writeLock()
        writeLock.lock()
        try {
            super.close()
            flushed = true
        } finally {
            // Read holds are retaken before the write lock is released, which lock downgrading
            // permits, so the caller's read section resumes with its hold count unchanged.
            for (i in 0 until writeHolds) {
                l.lock()
            }
            writeLock.unlock()
        }
    }

    override fun isWritable(): Boolean {
        return isOpen && !flushed
    }

    override fun closeDatabase() {
        currentDatabase?.close()
    }

    /**
     * Mutable holder shared by nextInternalId and onClose, which both synchronize on this
     * instance.
     */
    class InternalIdCounter(var nextId: Long)
}
