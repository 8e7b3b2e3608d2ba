/*
 * Shows the authors that LibraryDao returns as one scrolling list grouped by dynasty. A floating
 * header tracks the group at the top, and a side index jumps to each group. loadData starts
 * LoadLettersTask, whose background step reads the authors and their quotes; onPostExecute then
 * flattens them into authorList, where String entries are group headers and Authors entries are
 * rows. authorList is the shared state: the adapter, both view holders, the scroll listener and
 * the index all read positions from it. onCreateView must run first, because loadData does nothing
 * while the views are still null.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.DynastyAuthorsActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.ListViewIndex;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FragmentAuthorLibrary extends Fragment {

    private View view;
    private RecyclerView letterListView;
    private LetterAdapter letterAdapter;
    /**
     * Mixed list. A String is a translated dynasty header placed right before the first author of
     * its group, and an Authors is one author row. Indexes here are adapter positions.
     */
    private List<Object> authorList = new ArrayList<>();
    private ListViewIndex letterListIndex;
    private TextView floatTv;
    private LinearLayout floatLine;
    private LinearLayoutManager mLayoutManager;
    /**
     * Set true when the task starts and never cleared in this class, so the query runs at most
     * once per fragment instance.
     */
    private boolean isLoad = false;
    private LoadingDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_author_library, container, false);
        // The dialog must exist before any load, because the task shows it in onPreExecute.
        dialog = new LoadingDialog(getActivity());
        initView();
        return view;
    }
    private void initView() {
        floatLine = (LinearLayout) view.findViewById(R.id.library_float);
        floatTv = (TextView) view.findViewById(R.id.libraryfloat_tv);
        letterListView = (RecyclerView) view.findViewById(R.id.letter_list_view);
        letterListIndex = (ListViewIndex) view.findViewById(R.id.letter_index);

        letterAdapter = new LetterAdapter();
        letterListView.setAdapter(letterAdapter);

        mLayoutManager = new LinearLayoutManager(getActivity());
        letterListView.setLayoutManager(mLayoutManager);
        letterListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on each scroll to refresh the floating header from the first visible entry;
                // a value of -1 means no item is laid out yet.
                int first = mLayoutManager.findFirstVisibleItemPosition();
                if(first != -1){
                    int second = first +1;
                    // The next entry is needed both for a header's tag and for the push-up effect,
                    // so nothing is updated while the first visible entry is the last one.
                    if(second < authorList.size()){
                        View firstView = letterListView.findViewHolderForLayoutPosition(first).itemView;
                        Object firstM = authorList.get(first);
                        Object secondM = authorList.get(second);
                        if(firstM instanceof  String){
                            floatTv.setText(firstM.toString());
                            // A header row tags the raw dynasty of the author that follows it,
                            // and an author row tags its own raw dynasty. A click on the float
                            // therefore always sends the raw dynasty.
                            floatTv.setTag(((Authors) secondM).getDynasty());
                        }else{
                            Authors authors = (Authors) firstM;
                            floatTv.setTag(authors.getDynasty());
                            // An author row shows its translated dynasty as the float text, the
                            // same text its group header carries.
                            floatTv.setText(authors.getDynasty_tr());
                        }
                        if(null != firstView){
                            // When the next entry starts a new group and the first row's bottom is
                            // above the 30dp mark, the float moves up with that bottom, so the
                            // next header seems to push it away. Example: if dip2px gives 90 for
                            // 30dp and the bottom is at 60, the translation is 60 - 90 = -30.
                            if(secondM instanceof String){
                                if(firstView.getBottom() < Utils.dip2px(getActivity(),30))
                                    floatLine.setTranslationY(firstView.getBottom() - Utils.dip2px(getActivity(),30));
                                else
                                    floatLine.setTranslationY(0);
                            }else {
                                floatLine.setTranslationY(0);
                            }

                        }
                    }
                }
            }
        });
        // The tag is only set in onScrolled, so a click does nothing until that listener has run;
        // after that it opens DynastyAuthorsActivity with the raw dynasty.
        floatLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != floatTv.getTag() && floatTv.getTag() instanceof String){
                    String dynasty = (String)floatTv.getTag();
                    startActivity(new Intent(getActivity(),DynastyAuthorsActivity.class)
                            .putExtra("dynasty", dynasty));
                }
            }
        });
    }

    /**
     * Returns without work when the views are not created yet or a load has already started, so
     * repeated calls are harmless. The empty string passed here is never read by the task.
     */
    public void loadData() {
        if(null == letterListView || null == letterAdapter || isLoad){
            return;
        }
        new LoadLettersTask().startLoadDynastyLettersTask("");
    }

    /**
     * Builds one index entry per header, keyed by at most the first two characters of its text and
     * pointing at the header's position. For example, a header "ABC" at position 12 gives ("AB",
     * 12), and shorter headers stay whole.
     */
    private void setLetterListIndex() {
        List<ListViewIndex.Index> indexList = new ArrayList<>();
        for(int i= 0;i<authorList.size();i++){
            Object m = authorList.get(i);
            if(!(m instanceof Authors)){
                String dynasty = m.toString();
                if(null != dynasty && dynasty.length()>2){
                    dynasty = dynasty.substring(0,2);
                }
                indexList.add(new ListViewIndex.Index(dynasty, i));
            }
        }
        letterListIndex.initIndexMap(indexList);
        letterListIndex.setOnIndexTouchListener(new ListViewIndex.OnIndexTouchListener() {
            @Override
            public void onIndexTouched(String index) {
            }

            @Override
            public void onMappedPosition(int mappedPosition) {
                // -1 is ignored; any other position is scrolled so that the header sits at the
                // very top with no offset.
                if(mappedPosition == -1 || null == mLayoutManager){
                    return;
                }
                mLayoutManager.scrollToPositionWithOffset(mappedPosition, 0);
            }
        });
        // Makes the index view measure and draw again with the keys just set.
        letterListIndex.requestLayout();
    }

    /**
     * Drops the recycler's scrap and cached holders through reflection, then empties the recycled
     * pool, so the next layout creates fresh holders instead of rebinding old ones. A reflection
     * failure is only printed, and it also skips the pool clear, which comes last in the try
     * block.
     */
    public void updata() {
        if(null == letterListView){
            return;
        }
        try {
            // 通过反射清空RecyclerView的缓存
            Field mRecycler = RecyclerView.class.getDeclaredField("mRecycler");
            mRecycler.setAccessible(true);
            Object recycler = mRecycler.get(letterListView);
            Method clear = Class.forName(RecyclerView.Recycler.class.getName()).getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(recycler);
            letterListView.getRecycledViewPool().clear();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    class LetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int HEAD = 0;
        private final int ITEM = 1;

        /**
         * HEAD covers every entry that is not an Authors object, which means the String headers.
         */
        @Override
        public int getItemViewType(int position) {
            if(authorList.get(position) instanceof Authors){
                return ITEM;
            }
            return HEAD;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder vh = null;
            if (viewType == HEAD) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_view_head, parent, false);
                vh = new MyHeadViewHolder(view);
            }else{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_view_item, parent, false);
                vh = new MyViewHolder(view);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Dispatches by holder class. This matches the view type because onCreateViewHolder
            // builds MyViewHolder only for ITEM.
            if(holder instanceof MyViewHolder){
                ((MyViewHolder)holder).bindData(position);
            }else{
                ((MyHeadViewHolder)holder).bindData(position);
            }
        }

        @Override
        public int getItemCount() {
            return authorList.size();
        }
    }

    class MyHeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView texv;
        public MyHeadViewHolder(View itemView) {
            super(itemView);
            texv = (TextView) itemView.findViewById(R.id.head_tv);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // onPostExecute adds each header right before an author, so position + 1 holds an
            // Authors entry. Its raw dynasty is sent, the same value the floating header sends.
            Authors author =(Authors) authorList.get(getAdapterPosition()+1);
            startActivity(new Intent(getActivity(),DynastyAuthorsActivity.class)
            .putExtra("dynasty", author.getDynasty()));
        }
        public void bindData(int position) {
            texv.setText(authorList.get(position).toString());
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView authorName;
        public TextView authorRemark;
        private View underLine;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            authorName = (TextView) itemView.findViewById(R.id.author_name);
            authorRemark = (TextView) itemView.findViewById(R.id.author_remark);
            underLine = itemView.findViewById(R.id.unLine);
        }

        public void bindData(int position) {
            Authors author = (Authors) authorList.get(position);
            authorName.setText(author.getName());
            Review quotes = author.getQuotes();
            if (null != quotes) {
                authorRemark.setText(quotes.getQuote());
            }else{
                authorRemark.setText("");
            }
            // The underline is hidden when the next entry is a header, so the last row of a group
            // has no separator. Visibility is only set when a next entry exists.
            if(position+1<authorList.size()){
                if(authorList.get(position+1) instanceof String){
                    underLine.setVisibility(View.GONE);
                }else{
                    underLine.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            Authors author =(Authors) authorList.get(getAdapterPosition());

            // Opens the author page keyed by the author's objectId.
            Intent intent = new Intent(getActivity(), PoetryAuthorAct.class);
            intent.putExtra("authorId", author.getObjectId());
            startActivity(intent);
        }
    }

    class LoadLettersTask extends AsyncTask<String,Integer,List<Authors>>{

        private LibraryDao libraryDao;
        /**
         * Marks the load as started before execute, so a second loadData call during the query
         * does not start another task. AsyncTask allows execute only once per object, and loadData
         * builds a new task for each call.
         */
        public void startLoadDynastyLettersTask(String dynasty) {
            isLoad = true;
            libraryDao = new LibraryDao(getActivity());
            this.execute(dynasty);
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected List<Authors> doInBackground(String... params) {
            // Runs off the main thread; the params array is not read.
            List list = loadAppointAuthorsList();
            return list;
        }

        private List<Authors> loadAppointAuthorsList(){
            List<Authors> authorsList = libraryDao.getAuthorsOrderByDynasty("");

            if(authorsList == null){
                return null;
            }else{
                // Makes one extra DAO query per author to attach its quote, so load time grows
                // with the number of authors.
                for(Authors author : authorsList){
                    author.setQuotes(libraryDao.getQuotesByAuthor(author));
                }
                return authorsList;
            }
        }

        @Override
        protected void onPostExecute(List<Authors> authorsList) {
            // A null or empty result leaves the current list as it was; the dialog is dismissed
            // either way.
            if(null != authorsList && authorsList.size()>0){
                authorList.clear();
                Authors author = authorsList.get(0);
                authorList.add(author.getDynasty_tr());
                // Gives the float its first group name before any scroll event has set it.
                floatTv.setText(author.getDynasty_tr());
                authorList.add(author);
                // Adds a header wherever dynasty_tr differs from the previous author's. For
                // example, translated dynasties [A, A, B] become ["A", a1, a2, "B", b1]. A dynasty
                // that appears in two separate runs gets two headers.
                for(int i=1;i<authorsList.size();i++){
                    Authors author1 = authorsList.get(i);
                    Authors author2 = authorsList.get(i-1);
                    if(!author1.getDynasty_tr().equals(author2.getDynasty_tr())){
                        authorList.add(author1.getDynasty_tr());
                    }
                    authorList.add(author1);
                }
                floatLine.setVisibility(View.VISIBLE);
                letterAdapter.notifyDataSetChanged();
                // The index is built from the same list the adapter was just told about, so its
                // positions match the rows.
                setLetterListIndex();
            }
            dialog.dismiss();
        }
    }
}
