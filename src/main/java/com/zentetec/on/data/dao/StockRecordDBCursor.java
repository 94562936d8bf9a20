/*
 * Writes StockRecordDB objects into the store through ObjectBox's native cursor, using the
 * property IDs and ID getter that StockRecordDB_ publishes. StockRecordDB_ holds the nested
 * Factory as its cursor factory. The library calls that factory to open a cursor within a
 * transaction.
 */
package com.zentetec.on.data.dao;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class StockRecordDBCursor extends Cursor<StockRecordDB> {
    private static final StockRecordDB_.StockRecordDBIdGetter ID_GETTER = StockRecordDB_.__ID_GETTER;

    /**
     * Cached once from StockRecordDB_, so put() passes property IDs 2, 5, 12 and 13 without
     * reading them on every call.
     */
    private static final int __ID_stockCode = StockRecordDB_.stockCode.id;
    private static final int __ID_stockLocation = StockRecordDB_.stockLocation.id;
    private static final int __ID_lock = StockRecordDB_.lock.id;
    private static final int __ID_delay = StockRecordDB_.delay.id;

    public StockRecordDBCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, StockRecordDB_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(StockRecordDB entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(StockRecordDB entity) {
        String stockCode = entity.getStockCode();
        // A null string gets slot ID 0, so its slot is treated like the unused slots in the call
        // below.
        int __id2 = stockCode != null ? __ID_stockCode : 0;
        String stockLocation = entity.getStockLocation();
        int __id3 = stockLocation != null ? __ID_stockLocation : 0;

        // Passes the current ID, then ID/value pairs: two string slots, two unused string slots,
        // then lock and delay as 1L for true and 0L for false. All remaining slots carry ID 0 and
        // zero values. For example, lock true and delay false send 1L and 0L.
        long __assignedId = collect313311(cursor, entity.getId(), 3,
                __id2, stockCode, __id3, stockLocation, 0, null, 0, null,
                __ID_lock, entity.getLock() ? 1L : 0L, __ID_delay, entity.getDelay() ? 1L : 0L, 0, 0L,
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);

        // Writing the returned ID back means later getId() calls on this object return the ID the
        // store used.
        entity.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<StockRecordDB> {
        @Override
        public Cursor<StockRecordDB> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new StockRecordDBCursor(tx, cursor, boxStore);
        }
    }
}
