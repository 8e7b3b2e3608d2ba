/*
 * Serves library browsing: dynasties ordered by start year, authors filtered by dynasty or name,
 * an author's works, and one random quote for an author. Author and work rows are read as
 * LocalAuthors and LocalWorks and mapped to Authors and Works through toAuthors and toWorks before
 * being returned. The dynasty-grouped author queries call getDynasties first and run one author
 * query per dynasty, joining the results in dynasty order. When the application's fanjian setting
 * is "2", dynasty and author text go through JChineseConvertor before the LIKE match. Failures
 * print the stack trace and return null.
 */
package com.daltetec.com.xichuangzhu.dao;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Library;
import com.daltetec.com.xichuangzhu.model.LocalAuthors;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.LocalWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DBHelper;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import taobe.tec.jcc.JChineseConvertor;

public class LibraryDao {
    private Context context;

    private DBHelper helper;

    public LibraryDao(Context context) {
        this.context = context;
        try {
            // A failure here leaves helper null, which makes every query method below return null.
            helper = DBHelper.getInstance(context, false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List<Library> getDynasties() {
        try {
            QueryBuilder<Library, String> builder =
                    helper.getDao(Library.class).queryBuilder();

            // Ascending start_year puts the earliest dynasty first, and the grouped author queries
            // take their output order from this.
            builder.orderBy("start_year", true);

            return helper.getDao(Library.class).query(builder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /*创作者 列表*/
    public List<Authors> getAuthors() {
        List<Authors> results = new ArrayList<>();
        try {

            // Loads every author row at once, with no ordering or limit.
            List<LocalAuthors> lists =helper.getDao(LocalAuthors.class).queryForAll();

            for(LocalAuthors data :lists) {
                results.add(data.toAuthors());
            }
            return results;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /*朝代搜索作者列表*/
    public List<Authors> getAuthorsByOneDynasty(String  dynasty) {
        try {
            try {
                // Conversion errors are swallowed, so the query goes ahead with the text as given.
                if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
                    dynasty = JChineseConvertor.getInstance().t2s(dynasty);// 繁体转简体
                }
            } catch (Exception ex) {
            }

            List<Authors> results = new ArrayList<>();

            QueryBuilder<LocalAuthors, String> builder =
                    helper.getDao(LocalAuthors.class).queryBuilder();
            // An empty dynasty drops the filter and gives the most viewed authors overall;
            // otherwise the dynasty column only needs to contain the text.
            if (!TextUtils.isEmpty(dynasty)) {
                builder.where().like("dynasty", "%" + dynasty + "%");
            }
            // Highest views_count first, cut to the 20 most viewed matching authors.
            builder.orderBy("views_count", false);
            builder.limit(20L);

            List<LocalAuthors > lists =helper.getDao(LocalAuthors.class).query(builder.prepare());

            for(LocalAuthors data :lists) {
                results.add(data.toAuthors());
            }
            return results;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Authors> getAuthorsOrderByDynasty(String authorName) {
        List<Authors> results = new ArrayList<>();

        // This call sits outside the try, but a null result still fails in the loop inside it and
        // makes the method return null.
        List<Library> dynasties = getDynasties();
        try {
            List<LocalAuthors> lists = null;
            for (Library library : dynasties) {
                QueryBuilder<LocalAuthors, String> builder =
                        helper.getDao(LocalAuthors.class).queryBuilder();
                String dynasty = library.getName();
                try {
                    // Runs once per dynasty; authorName is reassigned here, so later passes start
                    // from the value already converted.
                    if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
                        dynasty = JChineseConvertor.getInstance().t2s(dynasty);// 繁体转简体
                        authorName = JChineseConvertor.getInstance().t2s(authorName);
                    }
                } catch (Exception ex) {
                }
                // With a name given, both LIKE conditions must hold: the author's name contains
                // authorName and the dynasty contains the current dynasty name.
                if (!TextUtils.isEmpty(authorName)) {
                    builder.where().like("name", "%" + authorName + "%").and().like("dynasty", "%" + dynasty + "%");

                } else {
                    builder.where().like("dynasty", "%" + dynasty + "%");
                }
                // At most 30 authors per dynasty, so with 5 dynasties the list can hold up to 150
                // authors, grouped by dynasty.
                builder.limit(30L);
                lists = helper.getDao(LocalAuthors.class).query(builder.prepare());
                List<Authors> authors = new ArrayList<>();
                for(LocalAuthors data :lists) {
                    authors.add(data.toAuthors());
                }
                results.addAll(authors);
            }
            return results;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same grouping as getAuthorsOrderByDynasty, but with paging supplied by the caller instead of
     * a fixed 30.
     */
    public List<Authors> getAuthorsOrderByDynastyLimit(String authorName,long start,long limit) {
        List<Authors> results = new ArrayList<>();

        List<Library> dynasties = getDynasties();
        try {
            List<LocalAuthors> lists = null;
            for (Library library : dynasties) {
                QueryBuilder<LocalAuthors, String> builder =
                        helper.getDao(LocalAuthors.class).queryBuilder();
                String dynasty = library.getName();
                try {
                    if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
                        dynasty = JChineseConvertor.getInstance().t2s(dynasty);// 繁体转简体
                        authorName = JChineseConvertor.getInstance().t2s(authorName);
                    }
                } catch (Exception ex) {
                }
                if (!TextUtils.isEmpty(authorName)) {
                    builder.where().like("name", "%" + authorName + "%").and().like("dynasty", "%" + dynasty + "%");

                } else {
                    builder.where().like("dynasty", "%" + dynasty + "%");
                }
                // Offset and limit apply to each dynasty separately, not to the combined list:
                // start 10 and limit 10 over 3 dynasties return rows 11 to 20 of each, up to 30
                // authors.
                builder.offset(start).limit(limit);
                lists = helper.getDao(LocalAuthors.class).query(builder.prepare());
                List<Authors> authors = new ArrayList<>();
                for(LocalAuthors data :lists) {
                    authors.add(data.toAuthors());
                }
                results.addAll(authors);
            }
            return results;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Looks up by remote_id rather than the table key and returns the raw LocalAuthors row, unlike
     * getAuthorsByid, which maps it to Authors.
     */
    public LocalAuthors getLocalAuthorsByid(String remote_id) {
        try {
            QueryBuilder<LocalAuthors, String> builder =
                    helper.getDao(LocalAuthors.class).queryBuilder();
            builder.where().eq("remote_id", remote_id);

            List<LocalAuthors> results =helper.getDao(LocalAuthors.class).query(builder.prepare());
            if(results !=null && results.size() > 0) {
                return results.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /*按创作者id 搜索创作者*/
    public Authors getAuthorsByid(String remote_id) {

        try {
            QueryBuilder<LocalAuthors, String> builder =
                    helper.getDao(LocalAuthors.class).queryBuilder();
            builder.where().eq("remote_id", remote_id);

            List<LocalAuthors> results =helper.getDao(LocalAuthors.class).query(builder.prepare());
            if(results !=null && results.size() > 0) {
                return results.get(0).toAuthors();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /*按创作者id 搜索原文*/
    public List<Works> getWorksByAuthorId(String author_remote_id) {
        List<Works> results = new ArrayList<>();

        try {
            QueryBuilder<LocalWorks, String> builder =
                    helper.getDao(LocalWorks.class).queryBuilder();
            builder.where().eq("author_remote_id", author_remote_id);
            // Ordering by kind_cn keeps works of the same kind next to each other.
            builder.orderBy("kind_cn", true);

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

    public List<Works> getWorksByType(String author_remote_id, String type) {
        List<Works> results = new ArrayList<>();

        try {
            QueryBuilder<LocalWorks, String> builder =
                    helper.getDao(LocalWorks.class).queryBuilder();
            // Both the author and the kind must match; no ordering is set.
            builder.where().eq("author_remote_id", author_remote_id).and().eq("kind_cn",type);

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

    /*随机获取一条名言 */
    public Review getQuotesByAuthor(Authors authors) {
        try {

            QueryBuilder<Review, String > builder = helper.getDao(Review.class).queryBuilder();
            // Filters on the author's local id, not the remote id the author lookups use, and
            // takes one row in random order.
            builder.orderByRaw("RANDOM()").limit((long) 1).where().eq("author_id", authors.getLocalAuthorId());
            List<Review> list = helper.getDao(Review.class).query(builder.prepare());

            // An author with no quotes gets null, as does any query failure.
            if(list.size() > 0) {
                return list.get(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
