/*
 * Reads quotes from the Review table and quote-to-collection rows from CollectionQuotes, mostly as
 * random samples taken with RANDOM() ordering and a row limit. Each method builds its own ORMLite
 * query on the shared DBHelper and returns the rows, or null on failure. getByReview also sets
 * Constant.dbError when it fails.
 */
package com.daltetec.com.xichuangzhu.dao;

import android.content.Context;

import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DBHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.List;

public class ReViewDao {

    private Context context;

    private DBHelper helper;

    public ReViewDao(Context context){

        this.context = context;
        try {
            helper = DBHelper.getInstance(context,false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
         获取全部名言表数据
     *
     */
    public List<Review> getAllReview() {
        try {
            Dao<Review, String> dao = helper.getDao(Review.class);
            return dao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Draws count random quotes, leaving out rows whose wygtfs_error equals 1. A non-null ids list
     * restricts the draw to those author ids; with ids null the draw instead leaves out the given
     * review's author, so review is read only in that case.
     */
    public List<Review> getByReview(Review review, Long count, List<String> ids) {
        try {
            QueryBuilder<Review, String > builder = helper.getDao(Review.class).queryBuilder();
            if(ids != null) {
                builder.orderByRaw("RANDOM()").limit(count).where().in("author_id", ids).and().ne("wygtfs_error",1);
            } else {
                builder.orderByRaw("RANDOM()").limit(count)
                        .where().ne("author_id", review.getAuthor_id()).and().ne("wygtfs_error",1);
            }
            return helper.getDao(Review.class).query(builder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
            // Only this method records a failure in the shared Constant.dbError flag, on top of
            // returning null.
            Constant.dbError=true;
        }
        return null;
    }
    public List<Review> getLikeQuotes( List<Integer> ids) {
        try {
            QueryBuilder<Review, String > builder = helper.getDao(Review.class).queryBuilder();
            // Returns the quotes whose ids are in the list, in database order.
            builder.where().in("id",ids);
            return helper.getDao(Review.class).query(builder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
    public Review getQuote(String id) {
        try {
            QueryBuilder<Review, String > builder = helper.getDao(Review.class).queryBuilder();
            builder.where().eq("id",id);
            // queryForFirst yields null when no quote has this id.
            return helper.getDao(Review.class).queryForFirst(builder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<CollectionQuotes> getListQuts(long limit, List<String> collections) {
        try {
            QueryBuilder<CollectionQuotes, String> builder = helper.getDao(CollectionQuotes.class).queryBuilder();

            // Takes a random sample of up to limit rows from the listed collections: limit 10
            // draws 10 rows at random from all rows whose collection_id is in the list.
            builder.orderByRaw("RANDOM()").limit(limit).where().in("collection_id", collections);
            return helper.getDao(CollectionQuotes.class).query(builder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<CollectionQuotes> getListQutsByMulity(long limit, List<String> collections,
                                                      List<String> collection_kinds) {
        try {

            QueryBuilder<CollectionQuotes, String> builder = helper.getDao(CollectionQuotes.class).queryBuilder();
            Where<CollectionQuotes, String> where = builder.where();
            boolean flag = false;
            // A row matches if it is in either the collections or the kinds (OR). When both lists
            // are empty, the empty where clause is dropped and any quotes are drawn.
            if (collections != null && collections.size() >0) {
                where.in("collection_id", collections);
                flag =true;
            }
            if (collection_kinds != null && collection_kinds.size() > 0) {
                if (flag) {
                    where.or().in("collection_kind_id", collection_kinds);
                } else {
                    where.in("collection_kind_id", collection_kinds);
                }
            } else if (!flag) {
                builder.setWhere(null);
            }
            // Ordering and limit are set once the where is settled; limit 5 with collections ["a"]
            // and no kinds gives WHERE collection_id IN ('a') ORDER BY RANDOM() LIMIT 5.
            builder.orderByRaw("RANDOM()").limit(limit);
            return helper.getDao(CollectionQuotes.class).query(builder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public Review getRandomQuote() {
        try {
            QueryBuilder<Review, String> builder = helper.getDao(Review.class).queryBuilder();

            // With no filter, the first row of a random ordering is one quote picked from the
            // whole table; an empty table gives null.
            builder.orderByRaw("RANDOM()");

            return helper.getDao(Review.class).queryForFirst(builder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
