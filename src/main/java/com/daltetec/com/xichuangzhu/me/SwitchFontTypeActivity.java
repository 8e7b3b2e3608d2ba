/*
 * One screen handles three two- or three-choice settings, chosen by the "type" intent extra. Type
 * 0 picks the character form, stored as application fanjian "1" or "2" together with a matching
 * locale. Type 1 picks the note position, stored as TRANS_LAYOUT 0, 1 or 2. Type 2 picks the
 * library category layout, stored as CATA_LAYOUT 0 or 1. The same two rows are relabelled for each
 * type, and a third row is shown only for type 1. A change to type 0 or 2 restarts MainActivity in
 * a fresh task. A change to type 1 is only saved, then reported through RESULT_OK in finish.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

import java.util.Locale;

public class SwitchFontTypeActivity extends MyBaseActivity {
    private int type = 0;//字形:0,注释位置1、文库分类2
    private TextView simpleFont;
    private TextView complexFont;
    /**
     * simName and comName label the first and second rows; thirdTxt and thirdCheck belong to the
     * third row.
     */
    private TextView simName, comName, thirdTxt, thirdCheck;
    /**
     * Made visible only when type is 1.
     */
    private RelativeLayout thirdLine;
    private boolean hasChangeTrans = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_font_type);
        // When the extra is missing, the screen opens as type 0.
        type = getIntent().getIntExtra("type", 0);
        initToolbar();
        initViews();
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initToolbar() {
        ((TextView) findViewById(R.id.back_text)).setText(getString(R.string.setting));
        TextView tt = (TextView) findViewById(R.id.title_text);
        // A type other than 0, 1 or 2 leaves the title unchanged.
        if (type == 0) {
            tt.setText(getString(R.string.tw_or_chines));
        } else if (type == 1) {
            tt.setText(getString(R.string.zhushiweizhi));
        } else if (type == 2) {
            tt.setText(getString(R.string.wenkufenlei));
        }
    }

    private void initViews() {
        simpleFont = (TextView) findViewById(R.id.choose_simple_font);
        complexFont = (TextView) findViewById(R.id.choose_complex_font);
        simName = (TextView) findViewById(R.id.simname);
        comName = (TextView) findViewById(R.id.comname);
        thirdLine = (RelativeLayout) findViewById(R.id.thirdtypeLine);
        thirdTxt = (TextView) findViewById(R.id.thirdtxt);
        thirdCheck = (TextView) findViewById(R.id.thirdcheck);
        if (type == 0) {
            simName.setText(getString(R.string.chines));
            comName.setText(getString(R.string.tw));
            // Only "1" marks the first row; any other value, including null, marks the second row.
            if ("1".equals(XichuangzhuApplication.getInstance().getFanjian())) {
                simpleFont.setVisibility(View.VISIBLE);
                complexFont.setVisibility(View.GONE);
            } else {
                complexFont.setVisibility(View.VISIBLE);
                simpleFont.setVisibility(View.GONE);
            }
        } else if (type == 1) {
            thirdLine.setVisibility(View.VISIBLE);
            simName.setText(getString(R.string.top));
            comName.setText(getString(R.string.bot));
            thirdTxt.setText(getString(R.string.jianyue));
            // A stored value of 0 marks the top row and 1 the bottom row; any other value marks
            // the third row.
            int tp = SharedParametersService.getIntValue(this, "TRANS_LAYOUT");
            if (tp == 0) {
                simpleFont.setVisibility(View.VISIBLE);
                complexFont.setVisibility(View.GONE);
                thirdCheck.setVisibility(View.GONE);
            } else if (tp == 1) {
                complexFont.setVisibility(View.VISIBLE);
                simpleFont.setVisibility(View.GONE);
                thirdCheck.setVisibility(View.GONE);
            } else {
                complexFont.setVisibility(View.GONE);
                simpleFont.setVisibility(View.GONE);
                thirdCheck.setVisibility(View.VISIBLE);
            }
        } else if (type == 2) {
            simName.setText(getString(R.string.tupian));
            comName.setText(getString(R.string.wenzi));
            // Any value other than 0 marks the second row.
            int tp = SharedParametersService.getIntValue(this, "CATA_LAYOUT");
            if (tp == 0) {
                simpleFont.setVisibility(View.VISIBLE);
                complexFont.setVisibility(View.GONE);
            } else {
                complexFont.setVisibility(View.VISIBLE);
                simpleFont.setVisibility(View.GONE);
            }
        }
    }


    public void clickView(View v) {
        // Each branch updates the check marks before its early returns, so tapping the current
        // choice only redraws and saves nothing.
        switch (v.getId()) {
            case R.id.simple_font_btn://简体
                simpleFont.setVisibility(View.VISIBLE);
                complexFont.setVisibility(View.GONE);
                thirdCheck.setVisibility(View.GONE);
                if (type == 0) {
                    // If "1" is already stored, the method returns with no locale change and no
                    // restart.
                    if ("1".equals(XichuangzhuApplication.getInstance().getFanjian())) {
                        return;
                    }
                    XichuangzhuApplication.getInstance().saveFanjian("1");
                    Configuration config = getResources().getConfiguration();
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // Changes the locale of the shared Resources configuration, so MainActivity
                    // started below loads strings in that locale.
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                    getResources().updateConfiguration(config, dm);
                    Intent intent = new Intent(this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes the existing activities, including
                    // this one, so every screen is rebuilt with the new locale.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (type == 1) {
                    hasChangeTrans = true;
                    SharedParametersService.saveIntValue(this, "TRANS_LAYOUT", 0);
                } else if (type == 2) {
                    // Compares with the stored value first, so choosing the layout already in use
                    // does not restart the app.
                    int tp = SharedParametersService.getIntValue(this, "CATA_LAYOUT");
                    if (tp == 0) {
                        return;
                    }
                    SharedParametersService.saveIntValue(this, "CATA_LAYOUT", 0);

                    Intent intent = new Intent(this, MainActivity.class);
                    // MainActivity receives restartType 100 when the category layout changes; the
                    // script change above does not send this extra.
                    intent.putExtra("restartType", 100);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    return;
                }
                break;
            case R.id.complex_font_btn://繁體
                complexFont.setVisibility(View.VISIBLE);
                simpleFont.setVisibility(View.GONE);
                thirdCheck.setVisibility(View.GONE);
                if (type == 0) {
                    // The same guard as for "1": if "2" is already stored, nothing is saved or
                    // restarted.
                    if ("2".equals(XichuangzhuApplication.getInstance().getFanjian())) {
                        return;
                    }
                    Configuration config = getResources().getConfiguration();
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    config.locale = Locale.TAIWAN;
                    getResources().updateConfiguration(config, dm);
                    // Here the locale is updated before fanjian is saved, the reverse of the
                    // first-row branch; both happen before the restart.
                    XichuangzhuApplication.getInstance().saveFanjian("2");
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (type == 1) {
                    // Choosing any note position sets this flag, so finish reports RESULT_OK.
                    hasChangeTrans = true;
                    SharedParametersService.saveIntValue(this, "TRANS_LAYOUT", 1);
                } else if (type == 2) {
                    int tp = SharedParametersService.getIntValue(this, "CATA_LAYOUT");
                    if (tp == 1) {
                        return;
                    }
                    SharedParametersService.saveIntValue(this, "CATA_LAYOUT", 1);
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("restartType", 100);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    return;
                }
                break;
            // This row is visible only for type 1, so a tap here always means note position 2.
            case R.id.thirdtypeLine:
                complexFont.setVisibility(View.GONE);
                simpleFont.setVisibility(View.GONE);
                thirdCheck.setVisibility(View.VISIBLE);
                hasChangeTrans = true;
                SharedParametersService.saveIntValue(this, "TRANS_LAYOUT", 2);
                break;

        }
    }

    @Override
    public void finish() {
        // The caller gets RESULT_OK only if the note position was set during this visit.
        if (hasChangeTrans) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
