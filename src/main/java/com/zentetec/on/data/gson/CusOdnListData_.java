/*
 * Describes the CusOdnListData entity to ObjectBox: its name, model entity id, and 15 properties
 * (a long id, twelve strings, one int and one boolean). It also tells ObjectBox how to read an
 * object's id and build its cursor. Every value sits in a static field and the interface methods
 * return it as is. CusOdnListDataCursor takes its property ids from the Property fields here.
 */
package com.zentetec.on.data.gson;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class CusOdnListData_ implements EntityInfo<CusOdnListData> {
    public static final String __DB_NAME = "CusOdnListData";
    /**
     * Model entity id; it must stay fixed for stored CusOdnListData records to keep matching this
     * class.
     */
    public static final int __ENTITY_ID = 3;
    public static final String __ENTITY_NAME = "CusOdnListData";
    public static final Class<CusOdnListData> __ENTITY_CLASS = CusOdnListData.class;
    /**
     * Links the metadata to CusOdnListDataCursor, which ObjectBox uses for puts of this entity.
     */
    public static final CursorFactory<CusOdnListData> __CURSOR_FACTORY = new CusOdnListDataCursor.Factory();
    static final CusOdnListDataIdGetter __ID_GETTER = new CusOdnListDataIdGetter();
    /**
     * Declared ahead of the Property fields because each one passes __INSTANCE as its owner, and
     * static fields initialize in source order.
     */
    public static final CusOdnListData_ __INSTANCE = new CusOdnListData_();
    /**
     * The arguments after the owner are ordinal, model id, type and name. The true flag marks this
     * as the object id property, with ordinal 0 and model id 1.
     */
    public static final Property<CusOdnListData> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<CusOdnListData> modTime = new Property<>(__INSTANCE, 1, 2, String.class, "modTime");
    public static final Property<CusOdnListData> pubDate = new Property<>(__INSTANCE, 2, 3, String.class, "pubDate");
    public static final Property<CusOdnListData> title = new Property<>(__INSTANCE, 3, 4, String.class, "title");
    public static final Property<CusOdnListData> siteMapCode = new Property<>(__INSTANCE, 4, 5, String.class, "siteMapCode");
    public static final Property<CusOdnListData> videoId = new Property<>(__INSTANCE, 5, 6, String.class, "videoId");
    public static final Property<CusOdnListData> articleId = new Property<>(__INSTANCE, 6, 7, String.class, "articleId");
    public static final Property<CusOdnListData> thumbnail = new Property<>(__INSTANCE, 7, 8, String.class, "thumbnail");
    public static final Property<CusOdnListData> smallThumbnail = new Property<>(__INSTANCE, 8, 9, String.class, "smallThumbnail");
    /**
     * Declared as int, while the cursor writes it as a long through its numeric collect call.
     */
    public static final Property<CusOdnListData> thumbnailCount = new Property<>(__INSTANCE, 9, 10, int.class, "thumbnailCount");
    public static final Property<CusOdnListData> videoPath = new Property<>(__INSTANCE, 10, 11, String.class, "videoPath");
    public static final Property<CusOdnListData> videoThumbnail = new Property<>(__INSTANCE, 11, 12, String.class, "videoThumbnail");
    public static final Property<CusOdnListData> source = new Property<>(__INSTANCE, 12, 13, String.class, "source");
    public static final Property<CusOdnListData> lead = new Property<>(__INSTANCE, 13, 14, String.class, "lead");
    /**
     * Boolean property, stored by the cursor as 1 for true and 0 for false.
     */
    public static final Property<CusOdnListData> isFirstDailyNews = new Property<>(__INSTANCE, 14, 15, boolean.class, "isFirstDailyNews");
    /**
     * Listed in ordinal order 0 to 14, so the property at index n has ordinal n; thumbnailCount
     * sits between the string properties at ordinal 9.
     */
    public static final Property<CusOdnListData>[] __ALL_PROPERTIES = new Property[]{
            id,
            modTime,
            pubDate,
            title,
            siteMapCode,
            videoId,
            articleId,
            thumbnail,
            smallThumbnail,
            thumbnailCount,
            videoPath,
            videoThumbnail,
            source,
            lead,
            isFirstDailyNews
    };
    /**
     * The same object as id, returned by getIdProperty().
     */
    public static final Property<CusOdnListData> __ID_PROPERTY = id;

    @Override
    public Class<CusOdnListData> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<CusOdnListData>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CusOdnListData> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CusOdnListData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CusOdnListData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Returns CusOdnListData.getId(); CusOdnListDataCursor.getId() delegates here.
     */
    static final class CusOdnListDataIdGetter implements IdGetter<CusOdnListData> {
        @Override
        public long getId(CusOdnListData object) {
            return object.getId();
        }
    }
}
