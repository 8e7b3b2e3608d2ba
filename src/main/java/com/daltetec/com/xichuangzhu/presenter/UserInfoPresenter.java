/*
 * Builds the profile-editing dialogs in code and reports each choice to a UserInfoListener. Gender
 * and birthday take one dialog each. Region takes two steps: a province list, then a form for city
 * and district, unless the first province entry is picked. Every callback checks the listener for
 * null, so after detachListener any dialog still on screen closes without reporting.
 */
package com.daltetec.com.xichuangzhu.presenter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;

/**
 * The gender, birthday and region pickers of the profile screen; each choice goes back through
 * UserInfoListener until detachListener is called.
 */
public class UserInfoPresenter {

    /**
     * The index is the gender code given to showSexPicker, so the order 保密, 男, 女 must not change.
     */
    private static final String[] SEXES = {"保密", "男", "女"};
    /**
     * Entry 0 is the unknown choice, which skips the city form. Every other entry is passed on as
     * the province name.
     */
    private static final String[] PROVINCES = {"未知", "北京", "天津", "上海", "重庆", "河北", "山西", "辽宁",
            "吉林", "黑龙江", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东",
            "海南", "四川", "贵州", "云南", "陕西", "甘肃", "青海", "台湾", "内蒙古", "广西", "西藏", "宁夏",
            "新疆", "香港", "澳门", "海外"};

    /**
     * Every dialog is built on this context, so it must be one that can show dialogs, such as an
     * activity.
     */
    private Context context;
    private UserInfoListener listener;

    public UserInfoPresenter(Context context, UserInfoListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Call this when the owning screen goes away, so clicks on dialogs still open no longer reach
     * it.
     */
    public void detachListener() {
        listener = null;
    }

    /**
     * @param gender 0 保密, 1 男, 2 女; the current one is checked
     */
    public void showSexPicker(int gender) {
        // The gender value picks the pre-checked row. Tapping any row closes the dialog at once;
        // there is no confirm button.
        new AlertDialog.Builder(context)
                .setTitle("性别")
                .setSingleChoiceItems(SEXES, gender, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            // Reports the label, not the index. For example, tapping row 1 sends
                            // "男".
                            listener.checkSex(SEXES[which]);
                        }
                    }
                })
                .show();
    }

    /**
     * Opens at the given birthday, or today when there is none; later days cannot be picked.
     */
    public void showDatePicker(Date date) {
        Calendar calendar = Calendar.getInstance();
        // With no date the calendar keeps the current time, so the picker opens on today.
        if (date != null) {
            calendar.setTime(date);
        }
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // The picker's month is 0-based, like Calendar's, so it passes straight through.
                // Hour, minute and second stay at the current time.
                picked.set(year, month, dayOfMonth);
                Calendar today = Calendar.getInstance();
                // Compares year and day of year. Picking today's date gives true; the same date
                // one year earlier gives false.
                boolean isPresent = picked.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && picked.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
                if (listener != null) {
                    listener.checkDate(picked.getTime(), isPresent);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Caps the picker at the current moment, so no future birthday can be chosen.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Province from a list, then city and district typed in (filled with the current ones).
     * "未知" clears the region.
     */
    public void showRegionPicker(String province, final String city, final String district) {
        new AlertDialog.Builder(context)
                .setTitle("选择省份")
                .setItems(PROVINCES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking "未知" reports it with an empty city and district, without showing
                        // the form.
                        if (which == 0) {
                            if (listener != null) {
                                listener.checkRegion(PROVINCES[0], "", "");
                            }
                        } else {
                            // city and district are the values passed into showRegionPicker, and
                            // they prefill the form.
                            showCityInput(PROVINCES[which], city, district);
                        }
                    }
                })
                .show();
    }

    private void showCityInput(final String province, String city, String district) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20 dp converted to pixels, e.g. 60 at density 3.0. The top padding is half of that and
        // the bottom is zero.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad / 2, pad, 0);
        final EditText cityEdit = new EditText(context);
        cityEdit.setHint("城市");
        cityEdit.setSingleLine(true);
        // A null current value becomes an empty field rather than the text "null".
        cityEdit.setText(city == null ? "" : city);
        final EditText districtEdit = new EditText(context);
        districtEdit.setHint("区县");
        districtEdit.setSingleLine(true);
        districtEdit.setText(district == null ? "" : district);
        layout.addView(cityEdit);
        layout.addView(districtEdit);
        new AlertDialog.Builder(context)
                .setTitle(province)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Both values are trimmed and may be empty. The province is the one
                            // picked in the first step.
                            listener.checkRegion(province, cityEdit.getText().toString().trim(),
                                    districtEdit.getText().toString().trim());
                        }
                    }
                })
                .show();
    }
}
