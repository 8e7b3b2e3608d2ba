/*
 * Shows one cell per entry of words, each with the tag at the same position of tagWords, optional
 * pinyin with tone marks, and the character in a FontTextView sized to a square. select holds the
 * highlighted position. Tapping another character stores it, rebinds every cell and reports it
 * through HandSelectListener. getWord converts the shown text between simplified and traditional
 * script from the saved font group or the app setting, and isPoetry decides which font choice sets
 * the typeface and padding. tagWords must have at least as many entries as words.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.List;

import taobe.tec.jcc.JChineseConvertor;

public class HandWritingAdapter extends RecyclerView.Adapter {
    private Context context;
    private boolean isPoetry; //是否是诗词类型
    private List<String> words;
    private List<String> tagWords;
    private int select = 0;
    private HandSelectListener listener;
    private boolean showPinyin = true;
    private boolean showWord = true;
    private final int padding_10;
    private final int padding_15;

    /**
     * Used for poetry content; showPinyin and showWord keep their default of true.
     */
    public HandWritingAdapter(Context context, List<String> words, List<String> tagWords, boolean isPoetry) {
        this.context = context;
        this.words = words;
        this.tagWords = tagWords;
        this.isPoetry = isPoetry;
        padding_10 = ScreenUtils.dip2px(context, 10);
        padding_15 = ScreenUtils.dip2px(context, 15);
    }

    /**
     * Leaves isPoetry false, so characters use the general font and its saved style.
     */
    public HandWritingAdapter(Context context, List<String> words, List<String> tagWords, boolean showPinyin, boolean showWord) {
        this.context = context;
        this.words = words;
        this.tagWords = tagWords;
        this.showPinyin = showPinyin;
        this.showWord = showWord;
        padding_10 = ScreenUtils.dip2px(context, 10);
        padding_15 = ScreenUtils.dip2px(context, 15);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HandViewholder(LayoutInflater.from(context).inflate(R.layout.hand_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HandViewholder) holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return words == null ? 0 : words.size();
    }


    public void showPnyin(boolean showPinyin) {
        this.showPinyin = showPinyin;
        notifyDataSetChanged();
    }


    public void seHandListener(HandSelectListener listener) {
        this.listener = listener;
    }

    class HandViewholder extends RecyclerView.ViewHolder {
        private FontTextView pinyin;
        private FontTextView fontTextView;
        private TextView tagTextView;
        private TextView tagStr;
        private View view;

        public HandViewholder(View itemView) {
            super(itemView);
            view = itemView;
            pinyin = itemView.findViewById(R.id.hand_pinyin);
            fontTextView = itemView.findViewById(R.id.hand_txt);
            tagTextView = itemView.findViewById(R.id.hand_tag);
            tagStr = itemView.findViewById(R.id.hand_str);
        }

        public void bindData(final int position) {
            // Both branches are needed because a recycled holder may carry the margin from the
            // last cell; only the last cell gets the 20dp end margin.
            if (position == words.size() - 1) {
                ((RecyclerView.LayoutParams) view.getLayoutParams()).rightMargin = ScreenUtils.dip2px(context, 20);
            } else {
                ((RecyclerView.LayoutParams) view.getLayoutParams()).rightMargin = 0;
            }
            String tag = tagWords.get(position);
            // A tag such as "ab-c" splits into "ab" for the tag view and "c" for the second view;
            // a tag like "ab-" splits into one part, the index error is caught and both views keep
            // what they showed before.
            if (tag.contains("-") && tag.length() >= 3) {
                try {
                    String[] strings = tag.split("-");
                    tagTextView.setText(strings[0]);
                    tagStr.setText(strings[1]);
                    tagStr.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            } else {
                tagTextView.setText(tagWords.get(position));
                tagStr.setVisibility(View.GONE);
            }
            if (!showWord) {  //是否显示字
                fontTextView.setVisibility(View.GONE);
                pinyin.setVisibility(View.GONE);
            } else {
                fontTextView.setVisibility(View.VISIBLE);
                String str = words.get(position);
                if (showPinyin) {
                    pinyin.setVisibility(View.VISIBLE);
                    try {
                        // Converts the whole string with no separator between syllables; on
                        // failure the pinyin view keeps its earlier text.
                        pinyin.setText(PinyinHelper.convertToPinyinString(str, "", PinyinFormat.WITH_TONE_MARK));
                    } catch (PinyinException e) {
                        e.printStackTrace();
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the space the pinyin takes in the layout.
                    pinyin.setVisibility(View.INVISIBLE);
                }
                fontTextView.setText(getWord(str));
                if (isPoetry) {
                    fontTextView.setPoetryTypeface();
                } else {
                    fontTextView.setTypeface();
                }
                if (select == position) {
                    fontTextView.setSelected(true);
                } else {
                    fontTextView.setSelected(false);
                }

                fontTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the already selected cell does nothing; otherwise every cell is
                        // rebound so the old cell loses its selected look, and then the listener
                        // hears the new position.
                        if (select == position) return;
                        select = position;
                        notifyDataSetChanged();
                        if (listener != null) listener.onSelect(position);
                    }
                });
                // The font id comes from the saved poetry font group for poetry and from the app's
                // font style otherwise; only one specific id gets 10dp padding, all others 15dp.
                String fs ;
                if(isPoetry){
                    fs = SharedParametersService.getStringValue(context,"FONT_GROUP_POETRY");
                }else{
                    fs = XichuangzhuApplication.getInstance().getFontStyle();
                }
                //该字体使用较小的内边距
                if(fs.equals("5bfff9a344d904005f8eaf50")){
                    fontTextView.setPadding(padding_10,padding_10,padding_10,padding_10);
                }else{
                    fontTextView.setPadding(padding_15, padding_15,padding_15,padding_15);
                }

                //宽高都取测量宽高中的较大值
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                fontTextView.measure(w, h);
                int height = fontTextView.getMeasuredHeight();
                int width = fontTextView.getMeasuredWidth();
                // Measuring with UNSPECIFIED specs gives the padded text's natural size; for
                // example 80 wide by 120 tall becomes a 120 by 120 cell.
                int measuredWidth = Math.max(height, width);
                fontTextView.getLayoutParams().width = measuredWidth;
                fontTextView.getLayoutParams().height = measuredWidth;
            }
        }
    }

    /**
     * Reads and parses the stored font group on every bind. The font's own demand for simplified
     * or traditional script wins; otherwise a fanjian value of "2" gives traditional and anything
     * else simplified, so with no font demand and fanjian "2" a simplified input comes back
     * traditional. If parsing yields null the text is returned as is; any exception is printed and
     * the text returned unconverted.
     */
    private String getWord(String str) {
        String data = (String)SharedPreferenceUtils.get(XichuangzhuApplication.mContext,"FONT_GROUP_MODEL");
        try {
            FontGroup fontGroup = (FontGroup)AVObject.parseAVObject(data);
            if(fontGroup!=null){
                Font font = fontGroup.getFont();
                if(font.needSimple()){
                    str = JChineseConvertor.getInstance().t2s(str);
                }else if(font.needTradtional()){
                    str = JChineseConvertor.getInstance().s2t(str);
                }else{
                    String fanjian = XichuangzhuApplication.getInstance().getFanjian();
                    if(fanjian.equals("2")){
                        str = JChineseConvertor.getInstance().s2t(str);
                    }else{
                        str = JChineseConvertor.getInstance().t2s(str);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Receives the newly selected position after the list has been asked to rebind.
     */
    public interface HandSelectListener {
        void onSelect(int position);
    }
}
