/*
 * Builds the ObjectBox schema for four entity types and hands it, with their entity metadata, to a
 * BoxStoreBuilder. builder() calls getModel(), which sets the model-wide last entity, index and
 * relation IDs. It then lets one private method per entity add that entity's properties and
 * serializes the result to bytes. Each entity and property ID here must agree with the metadata
 * classes passed to entity() in builder(). For example, StockRecordDB_ uses property IDs 1, 2, 5,
 * 12 and 13, which match the StockRecordDB block below.
 */
package com.zentetec.on.data;

import com.zentetec.on.data.dao.StockRecordDB_;
import com.zentetec.on.data.gson.CommentaryList_;
import com.zentetec.on.data.gson.CusOdnListData_;
import com.zentetec.on.data.gson.NewsList_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    /**
     * Returns the builder unbuilt, so callers can still configure the store. The four entity()
     * calls register the same four entities that getModel() describes, so an entity added to one
     * place needs a matching entry in the other.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(CommentaryList_.__INSTANCE);
        builder.entity(CusOdnListData_.__INSTANCE);
        builder.entity(NewsList_.__INSTANCE);
        builder.entity(StockRecordDB_.__INSTANCE);
        return builder;
    }

    /**
     * Each entity block closes with entityDone() before the next one opens. build() then returns
     * the whole model as the byte array that the BoxStoreBuilder constructor takes.
     */
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Repeats the ID pair of the highest entity registered, CommentaryList (5,
        // 6930450959473090501L). The other entities use IDs 2, 3 and 4.
        modelBuilder.lastEntityId(5, 6930450959473090501L);
        // The zero pairs fit a model with no indexes and no relations, since no entity below
        // declares either.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        buildEntityCommentaryList(modelBuilder);
        buildEntityCusOdnListData(modelBuilder);
        buildEntityNewsList(modelBuilder);
        buildEntityStockRecordDB(modelBuilder);
        return modelBuilder.build();
    }

    /**
     * All four blocks follow the same pattern. Each opens the entity by name, gives it its ID pair
     * and the pair of its highest property, then adds each property as a name, a type code and an
     * ID pair. Here lastPropertyId(25, ...) equals the pair of the final property, video.
     */
    private static void buildEntityCommentaryList(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CommentaryList");
        entityBuilder.id(5, 6930450959473090501L).lastPropertyId(25, 9061528482014216551L);
        // The entity-level flags(1) call appears on CommentaryList, CusOdnListData and NewsList,
        // but not on StockRecordDB.
        entityBuilder.flags(1);
        // In all four entities, only the id property carries flags(1), and it is always property
        // ID 1 with type code 6.
        ModelBuilder.PropertyBuilder idProperty = entityBuilder.property("id", 6).id(1, 7029782038751269938L);
        idProperty.flags(1);
        entityBuilder.property("authorname", 9).id(2, 5746384723783458220L);
        entityBuilder.property("section", 9).id(3, 6590918376457932749L);
        entityBuilder.property("pubDate", 9).id(4, 2786918538420568652L);
        entityBuilder.property("title", 9).id(5, 1908591108795421007L);
        entityBuilder.property("articleId", 9).id(6, 4477515436042328820L);
        entityBuilder.property("district", 9).id(7, 3247704161857208124L);
        entityBuilder.property("content", 9).id(8, 8361222878852537681L);
        entityBuilder.property("thumbnail", 9).id(9, 3676477701924838509L);
        entityBuilder.property("commentary", 9).id(10, 2608630184270148322L);
        entityBuilder.property("link", 9).id(11, 4113509139476197087L);
        // Here hasNextPage and pageNo use type code 9, the same as the text fields. NewsList
        // declares hasNextPage with code 1, so the two entities give this property different
        // codes.
        entityBuilder.property("hasNextPage", 9).id(12, 3188015048638290218L);
        entityBuilder.property("pageNo", 9).id(13, 1804998851778883315L);
        entityBuilder.property("authorSectId", 9).id(14, 6445625576036502788L);
        entityBuilder.property("authoriconPath", 9).id(15, 3001293533674256683L);
        entityBuilder.property("authorTitle", 9).id(16, 2800860164845968432L);
        entityBuilder.property("bknCommentaryTitle", 9).id(17, 1185340693251860338L);
        entityBuilder.property("commentaryTitle", 9).id(18, 8569183012186367617L);
        entityBuilder.property("video_title", 9).id(19, 8190313394476351062L);
        entityBuilder.property("video_thumbnail_1", 9).id(20, 6692475101014329294L);
        entityBuilder.property("video_FLV_1024k", 9).id(21, 8073982607831670581L);
        entityBuilder.property("video_FLV_300k", 9).id(22, 4332425607282045209L);
        entityBuilder.property("video_ipad", 9).id(23, 826609372082082485L);
        entityBuilder.property("video_iphone", 9).id(24, 2404879904535406896L);
        entityBuilder.property("video", 9).id(25, 9061528482014216551L);
        entityBuilder.entityDone();
    }

    private static void buildEntityCusOdnListData(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CusOdnListData");
        entityBuilder.id(3, 3245782479986421328L).lastPropertyId(15, 5921941927899932065L);
        entityBuilder.flags(1);
        ModelBuilder.PropertyBuilder idProperty = entityBuilder.property("id", 6).id(1, 5246863263256929750L);
        idProperty.flags(1);
        entityBuilder.property("modTime", 9).id(2, 1500604680470753474L);
        entityBuilder.property("pubDate", 9).id(3, 3002924139978453935L);
        entityBuilder.property("title", 9).id(4, 990019199622457789L);
        entityBuilder.property("siteMapCode", 9).id(5, 5491074666745291189L);
        entityBuilder.property("videoId", 9).id(6, 6383686464121087524L);
        entityBuilder.property("articleId", 9).id(7, 6624313464775184878L);
        entityBuilder.property("thumbnail", 9).id(8, 5185652887080779637L);
        entityBuilder.property("smallThumbnail", 9).id(9, 2217338342520203558L);
        // thumbnailCount is the only property in the model with type code 5.
        entityBuilder.property("thumbnailCount", 5).id(10, 6052943240170550802L);
        entityBuilder.property("videoPath", 9).id(11, 2164391955473794479L);
        entityBuilder.property("videoThumbnail", 9).id(12, 8651063789997361601L);
        entityBuilder.property("source", 9).id(13, 5811748604713603955L);
        entityBuilder.property("lead", 9).id(14, 3628635171294425496L);
        // Its pair (15, 5921941927899932065L) is the one repeated by lastPropertyId on the entity
        // line.
        entityBuilder.property("isFirstDailyNews", 1).id(15, 5921941927899932065L);
        entityBuilder.entityDone();
    }

    private static void buildEntityNewsList(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("NewsList");
        // lastPropertyId is 27, while the properties use IDs 1 to 25 and then 27, with no property
        // using 26. So IDs need not be contiguous, but the last ID must still name the highest one
        // present.
        entityBuilder.id(4, 2786928577451905979L).lastPropertyId(27, 6948119655534009807L);
        entityBuilder.flags(1);
        ModelBuilder.PropertyBuilder idProperty = entityBuilder.property("id", 6).id(1, 7814082039382696608L);
        idProperty.flags(1);
        entityBuilder.property("section", 9).id(2, 3423042152052067794L);
        entityBuilder.property("pubDate", 9).id(3, 4834663147612010679L);
        entityBuilder.property("editTime", 9).id(4, 8908911823776791046L);
        entityBuilder.property("title", 9).id(5, 8526392728512055740L);
        entityBuilder.property("articleId", 9).id(6, 6636565314082958570L);
        entityBuilder.property("district", 9).id(7, 4689747800767237865L);
        entityBuilder.property("authorname", 9).id(8, 4986700545014985920L);
        entityBuilder.property("authortitle", 9).id(9, 84184195530487418L);
        entityBuilder.property("commentaryTitle", 9).id(10, 2285234617404629796L);
        entityBuilder.property("content", 9).id(11, 4942648068516380268L);
        entityBuilder.property("thumbnail", 9).id(12, 8220220268148808936L);
        entityBuilder.property("commentary", 9).id(13, 3023066810287461289L);
        entityBuilder.property("link", 9).id(14, 1920352935211092957L);
        entityBuilder.property("hasNextPage", 1).id(15, 2430532534466769990L);
        entityBuilder.property("pageNo", 9).id(16, 7841588959662424995L);
        entityBuilder.property("video_title", 9).id(17, 7398275019910110920L);
        entityBuilder.property("video_thumbnail_1", 9).id(18, 7323466698326720643L);
        entityBuilder.property("video_FLV_1024k", 9).id(19, 7757105476690901558L);
        entityBuilder.property("video_FLV_300k", 9).id(20, 596644713881054521L);
        entityBuilder.property("video_ipad", 9).id(21, 8984944853752314232L);
        entityBuilder.property("video_iphone", 9).id(22, 6307001252627127112L);
        entityBuilder.property("video", 9).id(23, 4221053591807309850L);
        entityBuilder.property("modTime", 9).id(24, 2179937138867573507L);
        entityBuilder.property("has360", 1).id(25, 5020626027750907725L);
        entityBuilder.property("isFirstDailyNews", 1).id(27, 6948119655534009807L);
        entityBuilder.entityDone();
    }

    private static void buildEntityStockRecordDB(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("StockRecordDB");
        // This entity's property IDs are 1, 2, 5, 12 and 13. StockRecordDB_ passes the same
        // numbers as the third Property constructor argument, so a change here must be made there
        // too.
        entityBuilder.id(2, 4804384608262982975L).lastPropertyId(13, 8075876265670799985L);
        ModelBuilder.PropertyBuilder idProperty = entityBuilder.property("id", 6).id(1, 8465446170938208250L);
        idProperty.flags(1);
        entityBuilder.property("stockCode", 9).id(2, 9121890071798230658L);
        entityBuilder.property("stockLocation", 9).id(5, 697286478852932439L);
        entityBuilder.property("lock", 1).id(12, 4667611101458986551L);
        entityBuilder.property("delay", 1).id(13, 8075876265670799985L);
        entityBuilder.entityDone();
    }
}
