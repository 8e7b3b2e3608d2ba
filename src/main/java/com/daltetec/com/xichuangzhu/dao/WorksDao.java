/*
 * Lists and searches works for paged screens, reading LocalWorks or CollectionWorks rows and
 * mapping each one to Works with toWorks. Paging uses the caller's offset and limit, so start
 * counts rows, not pages. The two multi-filter searches build one where clause step by step, using
 * a flag to decide whether the next condition needs a leading and(), and add a raw always-true
 * clause when no filter was given. All methods return null if the query fails.
 */
package com.daltetec.com.xichuangzhu.dao;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LocalWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DBHelper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

public class WorksDao {
    private Context context;

    private DBHelper helper;

    public WorksDao(Context context) {
        this.context = context;
        try {
            helper = DBHelper.getInstance(context, false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pages through all works with the newest highlighted_at first; start 20 and limit 10 return
     * the 21st to 30th works.
     */
    public List<Works> getWorks(long start,long limit) {
        List<Works> results = new ArrayList<>();
        try {

            QueryBuilder<LocalWorks, String> builder =
                    helper.getDao(LocalWorks.class).queryBuilder();

            builder.offset(start).limit(limit);
            builder.orderBy("highlighted_at", false);
            List<LocalWorks> works =helper.getDao(LocalWorks.class).query(builder.prepare());
            for(LocalWorks data : works){
                results.add(data.toWorks());
            }
            return results;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public List<Works> searchWorks(String input,long start,long  limit) {
        List<Works> results = new ArrayList<>();
        try {

            QueryBuilder<LocalWorks, String> builder = helper.getDao(LocalWorks.class).queryBuilder();
            if (!TextUtils.isEmpty(input)) {
                // The input may match either title or content; an empty input skips the where, so
                // every work is listed by posts_count.
                builder.where().like("title", "%" + input + "%").or().like("content", "%" + input + "%");
            }
            builder.offset(start).limit(limit);
            // Most-posted works come first within the paged results.
            builder.orderBy("posts_count", false);
            List<LocalWorks> works = helper.getDao(LocalWorks.class).query(builder.prepare());
            for (LocalWorks data : works) {
                results.add(data.toWorks());
            }
            return results;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public Works getRandomWork() {
        try {
            QueryBuilder<LocalWorks, String> builder =
                    helper.getDao(LocalWorks.class).queryBuilder();
            List<String> kinds = new ArrayList<>();
            kinds.add("shi");
            kinds.add("ci");
            // Restricts the draw to kind shi or ci and dynasty 唐 or 宋; the varargs in() takes the
            // two dynasty values directly.
            builder.where().in("kind", kinds).and().in("dynasty", "唐", "宋");
            builder.orderByRaw("RANDOM()");
            // Takes the first row of a random ordering; when no row matches, toWorks fails on null
            // and the catch returns null.
            return ((LocalWorks) helper.getDao(LocalWorks.class).queryForFirst(builder.prepare())).toWorks() ;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Works> searchWorksByMulity(String dynasty, List<String> authors,
                                           List<String> kinds_cn,long start,long limit) {

        List<Works> results = new ArrayList<>();
        try {

            QueryBuilder<LocalWorks, String> builder =
                    helper.getDao(LocalWorks.class).queryBuilder();


            Where<LocalWorks, String> where = builder.where();

            // Records whether a condition is already in the where, so the next one is chained with
            // and() instead of starting the clause.
            Boolean flag = false;
            // Dynasty is an exact match here, unlike the LIKE match used for authors in
            // LibraryDao.
            if (!TextUtils.isEmpty(dynasty)) {
                where.eq("dynasty", dynasty);
                flag = true;
            }
            if (authors != null && authors.size() > 0) {

                if(flag == true) {
                    where.and().in("author", authors);
                } else {
                    where.in("author", authors);
                    flag = true;
                }
            }
            // With no filters at all, an always-true clause keeps where() valid, so all works
            // match.
            if (kinds_cn != null && kinds_cn.size() > 0) {
                // For example, an empty dynasty, authors [a] and kinds [shi] give author IN (a)
                // AND kind_cn IN (shi).
                if(flag){
                    where.and().in("kind_cn",kinds_cn);
                } else {
                    where.in("kind_cn",kinds_cn);
                    flag = true;
                }

            }
            if (!flag) {
                where.raw("1 = 1");
            }
            // Results are sorted by descending posts_count before the offset and limit are
            // applied.
            builder.offset(start).limit(limit);
            builder.orderBy("posts_count",false);

            List<LocalWorks> works =helper.getDao(LocalWorks.class).query(builder.prepare());
            for(LocalWorks data : works){
                results.add(data.toWorks());
            }
            return results;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Builds its filters the same way as searchWorksByMulity, but over CollectionWorks, whose
     * columns carry a work_ prefix, and adds a filter on collection name.
     */
    public List<Works> searchWorksByMulityWithCata(String dynasty, List<String> authors,
                                           List<String> kinds_cn, List<String> collection_names ,long start,long limit) {

        List<Works> results = new ArrayList<>();
        try {

            QueryBuilder<CollectionWorks, String> builder =
                    helper.getDao(CollectionWorks.class).queryBuilder();

            Where<CollectionWorks, String> where = builder.where();

            Boolean flag = false;
            if (!TextUtils.isEmpty(dynasty)) {
                where.eq("work_dynasty", dynasty);
                flag = true;
            }
            if (authors != null && authors.size() > 0) {

                if(flag == true ) {
                    where.and().in("work_author", authors);
                } else {
                    where.in("work_author", authors);
                    flag = true;
                }
            }
            if (kinds_cn != null && kinds_cn.size() > 0) {
                if(flag){
                    where.and().in("work_kind",kinds_cn);
                } else {
                    where.in("work_kind",kinds_cn);
                    flag = true;
                }

            }
            // Collection names join the other filters with AND, so a work must also belong to one
            // of the named collections.
            if (collection_names != null && collection_names.size() > 0) {
                if(flag){
                    where.and().in("collection",collection_names);
                } else {
                    where.in("collection",collection_names);
                    flag = true;
                }
            }
            // With no filter given, the where is still valid, so the page covers all collection
            // works.
            if (!flag) {
                where.raw("1 = 1");
            }
            // Descending show_order here, while the collection lists in CollectionKindsDao sort
            // show_order ascending.
            builder.orderBy("show_order",false);
            builder.offset(start).limit(limit);

            List<CollectionWorks> works =helper.getDao(CollectionWorks.class).query(builder.prepare());
            for(CollectionWorks data : works){
                results.add(data.toWorks());
            }
            return results;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
