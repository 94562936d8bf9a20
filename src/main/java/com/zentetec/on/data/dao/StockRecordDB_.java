/*
 * Describes the StockRecordDB entity to ObjectBox: its class, names, entity ID 2, five Property
 * handles, ID getter and cursor factory. StockRecordDBCursor reads its property IDs and ID getter
 * from here. MyObjectBox registers __INSTANCE with the store builder. The interface methods only
 * return these static values.
 */
package com.zentetec.on.data.dao;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class StockRecordDB_ implements EntityInfo<StockRecordDB> {

    public static final Property<StockRecordDB>[] __ALL_PROPERTIES;
    public static final String __DB_NAME = "StockRecordDB";
    public static final int __ENTITY_ID = 2;
    public static final String __ENTITY_NAME = "StockRecordDB";
    public static final Class<StockRecordDB> __ENTITY_CLASS = StockRecordDB.class;
    public static final CursorFactory<StockRecordDB> __CURSOR_FACTORY = new StockRecordDBCursor.Factory();
    static final StockRecordDBIdGetter __ID_GETTER = new StockRecordDBIdGetter();
    /**
     * __INSTANCE must be declared before the Property fields, because static fields initialise in
     * textual order and each Property constructor receives it. Moved lower, those fields would be
     * handed null.
     */
    public final static StockRecordDB_ __INSTANCE = new StockRecordDB_();
    /**
     * Arguments are the entity, the position in __ALL_PROPERTIES (0 to 4 here), the model property
     * ID (1, 2, 5, 12 or 13, matching MyObjectBox), the Java type and the name. The id property
     * also passes true and its database name.
     */
    public static final Property<StockRecordDB> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<StockRecordDB> stockCode =
            new Property<>(__INSTANCE, 1, 2, String.class, "stockCode");
    public static final Property<StockRecordDB> stockLocation =
            new Property<>(__INSTANCE, 2, 5, String.class, "stockLocation");
    public static final Property<StockRecordDB> lock =
            new Property<>(__INSTANCE, 3, 12, boolean.class, "lock");
    public static final Property<StockRecordDB> delay =
            new Property<>(__INSTANCE, 4, 13, boolean.class, "delay");
    public static final Property<StockRecordDB> __ID_PROPERTY = id;

    static {
        // Runs after all Property fields are set, so the array holds no null entries. Its order
        // matches the positions 0 to 4 given to each Property.
        __ALL_PROPERTIES = new Property[]{
                id,
                stockCode,
                stockLocation,
                lock,
                delay
        };
    }

    @Override
    public Class<StockRecordDB> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<StockRecordDB>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<StockRecordDB> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<StockRecordDB> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<StockRecordDB> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Returns the literal 2 rather than __ENTITY_ID. Both must stay equal to the entity ID 2 given
     * to StockRecordDB in MyObjectBox.
     */
    @Override
    public int getEntityId() {
        return 2;
    }

    /**
     * Reads the ID through the entity's own getter. StockRecordDBCursor.getId() delegates here
     * through ID_GETTER.
     */
    static final class StockRecordDBIdGetter implements IdGetter<StockRecordDB> {
        @Override
        public long getId(StockRecordDB object) {
            return object.getId();
        }
    }

}
