/*
 * Builds a Spring Festival screen. onCreateView loads a JSON asset of item details, lays out one
 * row of item views per group in SpringTxt.springItem, then fills the date line and a short list
 * of related works. Tapping an item opens SpringDetailActivity with that item's strings from the
 * JSON. Tapping a work opens a poem detail screen chosen by a stored layout setting. Tapping the
 * header opens the category list for collection "16". The jsonObject field is loaded once here and
 * later read by every item click.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.dao.CollectionKindsDao;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpringChunFragment extends Fragment implements View.OnClickListener {
	
	/** 显示今天的日期 */
	private TextView today = null;
	private LinearLayout poemLine = null;
	/**
	 * Keys are the row index followed by the column index as text, so row 1, column 2 reads key
	 * "12".
	 */
	private JSONObject jsonObject = null;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_spring_chun, container, false);
		today = (TextView) view.findViewById(R.id.chun_today);
		poemLine = (LinearLayout) view.findViewById(R.id.chun_poems);
		view.findViewById(R.id.poem_top).setOnClickListener(this);
		try {
			// The "\\A" delimiter makes Scanner return the whole asset as one token. If reading or
			// parsing fails, an empty object is used, so later item clicks throw JSONException,
			// which is caught and printed.
			jsonObject = new JSONObject(new java.util.Scanner(getActivity().getAssets().open("spring.json"), "UTF-8").useDelimiter("\\A").next());
		} catch (Exception e) {
			jsonObject = new JSONObject();
		}
		LinearLayout words = (LinearLayout) view.findViewById(R.id.chun_words);
		for (int i = 0; i < SpringTxt.springItem.length; i++) {
			// Each group gets its own LinearLayout. Its default horizontal orientation places that
			// group's items side by side.
			LinearLayout threeInLine = new LinearLayout(getActivity());
			words.addView(threeInLine);
			addInfo(i, threeInLine);
		}
		// This runs after today has been found in the inflated view, which getNow writes to.
		getNow();
		addWorks();
		return view;
	}

    /** 词条所需要的View */
	private void addInfo(final int index, ViewGroup threeInLine) {
        for (int i = 0; i < SpringTxt.springItem[index].length; i++) {
            final String item = SpringTxt.springItem[index][i];
            final View chunView = LayoutInflater.from(getActivity()).inflate(R.layout.chun_item, null);
            // The tag keeps the column index. At click time it is joined with the captured row
            // index to build the JSON key.
            chunView.setTag(Integer.valueOf(i));
            TextView chunTv = (TextView) chunView.findViewById(R.id.chun_itemtxt);
            chunTv.setText(item);
            chunView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONArray array = jsonObject.getJSONArray(index + "" + chunView.getTag());
                        ArrayList<String> arrayList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            if (array.get(i) == null) {
                                continue;
                            }
                            arrayList.add((String) array.get(i));
                        }
                        L.i("list--" + arrayList);

                        Intent mIntent = new Intent(getActivity(), SpringDetailActivity.class);
                        mIntent.putExtra("title", item);
                        mIntent.putStringArrayListExtra("info", arrayList);
                        startActivity(mIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            threeInLine.addView(chunView);
        }
		
	}

	
	/**
	 * 添加春节相关的作品
	 */
	private void addWorks() {
		// Collection "16" is the same id the header click loads in onClick.
		List<CollectionWorks> mList = new CollectionKindListDao(getActivity()).getCollectioinWorks("16");
		if (mList == null) {
			return ;
		}
		for (int i = 0; i < mList.size() ; i++) {

			 // Only indices 0 to 4 are shown, so at most five works appear.
			 if (i > 4) {
				 break;
			 }

			final CollectionWorks collectionWorks = mList.get(i);
			final View addPoem = LayoutInflater.from(getActivity()).inflate(R.layout.chun_poemitem, null);
			final TextView poemNameTv = (TextView) addPoem.findViewById(R.id.chun_poemname);
			final TextView authorTv = (TextView) addPoem.findViewById(R.id.chun_authname);
			poemNameTv.setText(collectionWorks.getWork_title());
			authorTv.setText(collectionWorks.getWork_author());
			addPoem.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    Intent intent = null;
                    // A stored value of 2 selects PoetryDetSecActivity. Any other value, including
                    // an unset one, selects PoetryDetailAct.
                    int transLayout = SharedParametersService.getIntValue(getActivity(), "TRANS_LAYOUT");
                    if (transLayout == 2) {
                        intent = new Intent(getActivity(),PoetryDetSecActivity.class);
                    } else {
                        intent = new Intent(getActivity(),PoetryDetailAct.class);
                    }
					// The work id is held as a string and parsed here; non-numeric text would
					// throw NumberFormatException.
					intent.putExtra("workId", Integer.parseInt(collectionWorks.getWork_id()));
					startActivity(intent);
				}
			});
			poemLine.addView(addPoem);
		}
		
	}

	/** 获得现在的时间 */
	private void getNow() {
		Calendar cal = Calendar.getInstance(); 
		// Calendar.MONTH is zero-based, so adding 1 gives the usual 1 to 12.
		int nowMonth = cal.get(Calendar.MONTH) + 1;
		int nowDay = cal.get(Calendar.DATE);
		Calendar chuncal = Calendar.getInstance();
		// 春节取当年的 2 月 16 日
		chuncal.set(Calendar.MONTH, 1);
		// Month index 1 is February. The year and time of day stay as they were at creation, so
		// both calendars differ only in month and day.
		chuncal.set(Calendar.DATE, 16);
		// February 15 to 20 get fixed festival labels. Every other date falls through to the
		// countdown branch.
		if (nowMonth == 2 && nowDay == 15) {
			today.setText("今天是 " + nowMonth + " 月 " + nowDay + " 日，除夕。");
		} else if (nowMonth == 2 && nowDay == 16) {
			today.setText("今天是 " + nowMonth + " 月 " + nowDay + " 日，正月初一。");
		} else if (nowMonth == 2 && nowDay == 17) {
			today.setText("今天是 " + nowMonth + " 月 " + nowDay + " 日，正月初二。");
		} else if (nowMonth == 2 && nowDay == 18) {
			today.setText("今天是 " + nowMonth + " 月 " + nowDay + " 日，正月初三。");
		} else if (nowMonth == 2 && nowDay == 19) {
			today.setText("今天是 " + nowMonth + " 月" + nowDay + " 日，正月初四。");
		} else if (nowMonth == 2 && nowDay == 20) {
			today.setText("今天是 " + nowMonth + " 月" + nowDay + " 日，正月初五。");
		} else {
			long restdays = chuncal.getTimeInMillis() - cal.getTimeInMillis();
			// Integer division drops partial days. For example, on February 10 the gap is 6 days,
			// giving "还有 6 天". After February 20 the target lies earlier in the same year, so rday
			// is negative and only the date is shown.
			int rday = (int)(restdays / (24 * 60 * 60 * 1000));
			if (rday > 0) {
				today.setText("今天是 " + nowMonth + " 月 " + nowDay + " 日，距离春节还有 " + rday + " 天。");
			} else
				today.setText("今天是 " + nowMonth + " 月 " + nowDay + " 日。");
		}
	}

    @Override
    public void onClick(View v) {
        // Only poem_top is registered with this listener.
        switch (v.getId()) {
            case R.id.poem_top:
                Collections mCollection = new CollectionKindsDao(getActivity()).getCollectionsById("16");
                Intent intent = new Intent(getActivity(),CatagoryListAct.class);
                // The loaded collection is passed under the key "Collections", which is the simple
                // name of its class.
                intent.putExtra(Collections.class.getSimpleName(), mCollection);
                startActivity(intent);
                break;
        }
    }
}
