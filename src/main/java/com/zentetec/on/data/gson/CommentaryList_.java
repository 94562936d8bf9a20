/*
 * Describes the CommentaryList entity to ObjectBox: its names, model entity id, the id and 24
 * string properties, and how to read an object's id and create its cursor. All of it is held in
 * static fields, with one shared __INSTANCE. The interface methods return those fields unchanged.
 * CommentaryListCursor reads its property ids from the Property fields here, and ObjectBox reaches
 * that cursor through __CURSOR_FACTORY.
 */
package com.zentetec.on.data.gson;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class CommentaryList_ implements EntityInfo<CommentaryList> {

    /**
     * Name used for the entity in the database model. It matches __ENTITY_NAME and is returned by
     * getDbName().
     */
    public static final String __DB_NAME = "CommentaryList";
    /**
     * Entity id in the store's model; it must stay the same for existing data to keep mapping to
     * this class.
     */
    public static final int __ENTITY_ID = 5;
    public static final String __ENTITY_NAME = "CommentaryList";
    public static final Class<CommentaryList> __ENTITY_CLASS = CommentaryList.class;
    /**
     * Builds the cursor that put() runs on for this entity. Creating it here ties the metadata to
     * CommentaryListCursor.
     */
    public static final CursorFactory<CommentaryList> __CURSOR_FACTORY = new CommentaryListCursor.Factory();
    static final CommentaryListIdGetter __ID_GETTER = new CommentaryListIdGetter();
    /**
     * Must be initialized before the Property fields below. Java runs static initializers top to
     * bottom, so moving this line lower would hand each Property a null owner.
     */
    public static final CommentaryList_ __INSTANCE = new CommentaryList_();
    /**
     * Property arguments are owner, ordinal, model property id, Java type, name, an id flag and a
     * database name. The id property has ordinal 0 and model id 1, and the true flag marks it as
     * the object id.
     */
    public static final Property<CommentaryList> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    /**
     * Each string property takes the next ordinal and a model id one higher; authorname is ordinal
     * 1 and id 2, up to video at ordinal 24 and id 25.
     */
    public static final Property<CommentaryList> authorname = new Property<>(__INSTANCE, 1, 2, String.class, "authorname");
    public static final Property<CommentaryList> section = new Property<>(__INSTANCE, 2, 3, String.class, "section");
    public static final Property<CommentaryList> pubDate = new Property<>(__INSTANCE, 3, 4, String.class, "pubDate");
    public static final Property<CommentaryList> title = new Property<>(__INSTANCE, 4, 5, String.class, "title");
    public static final Property<CommentaryList> articleId = new Property<>(__INSTANCE, 5, 6, String.class, "articleId");
    public static final Property<CommentaryList> district = new Property<>(__INSTANCE, 6, 7, String.class, "district");
    public static final Property<CommentaryList> content = new Property<>(__INSTANCE, 7, 8, String.class, "content");
    public static final Property<CommentaryList> thumbnail = new Property<>(__INSTANCE, 8, 9, String.class, "thumbnail");
    public static final Property<CommentaryList> commentary = new Property<>(__INSTANCE, 9, 10, String.class, "commentary");
    public static final Property<CommentaryList> link = new Property<>(__INSTANCE, 10, 11, String.class, "link");
    public static final Property<CommentaryList> hasNextPage = new Property<>(__INSTANCE, 11, 12, String.class, "hasNextPage");
    public static final Property<CommentaryList> pageNo = new Property<>(__INSTANCE, 12, 13, String.class, "pageNo");
    public static final Property<CommentaryList> authorSectId = new Property<>(__INSTANCE, 13, 14, String.class, "authorSectId");
    public static final Property<CommentaryList> authoriconPath = new Property<>(__INSTANCE, 14, 15, String.class, "authoriconPath");
    public static final Property<CommentaryList> authorTitle = new Property<>(__INSTANCE, 15, 16, String.class, "authorTitle");
    public static final Property<CommentaryList> bknCommentaryTitle = new Property<>(__INSTANCE, 16, 17, String.class, "bknCommentaryTitle");
    public static final Property<CommentaryList> commentaryTitle = new Property<>(__INSTANCE, 17, 18, String.class, "commentaryTitle");
    public static final Property<CommentaryList> video_title = new Property<>(__INSTANCE, 18, 19, String.class, "video_title");
    public static final Property<CommentaryList> video_thumbnail_1 = new Property<>(__INSTANCE, 19, 20, String.class, "video_thumbnail_1");
    public static final Property<CommentaryList> video_FLV_1024k = new Property<>(__INSTANCE, 20, 21, String.class, "video_FLV_1024k");
    public static final Property<CommentaryList> video_FLV_300k = new Property<>(__INSTANCE, 21, 22, String.class, "video_FLV_300k");
    public static final Property<CommentaryList> video_ipad = new Property<>(__INSTANCE, 22, 23, String.class, "video_ipad");
    public static final Property<CommentaryList> video_iphone = new Property<>(__INSTANCE, 23, 24, String.class, "video_iphone");
    public static final Property<CommentaryList> video = new Property<>(__INSTANCE, 24, 25, String.class, "video");
    /**
     * Array order follows the ordinals, 0 through 24, so the property at index n has ordinal n.
     */
    public static final Property<CommentaryList>[] __ALL_PROPERTIES = new Property[]{
            id,
            authorname,
            section,
            pubDate,
            title,
            articleId,
            district,
            content,
            thumbnail,
            commentary,
            link,
            hasNextPage,
            pageNo,
            authorSectId,
            authoriconPath,
            authorTitle,
            bknCommentaryTitle,
            commentaryTitle,
            video_title,
            video_thumbnail_1,
            video_FLV_1024k,
            video_FLV_300k,
            video_ipad,
            video_iphone,
            video
    };
    /**
     * Same object as id, exposed through getIdProperty() for queries and lookups by id.
     */
    public static final Property<CommentaryList> __ID_PROPERTY = id;

    @Override
    public Class<CommentaryList> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Returns the shared array itself, so callers that modify it change it for every user.
     */
    @Override
    public Property<CommentaryList>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CommentaryList> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CommentaryList> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CommentaryList> getCursorFactory() {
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
     * Reads the id through CommentaryList.getId(). CommentaryListCursor.getId() uses this same
     * instance.
     */
    static final class CommentaryListIdGetter implements IdGetter<CommentaryList> {
        @Override
        public long getId(CommentaryList object) {
            return object.getId();
        }
    }
}
