/*
 * Shows a paged list of works, either unfiltered or narrowed by the dynasty, authors, categories
 * and forms picked in a WorkFiltersView. Picking filters stores them in the s-fields, writes a
 * summary into resultTxt and calls searchEnter, which runs getWorks when the summary is "不限" and
 * doSearch otherwise. Both loaders run a WorksDao query in an AsyncTask that reads pageItem rows
 * at offset (pageIndex - 1) * pageItem; page 1 replaces workList and later pages append to it.
 * isSearch records which loader filled the list, so reaching the bottom asks that same loader for
 * the next page. The parent FragmentLibrary calls loadData when this page is selected and updata
 * when it refreshes.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.poetry.adapter.WorksRecycleAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.WorkFiltersView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import taobe.tec.jcc.JChineseConvertor;

public class FragmentFilterWorks extends Fragment {

    private View view;
    private LinearLayout topLine;
    private ImageView downArr;
    private TextView resultTxt;
    private LinearLayout goSearch;
    private WorkFiltersView workFiltersView;
    private AppBarLayout appBarLayout;

    private RecyclerView recyclerView;
    private List<Works> workList = new ArrayList<>();
    private WorksRecycleAdapter adapter;
    /**
     * One-based page number. With pageItem 30, page 3 reads rows from offset 60.
     */
    private int pageIndex = 1;
    private int pageItem = 30;

    /**
     * Starts false, so the filter bar is collapsed when the view is first built; the offset
     * listener and the top line's click keep it in step afterwards.
     */
    private boolean isExpanded = false;
    private WorksDao worksDao;
    private LoadingDialog dialog;

    /**
     * Last selection from onSelect; doSearch reads these again for each following page.
     */
    private String sdynasty;
    private List<String> sauths;
    private List<String> scatas;
    private List<String> sforms;
    /**
     * Set while a loader's AsyncTask runs, so the scroll listener does not start a second page
     * load meanwhile.
     */
    private boolean isLoading = false;
    private boolean isSearch = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment_filter_works, container, false);
        worksDao = new WorksDao(getActivity());
        dialog = new LoadingDialog(getActivity());
        initView();
        return view;
    }

    private void initView() {
        topLine = view.findViewById(R.id.fw_topline);
        downArr = view.findViewById(R.id.down_arr);
        resultTxt = view.findViewById(R.id.fw_result);
        goSearch = view.findViewById(R.id.fw_search);
        workFiltersView = view.findViewById(R.id.fw_filter);
        appBarLayout = view.findViewById(R.id.fw_appbar);
        recyclerView = view.findViewById(R.id.fw_recycle);

        // getParentFragment must be a FragmentLibrary, or the cast in onChange throws.
        workFiltersView.setChangeListener(new WorkFiltersView.ChangeFragmentListener() {
            @Override
            public void onChange(int position) {
                ((FragmentLibrary) getParentFragment()).setCurrentItem(position);
            }

            @Override
            public void onSelect(String sdy, List<String> auths, List<String> catas, List<String> forms) {
                sdynasty = sdy;
                sauths = auths;
                scatas = catas;
                sforms = forms;
                // Groups are joined with " - " and items within a group with "、". For example,
                // dynasty D, authors A and B, no categories and form F give "D - A、B - F". auths,
                // catas and forms must be non-null here because size() is called on each.
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(sdy)) sb.append(sdy);
                if (auths.size() > 0) {
                    if (!TextUtils.isEmpty(sb)) sb.append(" - ");
                    for (int i = 0; i < auths.size(); ++i) {
                        sb.append(auths.get(i));
                        // Stopping on the last item keeps a trailing "、" off the group.
                        if (i == auths.size() - 1) break;
                        sb.append("、");
                    }
                }
                if (catas.size() > 0) {
                    if (!TextUtils.isEmpty(sb)) sb.append(" - ");
                    for (int i = 0; i < catas.size(); ++i) {
                        sb.append(catas.get(i));
                        if (i == catas.size() - 1) break;
                        sb.append("、");
                    }
                }
                if (forms.size() > 0) {
                    if (!TextUtils.isEmpty(sb)) sb.append(" - ");
                    for (int i = 0; i < forms.size(); ++i) {
                        sb.append(forms.get(i));
                        if (i == forms.size() - 1) break;
                        sb.append("、");
                    }
                }
                // With nothing selected the summary becomes "不限", and searchEnter uses that exact
                // text to choose the unfiltered list.
                if (TextUtils.isEmpty(sb)) {
                    sb.append("不限");
                }
                resultTxt.setText(sb);
                searchEnter();
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Offset 0 means fully expanded. An offset as large as the total scroll range
                // means fully collapsed. Offsets in between leave isExpanded and the arrow as they
                // are.
                if (i == 0) {
                    isExpanded = true;
                    downArr.setRotation(180);
                } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                    isExpanded = false;
                    downArr.setRotation(0);
                }
            }
        });
        appBarLayout.setExpanded(isExpanded);
        topLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the bar with animation; when it opens, the list also scrolls back to its
                // first row.
                isExpanded = !isExpanded;
                appBarLayout.setExpanded(isExpanded, true);
                if (isExpanded) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });

        goSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEnter();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new WorksRecycleAdapter(getActivity(), workList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the list cannot move further down, which
                // means its end is on screen.
                if (!recyclerView.canScrollVertically(1) && !isLoading) {
                    // A list holding fewer than pageItem works, such as 12, is treated as fully
                    // loaded, so no next page is asked for.
                    if (workList == null || workList.size() < pageItem) return;
                    // The page number is raised before the load, and the loader computes its
                    // offset from it.
                    ++pageIndex;
                    if (isSearch) doSearch();
                    else getWorks();
                }
            }
        });
    }

    /**
     * Every explicit search restarts at page 1, and the mode is chosen from the displayed summary
     * text rather than from the stored lists.
     */
    private void searchEnter() {
        pageIndex = 1;
        if ("不限".equals(resultTxt.getText().toString())) {
            appBarLayout.setExpanded(true, true);
            getWorks();
        } else {
            doSearch();
        }
    }

    private void doSearch() {
        List<String> searchAuths = new ArrayList<>();
        List<String> searchCatas = new ArrayList<>();
        // When the application's getFanjian value is "2", the dynasty, authors and categories are
        // converted with JChineseConvertor's t2s before querying. Any exception thrown during the
        // conversion is swallowed.
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                sdynasty = JChineseConvertor.getInstance().t2s(sdynasty);
                if (sauths != null && sauths.size() > 0) {
                    for (int i = 0; i < sauths.size(); ++i) {
                        searchAuths.add(JChineseConvertor.getInstance().t2s(sauths.get(i)));
                    }
                }
                if (scatas != null && scatas.size() > 0) {
                    for (int i = 0; i < scatas.size(); ++i) {
                        searchCatas.add(JChineseConvertor.getInstance().t2s(scatas.get(i)));
                    }
                }
            } catch (Exception e) {
            }
        } else {
            searchAuths.addAll(sauths);
            searchCatas.addAll(scatas);
        }
        // Coming from the unfiltered list, paging restarts at 1 so that list's page number is not
        // carried into the search.
        if (!isSearch) {
            pageIndex = 1;
            isSearch = true;
        }
        new AsyncTask<String, String, String>() {
            private List<Works> pageResult;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
                isLoading = true;
            }

            @Override
            protected String doInBackground(String... strings) {
                List<Works> tempList;
                // With no categories, searchWorksByMulity gets the forms as they are. With
                // categories, searchWorksByMulityWithCata gets the forms passed through
                // Utils.kindTransform plus the converted categories.
                if (scatas == null || scatas.size() == 0) {
                    tempList =  worksDao.searchWorksByMulity(sdynasty, searchAuths, sforms, (pageIndex - 1) * pageItem, pageItem);
                } else {
                    tempList =  worksDao.searchWorksByMulityWithCata(sdynasty, searchAuths, Utils.kindTransform(sforms), searchCatas, (pageIndex - 1) * pageItem, pageItem);
                }
                // "has" only marks that rows were found; null tells onPostExecute that the page
                // was empty.
                if (tempList != null && tempList.size() > 0) {
                    // The page is kept here and added to workList in onPostExecute, on the UI
                    // thread.
                    pageResult = tempList;
                    return "has";
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                dialog.dismiss();
                isLoading = false;
                // An empty first page clears the list and shows a no-results toast. An empty later
                // page keeps the list and shows a no-more-data toast.
                if (TextUtils.isEmpty(s)) {
                    if (pageIndex == 1) {
                        workList.clear();
                        adapter.notifyDataSetChanged();
                        ToastUtils.shortShowToast("未搜索到相关诗词");
                    }
                    else ToastUtils.shortShowToast("暂无更多数据");
                } else {
                    // A first page replaces any earlier results; later pages append to them.
                    if (pageIndex == 1) workList.clear();
                    workList.addAll(pageResult);
                    if (workList != null && workList.size() != 0) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute();
    }

    private void getWorks() {
        // Leaving search mode restarts paging so the unfiltered list begins at its first page.
        if (isSearch) {
            isSearch = false;
            pageIndex = 1;
        }
        new AsyncTask<String, String, String>() {
            private List<Works> pageResult;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (dialog != null) dialog.show();
                isLoading = true;
            }

            @Override
            protected String doInBackground(String... strings) {
                // The page is kept here and added to workList in onPostExecute, on the UI thread.
                pageResult = worksDao.getWorks((pageIndex - 1) * pageItem, pageItem);
                return null;
            }

            @Override
            protected void onPostExecute(String aVoid) {
                super.onPostExecute(aVoid);
                if (dialog != null) dialog.dismiss();
                isLoading = false;
                // An empty or null page leaves workList unchanged and shows no message.
                if (pageResult != null && pageResult.size() > 0) {
                    if (pageIndex == 1) workList.clear();
                    workList.addAll(pageResult);
                }
                if (workList != null && workList.size() != 0) {
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * Loads only when the list is still empty, so selecting this page again does not reload it.
     */
    public void loadData() {
        if (workList != null && workList.size() > 0) return;
        // dialog is created in onCreateView, so null means the view has not been built yet.
        if (dialog == null) return;
        getWorks();
    }

    /**
     * Empties the RecyclerView's cached views by reaching its private mRecycler field and calling
     * its clear method, then clears the recycled view pool. Rows are then built through the
     * adapter instead of reused from cache. Reflection errors are printed and skipped; an error
     * before the pool is cleared leaves the pool as it was.
     */
    public void updata() {
        if (recyclerView == null)
            return;
        try {
            Field declaredField = RecyclerView.class.getDeclaredField("mRecycler");
            declaredField.setAccessible(true);
            Method declaredMethod = Class.forName(RecyclerView.Recycler.class.getName()).getDeclaredMethod("clear");
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(declaredField.get(recyclerView));
            recyclerView.getRecycledViewPool().clear();
        }catch (NoSuchFieldException e){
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
}
