/*
 * Shows one author's works in a scrolling list, paged from a cloud function when the network is up
 * and read all at once from the local LibraryDao otherwise. loadWorksByType starts a fresh load at
 * page 1, and the scroll listener asks for the next page through loadWorks when the last row comes
 * into view. Both load paths set isLoading, show the shared dialog, and on completion write into
 * worksList, which the adapter and the row holders read directly. Tapping a row opens a pager
 * activity with the ids of every loaded work and the tapped position.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.NetworkInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthorWorkView extends RecyclerView {
    private Context context;
    /**
     * Single backing list for the item count, row binding and click ids; page 1 and local loads
     * replace it, later network pages append to it.
     */
    private List<Works> worksList = new ArrayList<Works>();
    private String authorId;
    private LibraryDao dao;
    private LoadingDialog dialog;

    private int pageCount = 20;
    /**
     * 1-based page number sent as "page"; together with pageCount it also decides whether another
     * page is worth requesting.
     */
    private int pageIndex = 1;
    /**
     * Kept in a field so pages fetched later by scrolling use the same filter that loadWorksByType
     * chose.
     */
    private String kind = "all";
    /**
     * Set while a request is in flight so the scroll listener cannot start a second one on top of
     * it.
     */
    private boolean isLoading = false;
    private AuthorWorkAdapter adapter;

    public AuthorWorkView(@NonNull Context context, String authorId) {
        super(context);
        this.context = context;
        this.authorId = authorId;

        dao = new LibraryDao(context);
        dialog = new LoadingDialog(context);
        adapter = new AuthorWorkAdapter();
        AuthorWorkView.this.setLayoutManager(new LinearLayoutManager(context));
        this.setAdapter(adapter);

        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager ln = (LinearLayoutManager) getLayoutManager();
                int lastItemPosition = ln.findLastVisibleItemPosition();
                // Runs only when the scroll state changes and the last visible row is the final
                // item, e.g. position 19 of 20 rows.
                if (lastItemPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                    // Another page is assumed to exist only if every page so far came back full:
                    // with pageIndex 1 and 20 rows, 20 >= 20 asks for page 2; if page 2 adds 12
                    // rows, 32 < 40 and scrolling stops loading.
                    if (!isLoading && worksList.size() >= (pageIndex) * pageCount) {
                        pageIndex++;
                        loadWorks();
                    }
                }
            }
        });
    }

    /**
     * Online, the form label is turned into a server kind code and any unknown label becomes
     * "all". Offline, the raw label goes to getLocalWorks, where only "全" means every work.
     */
    public void loadWorksByType(String form) {
        if (NetworkInfoManager.isNetworkAvailable(context)) {
            pageIndex = 1;
            if ("诗".equals(form)) {
                kind = "shi";
            } else if ("词".equals(form)) {
                kind = "ci";
            } else if ("文".equals(form)) {
                kind = "wen";
            } else if ("曲".equals(form)) {
                kind = "qu";
            } else if ("赋".equals(form)) {
                kind = "fu";
            } else {
                kind = "all";
            }
            getWorks(kind);
        } else {
            getLocalWorks(form);
        }
    }

    /**
     * Called after the scroll listener has already raised pageIndex; offline, later pages return
     * early because a local read fills the whole list at once.
     */
    private void loadWorks() {
        if (NetworkInfoManager.isNetworkAvailable(context)) {
            getWorks(kind);
        } else {
            //加载之前的本地数据
            if (pageIndex > 1)
                return;
            getLocalWorks("全");
        }
    }

    /**
     * The kind parameter shadows the field of the same name; the request sends the current page,
     * page size, author id and kind.
     */
    private void getWorks(String kind) {
        isLoading = true;
        dialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("page", pageIndex);
        params.put("perPage", pageCount);
        params.put("authorId", authorId);
        params.put("kind", kind);
        if ("2".equals(XichuangzhuApplication.getInstance().getFanjian())) {//繁简转换
            params.put("tr", true);
        }
        AVCloud.rpcFunctionInBackground("getWorksByAuthor2", params, new FunctionCallback<List<Works>>() {
            @Override
            public void done(List<Works> works, AVException e) {
                dialog.dismiss();
                // On error the list is left untouched and a later page index is stepped back. The
                // dialog is still dismissed and isLoading is cleared, so the user can scroll to try again.
                if (works != null) {
                    // Page 1 clears the list first, so switching to another form does not mix in
                    // rows from the previous one.
                    if (1 == pageIndex)
                        worksList.clear();
                    worksList.addAll(works);
                    adapter.notifyDataSetChanged();
                } else if (pageIndex > 1) {
                    pageIndex--;
                }
                isLoading = false;
            }
        });
    }

    /**
     * ss is either "全" for all of the author's works or a form label passed to getWorksByType; the
     * result replaces the list outright, with no paging.
     */
    private void getLocalWorks(String ss) {
        isLoading = true;
        dialog.show();
        new AsyncTask<Object, Integer, List<Works>>() {

            @Override
            protected List<Works> doInBackground(Object... strings) {
                List<Works> wList;
                if ("全".equals(ss)) {
                    wList = dao.getWorksByAuthorId(authorId);
                } else {
                    wList = dao.getWorksByType(authorId, ss);
                }
                return wList;
            }

            @Override
            protected void onPostExecute(List<Works> works) {
                isLoading = false;
                dialog.dismiss();
                // isLoading and the dialog are already cleared above, so a null result just leaves
                // the previous rows on screen.
                if (works == null) return;
                L.i("size=="+works.size());
                worksList.clear();
                worksList.addAll(works);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private class AuthorWorkAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new AWHolder(LayoutInflater.from(context).inflate(R.layout.activity_author_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            AWHolder holder = (AWHolder) viewHolder;
            holder.doData(i);
        }

        @Override
        public int getItemCount() {
            return worksList.size();
        }
    }

    private class AWHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_content;

        AWHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index into worksList at click time; it matches the order of the ids list
                    // built below.
                    int postion = getAdapterPosition();
                    ArrayList<String> ids = new ArrayList<>();
                    for (Works w : worksList) {
                        // The whole loaded list is passed, not just the tapped work, so the pager
                        // can move across every loaded work starting at position.
                        ids.add(w.getLocalWorkId() + "");
                    }
                    Intent intent;
                    // A TRANS_LAYOUT value of 2 opens PoetryVpSecActivity; any other value opens
                    // PoetryVpActivity.
                    if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                        intent = new Intent(context, PoetryVpSecActivity.class);
                    } else {
                        intent = new Intent(context, PoetryVpActivity.class);
                    }
                    intent.putExtra("workList", ids);
                    intent.putExtra("position", postion);
                    intent.putExtra("fromAuthor", true);
                    context.startActivity(intent);
                }
            });
        }

        void doData(int pos) {
            Works work = worksList.get(pos);
            // Returns before setting any text, so such a row keeps whatever its holder showed at
            // its previous binding.
            if (work == null || work.getContent() == null) return;
            tv_title.setText(work.getTitle());
            // indexOf gives -1 when the mark is absent, so +1 yields 0 there, or otherwise the end
            // just past the first "。". A "？" wins only if present and earlier: "何处？春风。" gives idx
            // 6 and idx1 3, so the title row shows "何处？". With no "。" at all, idx stays 0 and the
            // snippet is empty.
            int idx = work.getContent().indexOf("。") + 1;
            int idx1 = work.getContent().indexOf("？") + 1;
            if (idx1 != 0 && idx1 < idx) {
                idx = idx1;
            }
            tv_content.setText(work.getContent().substring(0, idx));
        }
    }
}
