/*
 * Builds a filter panel of tappable labels in four rows (dynasty, author, category and literary
 * form) and reports the current selection to a ChangeFragmentListener. The form row is built at
 * once from string resources, while the other rows are filled by AsyncTasks that query the DAOs
 * and add labels in onPostExecute. Every label click updates its selected state and one of the
 * shared selection lists, then calls doSelect, which passes those same list objects to onSelect.
 * Picking a dynasty clears the author selection and reloads the author row for it.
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

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.CollectionKindsDao;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.Library;

import java.util.ArrayList;
import java.util.List;

public class WorkFiltersView extends LinearLayout {
    private Context context;
    private LinearLayout dynastyLine;
    private LibraryDao libraryDao;
    private CollectionKindsDao collectionKindsDao;
    private LinearLayout authline,cataLine;
    private TextView currDynasty;
    /**
     * Label texts of the selected authors, categories and forms; these same lists are handed to
     * onSelect, so the listener sees later clicks change them.
     */
    private List<String> selAuthors=new ArrayList<>();
    private List<String> selCatas=new ArrayList<>();
    private List<String> selForms=new ArrayList<>();
    private String[] forms;
    private LinearLayout formLine;
    /**
     * Last form label clicked, whether selected or deselected; in single-form mode it is the label
     * deselected when another is chosen.
     */
    private TextView curTv;
    /**
     * Set by setCollectSearch; limits the form row to one selection.
     */
    private boolean isSingleForm = false;
    private LinearLayout aLine,cLine;
    private View aDiv,cDiv;
    public WorkFiltersView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The form labels appear in the row in the order of this array.
        forms = new String[]{context.getString(R.string.shi),context.getString(R.string.ci),context.getString(R.string.wen),
        context.getString(R.string.qu),context.getString(R.string.fu)};
        initView();
    }

    private void initView() {
        // Inflates the layout into this view itself, so the findViewById calls below search its
        // children.
        LayoutInflater.from(context).inflate(R.layout.work_filter_layout, this);
        TextView fcat = (TextView) findViewById(R.id.fcat);
        fcat.setText(context.getString(R.string.catpage)+"：");
        dynastyLine = (LinearLayout) findViewById(R.id.dynasty_hori);
        authline = (LinearLayout) findViewById(R.id.author_hori);
        cataLine = (LinearLayout) findViewById(R.id.cata_hori);
        formLine = (LinearLayout) findViewById(R.id.form_hori);

        aLine = (LinearLayout) findViewById(R.id.auLine);
        cLine = (LinearLayout) findViewById(R.id.cat_line);
        aDiv = findViewById(R.id.au_div);
        cDiv = findViewById(R.id.cat_div);
        // getAuthors runs here with no dynasty selected, so the author row is first filled using
        // an empty dynasty name.
        getDynasty();
        getAuthors();
        getCatas();
        initForms();
    }

    /**
     * Hides the author and category rows with their dividers and switches forms to single
     * selection; selections already made stay in the lists.
     */
    public void setCollectSearch() {
        aLine.setVisibility(GONE);
        cLine.setVisibility(GONE);
        aDiv.setVisibility(GONE);
        cDiv.setVisibility(GONE);
        isSingleForm = true;
    }

    private void initForms() {
        for (String f:forms) {
            // Inflated without a parent, so layout params from the root of filter_text are not
            // applied before addView.
            final TextView textView=(TextView) LayoutInflater.from(context).inflate(R.layout.filter_text, null);
            textView.setText(f);
            formLine.addView(textView);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Three cases: a selected label is deselected and removed; in single mode with
                    // a form already chosen, the previous label is deselected and index 0
                    // replaced, keeping the list at one entry; otherwise the form is added.
                    if (textView.isSelected()) {
                        textView.setSelected(false);
                        selForms.remove(textView.getText().toString());
                    } else if (isSingleForm && selForms.size() > 0) {
                        if (curTv != null) {
                            curTv.setSelected(false);
                        }
                        textView.setSelected(true);
                        selForms.set(0, textView.getText().toString());
                    } else {
                        textView.setSelected(true);
                        selForms.add(textView.getText().toString());
                    }
                    curTv = textView;
                    doSelect();
                }
            });
        }
    }

    /**
     * 获取所有朝代
     */
    private void getDynasty() {
        // doInBackground runs on a worker thread and onPostExecute on the main thread, which is
        // why the labels are created only in onPostExecute.
        new AsyncTask<String,Integer,List<Library>>(){
            @Override
            protected List<Library> doInBackground(String... strings) {
                if (libraryDao == null) {
                    libraryDao = new LibraryDao(context);
                }
                return libraryDao.getDynasties();
            }

            @Override
            protected void onPostExecute(List<Library> libraries) {
                super.onPostExecute(libraries);
                    // A null result leaves the row empty, so no dynasty can be picked.
                    if (libraries==null){
                     return;
                    }
                    for (Library library:libraries){
                        final TextView textView=(TextView) LayoutInflater.from(context).inflate(R.layout.filter_text, null);
                        textView.setText(library.getName());
                        dynastyLine.addView(textView);
                        textView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dynasty is single choice: tapping with none selected selects it,
                                // tapping another moves the selection, and tapping the current one
                                // clears it. Selecting clears selAuthors; clearing does not reload
                                // the author row.
                                if (currDynasty==null){
                                    currDynasty=textView;
                                    currDynasty.setSelected(true);
                                    selAuthors.clear();
                                }else {
                                    if (currDynasty!=textView){
                                        currDynasty.setSelected(false);
                                        textView.setSelected(true);
                                        currDynasty=textView;
                                        selAuthors.clear();
                                    } else{
                                        currDynasty.setSelected(false);
                                        currDynasty = null;
                                    }
                                }
                                // doSelect reports before the reload, so the listener already sees
                                // the emptied author list.
                                doSelect();
                                if (currDynasty!=null){
                                    getAuthors();
                                }
                            }
                        });
                    }
            }
        }.execute();
    }


    /**
     * 获取当前朝代的常见作者和所有
     */
    private void getAuthors() {
        // Read on the main thread before the task starts, so the query uses the dynasty selected
        // at call time.
        final String dynasty = currDynasty == null ? "" : currDynasty.getText().toString();
        new AsyncTask<String, Integer, List<Authors>>() {
            @Override
            protected List<Authors> doInBackground(String... strings) {
                if (libraryDao==null){
                    libraryDao=new LibraryDao(context);
                }
                return libraryDao.getAuthorsByOneDynasty(dynasty);
            }

            @Override
            protected void onPostExecute(List<Authors> authors) {
                super.onPostExecute(authors);
                if (authors==null){
                    return;
                }
                // Each reload discards the previous author labels and author selections before
                // adding the new ones.
                selAuthors.clear();
                authline.removeAllViews();
                for (Authors author : authors) {
                    final TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.filter_text, null);
                    textView.setText(author.getName());
                    authline.addView(textView);
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (textView.isSelected()){
                                textView.setSelected(false);
                                selAuthors.remove(textView.getText().toString());
                            }else {
                                textView.setSelected(true);
                                selAuthors.add(textView.getText().toString());
                            }
                            doSelect();
                        }
                    });
                }
                // Exactly 20 results adds a "更多..." label whose click asks the listener for
                // onChange(2) instead of filtering; 19 or 21 results add none.
                if (authors.size()==20){
                    final TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.filter_text, null);
                    textView.setText("更多...");
                    authline.addView(textView);
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener!=null){
                                listener.onChange(2);
                            }
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * 获取常见种类别
     */
    private void getCatas() {
        new AsyncTask<String, Integer, List<Collections>>() {
            @Override
            protected List<Collections> doInBackground(String... strings) {
                if (collectionKindsDao == null) {
                    collectionKindsDao = new CollectionKindsDao(context);
                }
                // Fixed list of collection kind ids whose collections fill the category row.
                String [] cataIds={"2","3","4","5","8"};
                return collectionKindsDao.getCollectionsByKindIds(cataIds);
            }
            @Override
            protected void onPostExecute(List<Collections> aVoid) {
                super.onPostExecute(aVoid);
                if (aVoid == null) {
                    return;
                }
                for (Collections cata:aVoid ){
                    final TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.filter_text, null);
                    textView.setText(cata.getName());
                    cataLine.addView(textView);
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (textView.isSelected()){
                                textView.setSelected(false);
                                selCatas.remove(textView.getText().toString());
                            }else {
                                textView.setSelected(true);
                                selCatas.add(textView.getText().toString());
                            }
                            doSelect();
                        }
                    });
                }
                // Same 20-result rule as the author row, but the extra label calls onChange(0).
                if (aVoid.size() == 20) {
                    final TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.filter_text, null);
                    textView.setText("更多...");
                    cataLine.addView(textView);
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener!=null){
                                listener.onChange(0);
                            }
                        }
                    });
                }

            }
        }.execute();
    }

    /**
     * 通知选择
     */
    private void doSelect() {
        // Nothing happens without a listener; the dynasty is sent as an empty string when none is
        // selected, together with the three live selection lists.
        if (listener!=null){
            String dynasty="";
            if (currDynasty==null){
                dynasty="";
            }else{
                dynasty=currDynasty.getText().toString();
            }
            listener.onSelect(dynasty,selAuthors,selCatas,selForms);
        }
    }

    public void setChangeListener(ChangeFragmentListener changeListener){
        this.listener=changeListener;
    }
    private ChangeFragmentListener listener;

    /**
     * onChange receives 2 from the author row's extra label and 0 from the category row's;
     * onSelect receives every selection change.
     */
    public interface ChangeFragmentListener{
        void onChange(int kind);
        void onSelect(String dynasty,List<String> authors,List<String> catas,List<String> forms);
    }
}
