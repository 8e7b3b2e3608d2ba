/*
 * Reads collection kinds and the collections under them from the database behind the shared
 * DBHelper. Each method builds an ORMLite query, runs it and returns the rows. No state is shared
 * beyond the helper set in the constructor, so the methods may be called in any order. Every query
 * failure is printed and turned into a null return, so callers must handle null as well as an
 * empty list.
 */
package com.daltetec.com.xichuangzhu.dao;

import android.content.Context;

import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.utils.DBHelper;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class CollectionKindsDao {
    private Context context;

    private DBHelper helper;

    public CollectionKindsDao(Context context) {

        this.context = context;

        try {
            // If getInstance throws, helper stays null, and every later query then fails inside
            // its try block and returns null.
            helper = DBHelper.getInstance(context, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public List<CollectionKinds> getCollectioinKinds() {
        try {
            QueryBuilder<CollectionKinds, String> builder =
                    helper.getDao(CollectionKinds.class).queryBuilder();

            // Ascending show_order gives the display order of the kinds.
            builder.orderBy("show_order", true);

            return helper.getDao(CollectionKinds.class).query(builder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Collections> getCollectioins(CollectionKinds kinds) {
        try {
            QueryBuilder<Collections, String> builder =
                    helper.getDao(Collections.class).queryBuilder();

            // The id is read from the kind object, so a null kinds argument also ends in the catch
            // and a null return.
            builder.where().eq("kind_id", kinds.getId());

            builder.orderBy("show_order", true);

            return helper.getDao(Collections.class).query(builder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Collections> getCollectioins(String  kindId) {
        try {
            QueryBuilder<Collections, String> builder =
                    helper.getDao(Collections.class).queryBuilder();

            builder.where().eq("kind_id",kindId);

            builder.orderBy("show_order", true);

            return helper.getDao(Collections.class).query(builder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Collections getCollectionsById(String id) {
        try {
            QueryBuilder<Collections, String> builder =
                    helper.getDao(Collections.class).queryBuilder();
            builder.where().eq("id", id);
            List<Collections> list = helper.getDao(Collections.class).query(builder.prepare());
            // Only the first match is returned; no match gives null, the same value a failed query
            // gives.
            if(list !=null && list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Collections> getCollectionsByIds(Object[] id) {
        try {
            QueryBuilder<Collections, String> builder =
                    helper.getDao(Collections.class).queryBuilder();
            // Matches rows whose id equals any element of the array, returned in database order
            // because no ordering is set.
            builder.where().in("id",id);
            return helper.getDao(Collections.class).query(builder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public List<Collections> getCollectionsByKindIds(Object[] id){
        try {
            QueryBuilder<Collections, String> builder =
                    helper.getDao(Collections.class).queryBuilder();
            builder.where().in("kind_id",id);
            // Sorting by descending works_count and then limiting to 20 keeps the 20 largest
            // collections across all the given kinds, so three kinds holding 50 collections yield
            // 20.
            builder.orderBy("works_count",false);
            builder.limit(20L);
            return helper.getDao(Collections.class).query(builder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
