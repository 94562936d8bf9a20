/*
 * Writes CommentaryList objects into the ObjectBox store through a native cursor. Each property id
 * is read once from the CommentaryList_ metadata into a static int. put() then sends the entity's
 * 24 string properties to the native side in six batches of four. The first batch opens the
 * record, and the last one supplies the object id, writes the record and returns the stored id.
 * The nested Factory is what CommentaryList_ hands to ObjectBox so it can build this cursor for a
 * given transaction.
 */
package com.zentetec.on.data.gson;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class CommentaryListCursor extends Cursor<CommentaryList> {

    /**
     * Shared id getter from the metadata class. getId() delegates to it, so the id always comes
     * from the entity's own getId().
     */
    private static final CommentaryList_.CommentaryListIdGetter ID_GETTER = CommentaryList_.__ID_GETTER;

    /**
     * Each constant holds a property's model id, the third Property constructor argument in
     * CommentaryList_; for example, authorname is 2 and video is 25. put() passes these ids next
     * to their values.
     */
    private static final int __ID_authorname = CommentaryList_.authorname.id;
    private static final int __ID_section = CommentaryList_.section.id;
    private static final int __ID_pubDate = CommentaryList_.pubDate.id;
    private static final int __ID_title = CommentaryList_.title.id;
    private static final int __ID_articleId = CommentaryList_.articleId.id;
    private static final int __ID_district = CommentaryList_.district.id;
    private static final int __ID_content = CommentaryList_.content.id;
    private static final int __ID_thumbnail = CommentaryList_.thumbnail.id;
    private static final int __ID_commentary = CommentaryList_.commentary.id;
    private static final int __ID_link = CommentaryList_.link.id;
    private static final int __ID_hasNextPage = CommentaryList_.hasNextPage.id;
    private static final int __ID_pageNo = CommentaryList_.pageNo.id;
    private static final int __ID_authorSectId = CommentaryList_.authorSectId.id;
    private static final int __ID_authoriconPath = CommentaryList_.authoriconPath.id;
    private static final int __ID_authorTitle = CommentaryList_.authorTitle.id;
    private static final int __ID_bknCommentaryTitle = CommentaryList_.bknCommentaryTitle.id;
    private static final int __ID_commentaryTitle = CommentaryList_.commentaryTitle.id;
    private static final int __ID_video_title = CommentaryList_.video_title.id;
    private static final int __ID_video_thumbnail_1 = CommentaryList_.video_thumbnail_1.id;
    private static final int __ID_video_FLV_1024k = CommentaryList_.video_FLV_1024k.id;
    private static final int __ID_video_FLV_300k = CommentaryList_.video_FLV_300k.id;
    private static final int __ID_video_ipad = CommentaryList_.video_ipad.id;
    private static final int __ID_video_iphone = CommentaryList_.video_iphone.id;
    private static final int __ID_video = CommentaryList_.video.id;

    /**
     * Reached through Factory.createCursor. The transaction and native cursor handle come from
     * ObjectBox, and the metadata instance tells the base class which entity this cursor serves.
     */
    public CommentaryListCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CommentaryList_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(CommentaryList entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * The collect calls must run in this order: one with PUT_FLAG_FIRST, any number with flag 0,
     * then one with PUT_FLAG_COMPLETE. Reordering or dropping one breaks the sequence the native
     * put expects.
     */
    @Override
    public final long put(CommentaryList entity) {
        String authorname = entity.getAuthorname();
        // A property id of 0 tells the collect call to skip that slot. A null authorname is
        // therefore left out of the record instead of being sent as a value; the same pattern
        // repeats for every string below.
        int __id9 = authorname != null ? __ID_authorname : 0;
        String section = entity.getSection();
        int __id10 = section != null ? __ID_section : 0;
        String pubDate = entity.getPubDate();
        int __id4 = pubDate != null ? __ID_pubDate : 0;
        String title = entity.getTitle();
        int __id5 = title != null ? __ID_title : 0;

        // PUT_FLAG_FIRST starts a new put on this cursor. The 0 passed as the object id means this
        // call only gathers values and does not store anything yet.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id9, authorname, __id10, section, __id4, pubDate, __id5, title);

        String articleId = entity.getArticleId();
        int __id6 = articleId != null ? __ID_articleId : 0;
        String district = entity.getDistrict();
        int __id7 = district != null ? __ID_district : 0;
        String content = entity.getContent();
        int __id1 = content != null ? __ID_content : 0;
        String thumbnail = entity.getThumbnail();
        int __id8 = thumbnail != null ? __ID_thumbnail : 0;

        // Middle batches pass flag 0, adding four more strings to the record opened by the first
        // call.
        collect400000(cursor, 0, 0,
                __id6, articleId, __id7, district, __id1, content, __id8, thumbnail);

        String commentary = entity.getCommentary();
        int __id = commentary != null ? __ID_commentary : 0;
        String link = entity.getLink();
        int __id2 = link != null ? __ID_link : 0;
        String hasNextPage = entity.getHasNextPage();
        int __id3 = hasNextPage != null ? __ID_hasNextPage : 0;
        String pageNo = entity.getPageNo();
        int __id11 = pageNo != null ? __ID_pageNo : 0;

        collect400000(cursor, 0, 0,
                __id, commentary, __id2, link, __id3, hasNextPage, __id11, pageNo);

        String authorSectId = entity.getAuthorSectId();
        int __id12 = authorSectId != null ? __ID_authorSectId : 0;
        String authoriconPath = entity.getAuthoriconPath();
        int __id13 = authoriconPath != null ? __ID_authoriconPath : 0;
        String authorTitle = entity.getAuthorTitle();
        int __id14 = authorTitle != null ? __ID_authorTitle : 0;
        String bknCommentaryTitle = entity.getBknCommentaryTitle();
        int __id15 = bknCommentaryTitle != null ? __ID_bknCommentaryTitle : 0;

        // Slot grouping is arbitrary: any four string properties can share a call, as long as each
        // property id appears exactly once across all batches.
        collect400000(cursor, 0, 0,
                __id12, authorSectId, __id13, authoriconPath, __id14, authorTitle, __id15, bknCommentaryTitle);

        String commentaryTitle = entity.getCommentaryTitle();
        int __id16 = commentaryTitle != null ? __ID_commentaryTitle : 0;
        String video_title = entity.getVideo_title();
        int __id17 = video_title != null ? __ID_video_title : 0;
        String video_thumbnail_1 = entity.getVideo_thumbnail_1();
        int __id18 = video_thumbnail_1 != null ? __ID_video_thumbnail_1 : 0;
        String video_FLV_1024k = entity.getVideo_FLV_1024k();
        int __id19 = video_FLV_1024k != null ? __ID_video_FLV_1024k : 0;

        collect400000(cursor, 0, 0,
                __id16, commentaryTitle, __id17, video_title, __id18, video_thumbnail_1, __id19, video_FLV_1024k);

        String video_FLV_300k = entity.getVideo_FLV_300k();
        int __id20 = video_FLV_300k != null ? __ID_video_FLV_300k : 0;
        String video_ipad = entity.getVideo_ipad();
        int __id21 = video_ipad != null ? __ID_video_ipad : 0;
        String video_iphone = entity.getVideo_iphone();
        int __id22 = video_iphone != null ? __ID_video_iphone : 0;
        String video = entity.getVideo();
        int __id23 = video != null ? __ID_video : 0;

        // The last batch carries entity.getId() and PUT_FLAG_COMPLETE, which writes the gathered
        // record. An id of 0 makes the store assign a new id, while a non-zero id overwrites the
        // object with that id.
        long insertedId = collect400000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __id20, video_FLV_300k, __id21, video_ipad, __id22, video_iphone, __id23, video);
        // Writing the assigned id back into the entity makes a later put of the same object update
        // its record instead of inserting a second one.
        entity.setId(insertedId);
        return insertedId;
    }

    /**
     * Referenced by CommentaryList_.__CURSOR_FACTORY; ObjectBox calls createCursor whenever it
     * needs a CommentaryList cursor inside a transaction.
     */
    static final class Factory implements CursorFactory<CommentaryList> {
        @Override
        public Cursor<CommentaryList> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CommentaryListCursor(tx, cursor, boxStore);
        }
    }
}
