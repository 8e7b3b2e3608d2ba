/*
 * Reads a collection's quotes and an author's reviews through ORMLite DAOs from the shared
 * DBHelper. Both queries print any exception and return null instead, so callers must check for
 * null.
 */
package com.daltetec.com.xichuangzhu.poetry.dao;

import android.content.Context;

import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.utils.DBHelper;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class CollectionQuoteDao {
    private Context context;
    private DBHelper helper;

    public CollectionQuoteDao(Context context) {
        this.context = context;
        try {
            helper = DBHelper.getInstance(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<CollectionQuotes> getQuts(String collctionId){
        try {
            QueryBuilder<CollectionQuotes, ?> qb = helper.getDao(CollectionQuotes.class).queryBuilder();
            qb.where().eq("collection_id", collctionId);
            // Quotes come back in ascending show_order, which is the collection's display order.
            qb.orderBy("show_order", true);
            return helper.getDao(CollectionQuotes.class).query(qb.prepare());
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public List<Review> getReview(String authorId){
        try {
            QueryBuilder<Review, ?> qb = helper.getDao(Review.class).queryBuilder();
            // Reviews are filtered here by author_id, unlike the work_id lookup in
            // CollectionKindListDao.
            qb.where().eq("author_id", authorId);
            return helper.getDao(Review.class).query(qb.prepare());
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
