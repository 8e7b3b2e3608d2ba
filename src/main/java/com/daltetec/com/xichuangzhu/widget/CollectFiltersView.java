/*
 * A filter panel with three single-choice rows of chips, for dynasty, author and literary form,
 * that reports the current combination to ChangeFragmentListener.onSelect after every tap. No
 * chips exist until setType is called. It loads dynasties from the local LibraryDao on a
 * background task, authors from a cloud function chosen by type, and the five form labels from
 * string resources. Each row remembers its selected TextView and value, and tapping the selected
 * chip again clears that row. The catalogue row and its divider are hidden from the start.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Library;
import com.daltetec.com.xichuangzhu.utils.L;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectFiltersView extends LinearLayout {
    private View aDiv, cDiv;
    private LibraryDao libraryDao;
    private int type;//1:名句，2：作品
    private Context context;
    private LinearLayout dynastyLine, authline, cataLine, formLine, aLine, cLine;
    /**
     * Before any tap these are null; after a chip is deselected they become "", while selAuthors
     * goes back to null.
     */
    private String selForms, selDynasty;
    private Authors selAuthors;
    /**
     * One remembered chip per row, so the previously selected one can be unselected when another
     * is tapped.
     */
    private TextView curTv, curAuth, currDynasty;
    private String[] forms;
    /**
     * May be null, in which case taps still update the selection but nothing is reported.
     */
    private ChangeFragmentListener listener;

    public CollectFiltersView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The order of this array fixes the left-to-right order of the form chips.
        forms = new String[]{context.getString(R.string.shi), context.getString(R.string.ci), context.getString(R.string.wen),
                context.getString(R.string.qu), context.getString(R.string.fu)};
        initView();
    }

    private void initView() {
        inflate(context, R.layout.work_filter_layout, this);
        TextView fCat = (TextView) findViewById(R.id.fcat);
        fCat.setText(context.getString(R.string.catpage) + "：");
        dynastyLine = (LinearLayout) findViewById(R.id.dynasty_hori);
        authline = (LinearLayout) findViewById(R.id.author_hori);
        cataLine = (LinearLayout) findViewById(R.id.cata_hori);
        formLine = (LinearLayout) findViewById(R.id.form_hori);

        aLine = (LinearLayout) findViewById(R.id.auLine);
        cLine = (LinearLayout) findViewById(R.id.cat_line);
        cLine.setVisibility(GONE);
        aDiv = findViewById(R.id.au_div);
        cDiv = findViewById(R.id.cat_div);
        cDiv.setVisibility(GONE);
    }

    /**
     * type is stored before getAuthors reads it. Each call appends a new set of chips to every row
     * without removing earlier ones.
     */
    public void setType(int type) {
        this.type = type;
        getDynasty();
        getAuthors();
        initForms();
    }

    private void initForms() {
        for (String form : forms) {
            // Inflated without a parent and cast straight to TextView, so the root of filter_text
            // must be a TextView.
            View v = LayoutInflater.from(context).inflate(R.layout.filter_text, null);
            TextView textView = (TextView) v;
            textView.setText(form);
            formLine.addView(v);

            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Three cases: nothing selected, so select this chip; another chip selected,
                    // so move the selection here; this chip already selected, so clear it.
                    if (curTv == null) {
                        curTv = textView;
                        curTv.setSelected(true);
                        selForms = form;
                    } else {
                        if (curTv != textView) {
                            curTv.setSelected(false);
                            textView.setSelected(true);
                            curTv = textView;
                            selForms = form;
                        } else {
                            curTv.setSelected(false);
                            curTv = null;
                            selForms = "";
                        }
                    }
                    doSelect();
                }
            });
        }

    }

    private void getDynasty() {

        new AsyncTask<String, Integer, List<Library>>() {
            @Override
            protected List<Library> doInBackground(String... strings) {
                // The DAO is created lazily on the background thread the first time dynasties are
                // read.
                if (libraryDao == null) libraryDao = new LibraryDao(context);
                return libraryDao.getDynasties();
            }

            @Override
            protected void onPostExecute(List<Library> libraries) {
                super.onPostExecute(libraries);
                // A null result leaves the dynasty row empty.
                if (libraries == null) return;
                for (Library library : libraries) {
                    View v = LayoutInflater.from(context).inflate(R.layout.filter_text, null);
                    TextView tView = (TextView) v;
                    tView.setText(library.getName());
                    dynastyLine.addView(v);

                    tView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (currDynasty == null) {
                                currDynasty = tView;
                                currDynasty.setSelected(true);
                                selDynasty = library.getName();
                            } else {
                                if (currDynasty != tView) {
                                    currDynasty.setSelected(false);
                                    tView.setSelected(true);
                                    currDynasty = tView;
                                    selDynasty = library.getName();
                                } else {
                                    currDynasty.setSelected(false);
                                    currDynasty = null;
                                    selDynasty = "";
                                }
                            }
                            doSelect();
                        }
                    });
                }
            }
        }.execute();
    }

    private void getAuthors() {

        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        // Only one page of up to 100 authors is requested; further authors are not fetched.
        params.put("perPage", 100);
        L.i("type===" + type);
        // type 1 asks getLikeQuoteAuthors, any other value asks getLikeWorkAuthors; e.g. type 2
        // lists the authors of liked works.
        AVCloud.rpcFunctionInBackground(type == 1 ? "getLikeQuoteAuthors" : "getLikeWorkAuthors", params, new FunctionCallback<List<Authors>>() {
            @Override
            public void done(List<Authors> authors, AVException e) {
                // The AVException is not read, so a failed or empty result simply leaves the
                // author row empty.
                if (authors == null || authors.size() <= 0) return;
                for (final Authors author : authors) {
                    View v = LayoutInflater.from(context).inflate(R.layout.filter_text, null);
                    final TextView textView = (TextView) v;
                    textView.setText(author.getName());
                    authline.addView(v);

                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (curAuth == null) {
                                curAuth = textView;
                                curAuth.setSelected(true);
                                selAuthors = author;
                            } else {
                                if (curAuth != textView) {
                                    curAuth.setSelected(false);
                                    textView.setSelected(true);
                                    curAuth = textView;
                                    selAuthors = author;
                                } else {
                                    curAuth.setSelected(false);
                                    curAuth = null;
                                    selAuthors = null;
                                }
                            }
                            doSelect();
                        }
                    });
                }
            }
        });
    }


    /**
     * Sends all three current selections together, so the receiver always gets the full filter,
     * not just the row that changed.
     */
    private void doSelect() {
        if (listener != null)
            listener.onSelect(selDynasty, selAuthors, selForms);
    }

    public void setChangeListener(ChangeFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * onSelect receives the dynasty name, the chosen Authors object and the form label, each null
     * or "" when that row has no selection.
     */
    public interface ChangeFragmentListener {
        void onSelect(String dynasty, Authors auth, String works);

        void onChange(int index);
    }
}
