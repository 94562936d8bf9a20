/*
 * Stores CusOdnListData objects through an ObjectBox native cursor. Property ids are cached from
 * the CusOdnListData_ metadata. put() first sends twelve strings in three batches of four. It then
 * finishes with one batch of numeric values that carries the object id. The int count and the
 * boolean flag travel as longs, and the returned id is written back to the entity. The nested
 * Factory lets CusOdnListData_ supply this cursor to ObjectBox.
 */
package com.zentetec.on.data.gson;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class CusOdnListDataCursor extends Cursor<CusOdnListData> {
    private static final CusOdnListData_.CusOdnListDataIdGetter ID_GETTER = CusOdnListData_.__ID_GETTER;

    /**
     * Model ids copied from the metadata Property fields; for example, modTime is 2 and
     * isFirstDailyNews is 15.
     */
    private static final int __ID_modTime = CusOdnListData_.modTime.id;
    private static final int __ID_pubDate = CusOdnListData_.pubDate.id;
    private static final int __ID_title = CusOdnListData_.title.id;
    private static final int __ID_siteMapCode = CusOdnListData_.siteMapCode.id;
    private static final int __ID_videoId = CusOdnListData_.videoId.id;
    private static final int __ID_articleId = CusOdnListData_.articleId.id;
    private static final int __ID_thumbnail = CusOdnListData_.thumbnail.id;
    private static final int __ID_smallThumbnail = CusOdnListData_.smallThumbnail.id;
    private static final int __ID_videoPath = CusOdnListData_.videoPath.id;
    private static final int __ID_videoThumbnail = CusOdnListData_.videoThumbnail.id;
    private static final int __ID_source = CusOdnListData_.source.id;
    private static final int __ID_lead = CusOdnListData_.lead.id;
    private static final int __ID_thumbnailCount = CusOdnListData_.thumbnailCount.id;
    private static final int __ID_isFirstDailyNews = CusOdnListData_.isFirstDailyNews.id;

    /**
     * Reached through Factory.createCursor with an ObjectBox transaction and native cursor handle.
     */
    public CusOdnListDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CusOdnListData_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(CusOdnListData entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(CusOdnListData entity) {
        String modTime = entity.getModTime();
        // A property id of 0 makes the collect call skip the slot, so null strings are left out of
        // the record.
        int __id4 = modTime != null ? __ID_modTime : 0;
        String pubDate = entity.getPubDate();
        int __id5 = pubDate != null ? __ID_pubDate : 0;
        String title = entity.getTitle();
        int __id6 = title != null ? __ID_title : 0;
        String siteMapCode = entity.getSiteMapCode();
        int __id7 = siteMapCode != null ? __ID_siteMapCode : 0;

        // PUT_FLAG_FIRST opens the put with object id 0. Later calls add to the same record until
        // PUT_FLAG_COMPLETE.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id4, modTime, __id5, pubDate, __id6, title, __id7, siteMapCode);

        String videoId = entity.getVideoId();
        int __id8 = videoId != null ? __ID_videoId : 0;
        String articleId = entity.getArticleId();
        int __id9 = articleId != null ? __ID_articleId : 0;
        String thumbnail = entity.getThumbnail();
        int __id10 = thumbnail != null ? __ID_thumbnail : 0;
        String smallThumbnail = entity.getSmallThumbnail();
        int __id11 = smallThumbnail != null ? __ID_smallThumbnail : 0;

        collect400000(cursor, 0, 0,
                __id8, videoId, __id9, articleId, __id10, thumbnail, __id11, smallThumbnail);

        String videoPath = entity.getVideoPath();
        int __id12 = videoPath != null ? __ID_videoPath : 0;
        String videoThumbnail = entity.getVideoThumbnail();
        int __id13 = videoThumbnail != null ? __ID_videoThumbnail : 0;
        String source = entity.getSource();
        int __id14 = source != null ? __ID_source : 0;
        String lead = entity.getLead();
        int __id15 = lead != null ? __ID_lead : 0;

        collect400000(cursor, 0, 0,
                __id12, videoPath, __id13, videoThumbnail, __id14, source, __id15, lead);

        // The final call gathers up to four long values and stores the record. thumbnailCount is
        // widened from int, and isFirstDailyNews becomes 1 or 0. The two unused slots pass id 0 so
        // they are skipped. Both numeric ids are passed without a null check, because primitives
        // always have a value. An entity id of 0 gets a newly assigned id.
        long insertedId = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __ID_thumbnailCount, (long) entity.getThumbnailCount(),
                __ID_isFirstDailyNews, entity.isFirstDailyNews() ? 1L : 0L,
                0, 0, 0, 0);
        // Keeps the entity in step with the store, so putting it again updates the same record.
        entity.setId(insertedId);
        return insertedId;
    }

    /**
     * Referenced by CusOdnListData_.__CURSOR_FACTORY; ObjectBox calls createCursor to get a cursor
     * for this entity inside a transaction.
     */
    static final class Factory implements CursorFactory<CusOdnListData> {
        @Override
        public Cursor<CusOdnListData> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CusOdnListDataCursor(tx, cursor, boxStore);
        }
    }
}
