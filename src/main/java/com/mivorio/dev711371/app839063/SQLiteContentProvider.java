/*
 * Base content provider that runs subclass record operations inside SQLite transactions and sends
 * change notifications only after each transaction ends. insert, update and delete open their own
 * transaction unless the calling thread is inside applyBatch; in that case they join the batch
 * transaction, which a thread-local flag marks. Subclasses queue URIs with addPendingNotification,
 * and notifyPendingChanges sends each queued URI once. onCreate must run before any operation,
 * since it creates both the helper and the pending set.
 */
package com.mivorio.dev711371.app839063;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class SQLiteContentProvider extends ContentProvider {

	/**
	 * Per-thread flag, so operations on other threads never mistake themselves for part of this
	 * thread's batch.
	 */
	private final ThreadLocal<Boolean> batchActive = new ThreadLocal<Boolean>();

	SQLiteOpenHelper dbHelper;
        /**
         * Reassigned from the helper at the start of every operation; subclass record methods work
         * against this handle.
         */
        protected SQLiteDatabase database;
	/**
	 * Guarded by its own monitor, since URIs may be queued and drained from different threads.
	 */
	private Set<Uri> pendingNotifications;

	public abstract int updateRecord(Uri uri, ContentValues values, String where, String[] whereArgs);
	public abstract int deleteRecord(Uri uri, String where, String[] whereArgs);
	public abstract SQLiteOpenHelper createDbHelper(Context context);
	public abstract Uri insertRecord(Uri uri, ContentValues values);
	
        protected final void addPendingNotification(Uri uri) {
            synchronized(pendingNotifications) {
                pendingNotifications.add(uri);
            }
        }
        
        @Override
	public ContentProviderResult[] applyBatch(final ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		// A batch may run at most 499 operations without a yield-allowed operation resetting the
		// counter.
		final int MAX_OPERATIONS_PER_YIELD_POINT = 500;
                
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                
                int yieldAllowedCount = 0;
                int yieldPointCount = 0;
		try {
                    batchActive.set(true);
                    final int numOperations = operations.size();
                    final ContentProviderResult[] results = new ContentProviderResult[numOperations];

                    for (int i = 0; i < numOperations; i++) {
                            // The count is checked before the yield reset. With no yield points,
                            // operation index 499, the 500th, raises the exception and the batch
                            // rolls back.
                            if (++yieldPointCount >= MAX_OPERATIONS_PER_YIELD_POINT) {
                                    throw new OperationApplicationException(
                                                    "Too many content provider operations between yield points. "
                                                                    + "The maximum number of operations per yield point is " + MAX_OPERATIONS_PER_YIELD_POINT,
                                                    yieldAllowedCount);
                            }
                            final ContentProviderOperation operation = operations.get(i);
                            final Uri uri = operation.getUri();
                            // Index 0 never yields. A successful yield commits the work done so
                            // far and starts a new transaction, sleeping 4000 ms if it had to give
                            // way.
                            if (i > 0 && operation.isYieldAllowed()) {
                                    yieldPointCount = 0;
                                    boolean yielded = database.yieldIfContendedSafely(1000 * 4);
                                    if (yielded) yieldAllowedCount++;
                            }
                            // Earlier results are passed in so an operation can take values from
                            // operations before it.
                            results[i] = operation.apply(this, results, i);
                    }

                    database.setTransactionSuccessful();
                    return results;
                } finally {
                        // The flag is cleared even on failure. endTransaction rolls back unless
                        // setTransactionSuccessful was reached, and queued URIs are notified in
                        // both cases.
                        batchActive.set(false);
                        database.endTransaction();
			notifyPendingChanges();
		}
	}
        
        @Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
                int result = 0;
                int length = values.length;
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                
                try {
                    for (int i = 0; i < length; ++i) {
                        insertRecord(uri, values[i]);
                        // Lets other threads in between rows; any yield commits the rows inserted
                        // so far.
                        database.yieldIfContendedSafely();
                    }
                    
                    // Reports the number of values given, not what insertRecord returned for each
                    // one.
                    result = values.length;
                    
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                
		// Outside the finally block, so a failed insert leaves its URIs queued until the next
		// successful call.
		notifyPendingChanges();
		return result;
	}
        
        private boolean isBatchActive() {
                // ThreadLocal.get() is null on threads that never entered applyBatch, hence the
                // null check before unboxing.
                return batchActive.get() != null && batchActive.get();
        }
        
        @Override
        public int delete(Uri uri, String where, String[] whereArgs) {
                int result = 0;

                // Outside a batch this call owns its transaction and notifies right after it ends;
                // inside one it defers both to applyBatch.
                if (!isBatchActive()) {
                    database = dbHelper.getWritableDatabase();
                    database.beginTransaction();
                    try {
                        result = deleteRecord(uri, where, whereArgs);
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    notifyPendingChanges();
                } else {
                        result = deleteRecord(uri, where, whereArgs);
                }

                return result;
        }
        
        @Override
        public Uri insert(Uri uri, ContentValues values) {

                Uri result = null;

                if (!isBatchActive()) {
                    database = dbHelper.getWritableDatabase();
                    database.beginTransaction();
                    try {
                        result = insertRecord(uri, values);
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    notifyPendingChanges();
                } else {
                        result = insertRecord(uri, values);
                }

                return result;
        }
        
        private void notifyPendingChanges() {
            Set<Uri> pending;
            synchronized (pendingNotifications) {
                // Copies and clears under the lock, then notifies outside it, so resolver calls
                // never hold the set's monitor.
                pending = new HashSet<Uri>(pendingNotifications);
                pendingNotifications.clear();
            }
            ContentResolver resolver = getContext().getContentResolver();
            for (Uri uri : pending) {
                // Notifies with no observer to skip and without asking for a network sync.
                resolver.notifyChange(uri, null, false);
            }
        }
        
        @Override
	public boolean onCreate() {
            dbHelper = createDbHelper(getContext());
            pendingNotifications = new HashSet<Uri>();
            return true;
	}
        
        @Override
        public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
                int result = 0;

                if (!isBatchActive()) {
                    database = dbHelper.getWritableDatabase();
                    database.beginTransaction();
                    try {
                        result = updateRecord(uri, values, where, whereArgs);
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    notifyPendingChanges();
                } else {
                        result = updateRecord(uri, values, where, whereArgs);
                }
                return result;
        }
}
