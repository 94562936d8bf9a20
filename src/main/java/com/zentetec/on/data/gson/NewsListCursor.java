/*
 * Writes NewsList entities into an ObjectBox store through a native cursor handle. Property ids
 * are read once from NewsList_ into static fields. put streams an entity's values in six collect
 * calls that must run in this exact sequence: the first carries PUT_FLAG_FIRST, and the last
 * carries PUT_FLAG_COMPLETE together with the entity's id. The nested Factory is the cursor
 * factory that NewsList_ hands out, and getId delegates to NewsList_'s shared id getter.
 */
package com.zentetec.on.data.gson;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for {@link NewsList}.
 */
@SuppressWarnings("unused")
public final class NewsListCursor extends Cursor<NewsList> {
    /**
     * Shared id getter from NewsList_, so getId here and NewsList_.getIdGetter read the id the
     * same way, through the entity's getId.
     */
    private static final NewsList_.NewsListIdGetter ID_GETTER = NewsList_.__ID_GETTER;

    /**
     * Property ids are copied from NewsList_ once, at class load, and put passes them alongside
     * each value; reading them makes NewsList_ initialize first.
     */
    private final static int __ID_section = NewsList_.section.id;
    private final static int __ID_pubDate = NewsList_.pubDate.id;
    private final static int __ID_editTime = NewsList_.editTime.id;
    private final static int __ID_title = NewsList_.title.id;
    private final static int __ID_articleId = NewsList_.articleId.id;
    private final static int __ID_district = NewsList_.district.id;
    private final static int __ID_authorname = NewsList_.authorname.id;
    private final static int __ID_authortitle = NewsList_.authortitle.id;
    private final static int __ID_commentaryTitle = NewsList_.commentaryTitle.id;
    private final static int __ID_content = NewsList_.content.id;
    private final static int __ID_thumbnail = NewsList_.thumbnail.id;
    private final static int __ID_commentary = NewsList_.commentary.id;
    private final static int __ID_link = NewsList_.link.id;
    private final static int __ID_hasNextPage = NewsList_.hasNextPage.id;
    private final static int __ID_pageNo = NewsList_.pageNo.id;
    private final static int __ID_video_title = NewsList_.video_title.id;
    private final static int __ID_video_thumbnail_1 = NewsList_.video_thumbnail_1.id;
    private final static int __ID_video_FLV_1024k = NewsList_.video_FLV_1024k.id;
    private final static int __ID_video_FLV_300k = NewsList_.video_FLV_300k.id;
    private final static int __ID_video_ipad = NewsList_.video_ipad.id;
    private final static int __ID_video_iphone = NewsList_.video_iphone.id;
    private final static int __ID_video = NewsList_.video.id;
    private final static int __ID_modTime = NewsList_.modTime.id;
    private final static int __ID_has360 = NewsList_.has360.id;
    private final static int __ID_isFirstDailyNews = NewsList_.isFirstDailyNews.id;

    /**
     * Passes NewsList_.__INSTANCE as the entity metadata, so this cursor works from the same
     * property table that NewsList_ describes.
     */
    public NewsListCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, NewsList_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(NewsList entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The row ID of the put object.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public long put(NewsList entity) {
        // Each string is paired with its property id, or with 0 when it is null, so a null field
        // reaches the store with id 0 instead of a value under its own id.
        String section = entity.getSection();
        int __id1 = section != null ? __ID_section : 0;
        String pubDate = entity.getPubDate();
        int __id2 = pubDate != null ? __ID_pubDate : 0;
        String editTime = entity.getEditTime();
        int __id3 = editTime != null ? __ID_editTime : 0;
        String title = entity.getTitle();
        int __id4 = title != null ? __ID_title : 0;

        // First of six chained calls. PUT_FLAG_FIRST opens the put, and the id argument is 0
        // because the real id is sent only with the last call; the middle calls pass flag 0.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, section, __id2, pubDate, __id3, editTime, __id4, title);

        String articleId = entity.getArticleId();
        int __id5 = articleId != null ? __ID_articleId : 0;
        String district = entity.getDistrict();
        int __id6 = district != null ? __ID_district : 0;
        String authorname = entity.getAuthorname();
        int __id7 = authorname != null ? __ID_authorname : 0;
        String authortitle = entity.getAuthortitle();
        int __id8 = authortitle != null ? __ID_authortitle : 0;

        collect400000(cursor, 0, 0,
                __id5, articleId, __id6, district, __id7, authorname, __id8, authortitle);

        String commentaryTitle = entity.getCommentaryTitle();
        int __id9 = commentaryTitle != null ? __ID_commentaryTitle : 0;
        String content = entity.getContent();
        int __id10 = content != null ? __ID_content : 0;
        String thumbnail = entity.getThumbnail();
        int __id11 = thumbnail != null ? __ID_thumbnail : 0;
        String commentary = entity.getCommentary();
        int __id12 = commentary != null ? __ID_commentary : 0;

        collect400000(cursor, 0, 0,
                __id9, commentaryTitle, __id10, content, __id11, thumbnail, __id12, commentary);

        String link = entity.getLink();
        int __id13 = link != null ? __ID_link : 0;
        // Values are grouped four per call in the order they are read here. What ties each value
        // to a column is the id passed beside it, so any regrouping must keep each id and value
        // pair together.
        String pageNo = entity.getPageNo();
        int __id14 = pageNo != null ? __ID_pageNo : 0;
        String video_title = entity.getVideo_title();
        int __id15 = video_title != null ? __ID_video_title : 0;
        String video_thumbnail_1 = entity.getVideo_thumbnail_1();
        int __id16 = video_thumbnail_1 != null ? __ID_video_thumbnail_1 : 0;

        collect400000(cursor, 0, 0,
                __id13, link, __id14, pageNo, __id15, video_title, __id16, video_thumbnail_1);

        String video_FLV_1024k = entity.getVideo_FLV_1024k();
        int __id17 = video_FLV_1024k != null ? __ID_video_FLV_1024k : 0;
        String video_FLV_300k = entity.getVideo_FLV_300k();
        int __id18 = video_FLV_300k != null ? __ID_video_FLV_300k : 0;
        String video_ipad = entity.getVideo_ipad();
        int __id19 = video_ipad != null ? __ID_video_ipad : 0;
        String video_iphone = entity.getVideo_iphone();
        int __id20 = video_iphone != null ? __ID_video_iphone : 0;

        collect400000(cursor, 0, 0,
                __id17, video_FLV_1024k, __id18, video_FLV_300k, __id19, video_ipad, __id20, video_iphone);

        String video = entity.getVideo();
        int __id21 = video != null ? __ID_video : 0;
        String modTime = entity.getModTime();
        int __id22 = modTime != null ? __ID_modTime : 0;

        // In the final call, two string slots are used and the other two are padded with id 0 and
        // null. The three booleans go in as 1 or 0 under their property ids, and the remaining
        // slots are zero pairs. For example, an entity with hasNextPage true, has360 false and
        // isFirstDailyNews true sends 1, 0 and 1. PUT_FLAG_COMPLETE together with entity.getId()
        // finishes the put and yields the row id.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __id21, video, __id22, modTime, 0, null, 0, null,
                __ID_hasNextPage, entity.getHasNextPage() ? 1 : 0,
                __ID_has360, entity.getHas360() ? 1 : 0,
                __ID_isFirstDailyNews, entity.isFirstDailyNews() ? 1 : 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // The returned id is written back, so the caller's object carries the row id it was stored
        // under, and a later put of the same object passes that id again.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * Handed out as NewsList_.__CURSOR_FACTORY; it only wraps the given transaction, native cursor
     * handle and store in a new NewsListCursor.
     */
    static final class Factory implements CursorFactory<NewsList> {
        @Override
        public Cursor<NewsList> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new NewsListCursor(tx, cursor, boxStore);
        }
    }
}
