/*
 * Reads collection data through ORMLite DAOs from the shared DBHelper. It returns the ordered work
 * links of a collection, the links and reviews of one work, the collection a link points to, and a
 * Works built from a LocalWorks row. Each query catches any exception, prints it and returns null.
 * Callers must therefore treat null as failure, separately from an empty result.
 */
package com.daltetec.com.xichuangzhu.poetry.dao;

import android.content.Context;

import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LocalWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DBHelper;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class CollectionKindListDao {
    private Context context;
    private DBHelper helper;


    public CollectionKindListDao(Context context) {
        this.context = context;
        try {
            // If this throws, helper stays null. Every method below then fails inside its try
            // block and returns null.
            helper = DBHelper.getInstance(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<CollectionWorks> getCollectioinWorks(Collections collection) {
        try {
            QueryBuilder<CollectionWorks, ?> qb = helper.getDao(CollectionWorks.class).queryBuilder();
            qb.where().eq("collection_id", collection.getId());
            // Links are returned in ascending show_order, which is the collection's display order.
            qb.orderBy("show_order", true);
            return helper.getDao(CollectionWorks.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<CollectionWorks> getCollectioinWorks(String collectionId) {
        try {
            QueryBuilder<CollectionWorks, ?> qb = helper.getDao(CollectionWorks.class).queryBuilder();
            // This is the same query as the overload above, keyed by a raw collection id instead
            // of a Collections object.
            qb.where().eq("collection_id", collectionId);
            qb.orderBy("show_order", true);
            return helper.getDao(CollectionWorks.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 得到集合标签
     */
    public List<CollectionWorks> getCollectionWorksCatagory(int workId) {
        try {
            QueryBuilder<CollectionWorks, ?> qb = helper.getDao(CollectionWorks.class).queryBuilder();
            // The method returns every CollectionWorks link for one work, unordered, which tells a
            // caller which collections the work belongs to.
            qb.where().eq("work_id", workId);
            return helper.getDao(CollectionWorks.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 得到点评
     */
    public List<Review> getCollectionWorksQuotes(int workId) {
        try {
            QueryBuilder<Review, ?> qb = helper.getDao(Review.class).queryBuilder();
            // Review rows are matched on work_id, so these are the reviews attached to a single
            // work.
            qb.where().eq("work_id", workId);
            return helper.getDao(Review.class).query(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Collections getCollections(CollectionWorks work) {
        try {
            QueryBuilder<Collections, ?> qb = helper.getDao(Collections.class).queryBuilder();
            qb.where().eq("id", work.getCollection_id());
            List<Collections> collections = helper.getDao(Collections.class).query(qb.prepare());
            // Only the first matching collection is returned. No match or an error gives null.
            if (collections != null && collections.size() > 0) {
                return collections.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Works getWorksById(String id) {
        try {
            QueryBuilder<LocalWorks, ?> qb = helper.getDao(LocalWorks.class).queryBuilder();
            qb.where().eq("id", id);
            List<LocalWorks> works = helper.getDao(LocalWorks.class).query(qb.prepare());
            // The first LocalWorks row with this id is converted with toWorks. No row or an error
            // gives null.
            if(works != null && works.size()>0)
                return works.get(0).toWorks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
