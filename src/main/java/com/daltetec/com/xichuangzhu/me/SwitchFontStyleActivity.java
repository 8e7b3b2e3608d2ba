/*
 * Shows one font per group from TextFontDownloader.fontMap and applies the font the user taps.
 * onCreate copies each group's font into models, which the adapter shares by reference, so a list
 * position is also an index into models. A tap asks the downloader to classify the font with
 * fontChoose. Depending on the code, the font is applied at once, downloaded and then applied, or
 * a pay dialog is shown. changeFont stores the choice in preferences, redraws the list so the
 * check mark moves, and has the application reload and announce the typeface.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontPayDialog;

import java.util.ArrayList;
import java.util.List;

public class SwitchFontStyleActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {
    private ListView menuList;
    /**
     * Filled once in onCreate; the adapter holds this same list, so onItemClick can index it with
     * the clicked position.
     */
    private List<Font> models = new ArrayList<>();
    /**
     * Stays null when fontMap is null, because onCreate returns before building it.
     */
    private TextfontAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_font_style);
        initToolbar();
        // With no font map the screen shows only its toolbar: menuList gets no adapter or
        // listener, so onItemClick and changeFont cannot run.
        if (TextFontDownloader.fontMap == null) {
            return;
        }
        // The list order follows the iteration order of fontMap's values.
        List<FontGroup> groups = new ArrayList<>(TextFontDownloader.fontMap.values());
        for (FontGroup g : groups
                ) {
            models.add(g.getFont());
        }
        menuList = (ListView) findViewById(R.id.menuList);
        adapter = new TextfontAdapter(this, models);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(this);
    }

    private void initToolbar() {
        ((TextView) findViewById(R.id.back_text)).setText(getString(R.string.setting));
        ((TextView) findViewById(R.id.title_text)).setText(getString(R.string.set_zhailv_zit));
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        final Font fontModel = models.get(pos);

        // The codes fall into four groups: 0, 3 and 6 apply now; 1, 4 and 7 download first; 2
        // opens a plain pay dialog; 5 opens a pay dialog that downloads after paying. Any other
        // code does nothing.
        int chooseType = TextFontDownloader.getInstance().fontChoose(fontModel);
        if (chooseType == 0 || chooseType == 3 || chooseType == 6) {
            changeFont(fontModel);
        } else if (chooseType == 1 || chooseType == 4 || chooseType == 7) {
            // The listener is set before loadFont is called, and only loadComplete acts: it
            // applies the same font once the download finishes.
            TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                @Override
                public void checkComplete() {

                }

                @Override
                public void loadComplete() {
                    changeFont(fontModel);
                }
            });
            // The target file is the database directory path with the font's objectId appended,
            // and the source is the font's URL.
            TextFontDownloader.getInstance().loadFont(FileUtils.getXczDbPath() + fontModel.getObjectId(), fontModel.getUrl(), this, false, fontModel);
        } else if (chooseType == 2) {
            // This dialog gets no pay listener, so this branch neither downloads nor applies
            // anything here.
            new FontPayDialog(this, fontModel).show();
        } else if (chooseType == 5) {
            FontPayDialog fd = new FontPayDialog(this, fontModel);
            fd.setPayListener(new FontPayDialog.PayInterface() {
                @Override
                public void doPay() {
                    // Payment only starts the download, using the same path and URL as the
                    // download branch above.
                    TextFontDownloader.getInstance().loadFont(FileUtils.getXczDbPath() + fontModel.getObjectId(), fontModel.getUrl(), SwitchFontStyleActivity.this, false, fontModel);
                }
            });
            fd.show();
        }
    }

    private void changeFont(Font fontModel) {
        // FONT_ID and FONT_GROUP record the chosen font and its group; the adapter's isChecked
        // check is presumably based on this saved choice.
        SharedParametersService.saveStringValue(this, "FONT_ID", fontModel.getObjectId());
        SharedParametersService.saveStringValue(this, "FONT_GROUP", fontModel.getGroupId());
        // Looks up the font's group in fontMap and saves its toString form, which needs a non-null
        // entry for getGroupId. The other argument is FONT_GROUP_MODEL.
        SharedPreferenceUtils.save(this, TextFontDownloader.fontMap.get(fontModel.getGroupId()).toString(), "FONT_GROUP_MODEL");
        // Redraws the rows so getView asks each font's isChecked again and the check mark moves to
        // the new choice.
        adapter.notifyDataSetChanged();
        //初始化System.text中的字体
        XichuangzhuApplication.getInstance().initTextType();
        // Runs after initTextType, so listeners are notified only once the application has
        // reloaded the new typeface.
        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
    }

    /**
     * Binds each Font to a text_font_item row; the item id is simply the position.
     */
    class TextfontAdapter extends BaseAdapter {

        private List<Font> menus;
        private Context context;

        public TextfontAdapter(Context context, List<Font> menus) {
            this.context = context;
            this.menus = menus;
        }

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public Object getItem(int i) {
            return menus.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A recycled row is reused as-is; every view in it is reset below, so values from
                // an earlier font do not carry over.
                view = LayoutInflater.from(context).inflate(R.layout.text_font_item, null);
            }
            TextView fontName = (TextView) view.findViewById(R.id.font_name);
            ImageView fontImg = (ImageView) view.findViewById(R.id.font_img);
            TextView fontPrice = (TextView) view.findViewById(R.id.font_vip);
            TextView fontCheck = (TextView) view.findViewById(R.id.font_check);
            ImageView fontLoad = (ImageView) view.findViewById(R.id.font_loadiv);
            LinearLayout pricel = (LinearLayout) view.findViewById(R.id.fpriceLine);
            TextView priceN = (TextView) view.findViewById(R.id.font_price);
            TextView hasB = (TextView) view.findViewById(R.id.font_hasb);
            RelativeLayout payLine = (RelativeLayout) view.findViewById(R.id.needpay_line);
            Font font = menus.get(i);
            // The price is turned into text by string concatenation, for example a price of 6
            // shows as "6".
            priceN.setText("" + font.getPrice());
            fontName.setText(font.getName());
            ImageUtils.loadImage(Utils.getImgUrl(font.getImage(), 1080), fontImg);
            fontPrice.setVisibility(font.isVip() ? View.VISIBLE : View.GONE);
            // The pay line shows only when isPay is true. Inside it, isBought switches between the
            // price line and the bought label.
            payLine.setVisibility(font.isPay() ? View.VISIBLE : View.GONE);
            pricel.setVisibility(font.isBought() ? View.GONE : View.VISIBLE);
            hasB.setVisibility(font.isBought() ? View.VISIBLE : View.GONE);
            // A checked font shows the check mark and never the load icon. An unchecked font shows
            // the load icon only while isLoad is false.
            if (font.isChecked(context, false)) {
                fontCheck.setVisibility(View.VISIBLE);
                fontLoad.setVisibility(View.GONE);
            } else {
                fontCheck.setVisibility(View.GONE);
                fontLoad.setVisibility(font.isLoad() ? View.GONE : View.VISIBLE);
            }
            return view;
        }
    }

}
