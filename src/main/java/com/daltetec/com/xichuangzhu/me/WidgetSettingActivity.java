/*
 * Lets the user pick two display settings, a background mode and a color, stored as ints under
 * WIDGETBG and WIDGETCOLOR in SharedParametersService. On create it reads both values into their
 * labels. Each row then opens a dialog whose choice is saved at once and shown in its label.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.brush.colorutil.ColorPickerDialog;

public class WidgetSettingActivity extends XCZBaseFragmentActivity implements ColorPickerDialog.OnColorPickedListener {
    private TextView bgTxt;
    private TextView txtTxt;
    /**
     * Current color, also used as the picker's starting color; a stored value of 0 is treated as
     * unset and keeps this default.
     */
    private int color = 0xffffff;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_setting);
        bgTxt = (TextView)findViewById(R.id.bg_txt);
        txtTxt = (TextView)findViewById(R.id.txt_color);
        int bg = SharedParametersService.getIntValue(this,"WIDGETBG");
        // Stored 0 shows 半透明 and any other value shows 全透明; the dialog below writes only 0 or 1.
        bgTxt.setText(bg==0?"半透明":"全透明");
        int anInt = SharedParametersService.getIntValue(this,"WIDGETCOLOR");
        if(anInt != 0){
            color = anInt;
        }
        txtTxt.setBackgroundColor(color);
        final TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(getString(R.string.chajian));
        TextView backText = (TextView) findViewById(R.id.back_text);
        backText.setText(getString(R.string.setting));
        View widBg = findViewById(R.id.wid_bg);
        View widTxt = findViewById(R.id.wid_txt);
        widBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(WidgetSettingActivity.this)
                        .setItems(new String[]{"半透明", "全透明"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the item index, matching the order of the two labels in
                                // the array above.
                                switch (which){
                                    case 0:
                                        SharedParametersService.saveIntValue(WidgetSettingActivity.this,"WIDGETBG",0);
                                        bgTxt.setText("半透明");
                                        break;
                                    case 1:
                                        SharedParametersService.saveIntValue(WidgetSettingActivity.this,"WIDGETBG",1);
                                        bgTxt.setText("全透明");
                                        break;
                                }
                            }
                        })
                        .show();
            }
        });
        widTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current color; the chosen value comes back through
                // onColorPicked.
                new ColorPickerDialog.Builder(WidgetSettingActivity.this,color)
                        .setHexValueEnabled(false)  // toggle if user can change #hex color value
                        .setOnColorPickedListener(WidgetSettingActivity.this)
                        .build()
                        .show();
            }
        });
    }

    @Override
    public void onColorPicked(int pickedColor) {
        // Updating the field makes the next dialog start from this color; the color is also shown
        // as the swatch background and saved. A picked value of 0 is saved, but on the next start
        // it is read as unset.
        color = pickedColor;
        txtTxt.setBackgroundColor(pickedColor);
        SharedParametersService.saveIntValue(WidgetSettingActivity.this,"WIDGETCOLOR",pickedColor);
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
