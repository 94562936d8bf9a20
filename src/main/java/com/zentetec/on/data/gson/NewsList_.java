/*
 * Describes the NewsList entity to ObjectBox: its database and entity names, entity id 4, one
 * Property per stored field, the id property, the cursor factory and the id getter. Static fields
 * initialize in textual order, and that order matters. __INSTANCE is created before the properties
 * that reference it, and __ALL_PROPERTIES and __ID_PROPERTY come after the properties they
 * collect, otherwise they would hold nulls. NewsListCursor reads each Property's id from here when
 * it loads, and the interface getters just return these shared constants.
 */
package com.zentetec.on.data.gson;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox Entity properties for {@link NewsList}.
 */
public final class NewsList_ implements EntityInfo<NewsList> {

    /**
     * Name of the entity in the database. It matches __ENTITY_NAME, but getDbName and
     * getEntityName return the two fields separately.
     */
    public static final String __DB_NAME = "NewsList";

    /**
     * getEntityId returns the literal 4 rather than this field, so changing the entity id means
     * editing both places.
     */
    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "NewsList";

    public static final Class<NewsList> __ENTITY_CLASS = NewsList.class;

    public static final CursorFactory<NewsList> __CURSOR_FACTORY = new NewsListCursor.Factory();

    /**
     * Package-private so that NewsListCursor can reuse this same instance for its getId.
     */
    static final NewsListIdGetter __ID_GETTER = new NewsListIdGetter();

    /**
     * Single instance that every Property below is bound to; it is declared before them because
     * static fields initialize in order.
     */
    public final static NewsList_ __INSTANCE = new NewsList_();

    /**
     * The arguments are ordinal, property id, type, name, an id flag that is set to true only
     * here, and the database name. Ordinals run from 0 to 25 in declaration order.
     */
    public final static Property<NewsList> id =
        new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * String and boolean properties pass only ordinal, id, type and name. Up to has360, each id is
     * its ordinal plus one, for example section with ordinal 1 and id 2.
     */
    public final static Property<NewsList> section = new Property<>(__INSTANCE, 1, 2, String.class, "section");

    public final static Property<NewsList> pubDate = new Property<>(__INSTANCE, 2, 3, String.class, "pubDate");

    public final static Property<NewsList> editTime = new Property<>(__INSTANCE, 3, 4, String.class, "editTime");

    public final static Property<NewsList> title = new Property<>(__INSTANCE, 4, 5, String.class, "title");

    public final static Property<NewsList> articleId = new Property<>(__INSTANCE, 5, 6, String.class, "articleId");

    public final static Property<NewsList> district = new Property<>(__INSTANCE, 6, 7, String.class, "district");

    public final static Property<NewsList> authorname = new Property<>(__INSTANCE, 7, 8, String.class, "authorname");

    public final static Property<NewsList> authortitle = new Property<>(__INSTANCE, 8, 9, String.class, "authortitle");

    public final static Property<NewsList> commentaryTitle =
        new Property<>(__INSTANCE, 9, 10, String.class, "commentaryTitle");

    public final static Property<NewsList> content = new Property<>(__INSTANCE, 10, 11, String.class, "content");

    public final static Property<NewsList> thumbnail = new Property<>(__INSTANCE, 11, 12, String.class, "thumbnail");

    public final static Property<NewsList> commentary = new Property<>(__INSTANCE, 12, 13, String.class, "commentary");

    public final static Property<NewsList> link = new Property<>(__INSTANCE, 13, 14, String.class, "link");

    public final static Property<NewsList> hasNextPage =
        new Property<>(__INSTANCE, 14, 15, boolean.class, "hasNextPage");

    public final static Property<NewsList> pageNo = new Property<>(__INSTANCE, 15, 16, String.class, "pageNo");

    public final static Property<NewsList> video_title = new Property<>(__INSTANCE, 16, 17, String.class, "video_title");

    public final static Property<NewsList> video_thumbnail_1 =
        new Property<>(__INSTANCE, 17, 18, String.class, "video_thumbnail_1");

    public final static Property<NewsList> video_FLV_1024k =
        new Property<>(__INSTANCE, 18, 19, String.class, "video_FLV_1024k");

    public final static Property<NewsList> video_FLV_300k =
        new Property<>(__INSTANCE, 19, 20, String.class, "video_FLV_300k");

    public final static Property<NewsList> video_ipad = new Property<>(__INSTANCE, 20, 21, String.class, "video_ipad");

    public final static Property<NewsList> video_iphone =
        new Property<>(__INSTANCE, 21, 22, String.class, "video_iphone");

    public final static Property<NewsList> video = new Property<>(__INSTANCE, 22, 23, String.class, "video");

    public final static Property<NewsList> modTime = new Property<>(__INSTANCE, 23, 24, String.class, "modTime");

    public final static Property<NewsList> has360 = new Property<>(__INSTANCE, 24, 25, boolean.class, "has360");

    /**
     * This breaks the ordinal-plus-one pattern: ordinal 25 maps to id 27, and no property here
     * uses id 26. NewsListCursor copies this id at load, so it is the id that put sends with this
     * flag.
     */
    public final static Property<NewsList> isFirstDailyNews =
        new Property<>(__INSTANCE, 25, 27, boolean.class, "isFirstDailyNews");

    /**
     * Listed in ordinal order, so each property's array index equals its ordinal. The unchecked
     * cast is needed because Java cannot create a generic array directly.
     */
    @SuppressWarnings("unchecked")
    public final static Property<NewsList>[] __ALL_PROPERTIES = new Property[]{
        id,
        section,
        pubDate,
        editTime,
        title,
        articleId,
        district,
        authorname,
        authortitle,
        commentaryTitle,
        content,
        thumbnail,
        commentary,
        link,
        hasNextPage,
        pageNo,
        video_title,
        video_thumbnail_1,
        video_FLV_1024k,
        video_FLV_300k,
        video_ipad,
        video_iphone,
        video,
        modTime,
        has360,
        isFirstDailyNews
    };

    /**
     * Aliases id and is placed after it so that it is not null; getIdProperty returns it.
     */
    public final static Property<NewsList> __ID_PROPERTY = id;

    @Override
    public Class<NewsList> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return 4;
    }

    @Override
    public CursorFactory<NewsList> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Property<NewsList> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<NewsList> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public Property<NewsList>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /**
     * Reads the id through the entity's public getter; getIdGetter and NewsListCursor.getId both
     * use this one instance.
     */
    static final class NewsListIdGetter implements IdGetter<NewsList> {
        @Override
        public long getId(NewsList object) {
            return object.getId();
        }
    }
}
