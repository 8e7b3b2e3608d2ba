/*
 * Fills a home-screen widget with a random poem from WorksDao and wires up two taps. The refresh
 * button broadcasts REFRESH_ACTION back to this provider, and a tap on the widget body opens
 * MainActivity with a poem detail screen on top. onUpdate builds the views for the ids the system
 * passes, while onReceive rebuilds them on the refresh broadcast and pushes them to every instance
 * of this provider. Both paths read the same stored settings (WIDGETBG, WIDGETCOLOR,
 * TRANS_LAYOUT), so a change to any of them shows on the next update or refresh.
 */
package com.daltetec.com.xichuangzhu.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.LeadingMarginSpan;
import android.widget.RemoteViews;

import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;

public class XCZScrollWidget extends AppWidgetProvider {

    /**
     * Custom action shared between the refresh button's PendingIntent and onReceive; both sides
     * must use this exact string or taps on refresh are ignored.
     */
    private final String REFRESH_ACTION = "com.xcz.refresh_s";
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class first dispatches the standard widget broadcasts to onUpdate and the other
        // hooks, so the branch below only adds handling for the custom refresh action.
        super.onReceive(context, intent);
        L.i("appw---onReceive--" + intent.getAction());
        if (REFRESH_ACTION.equals(intent.getAction())) {
            RemoteViews remoteViews;
            // A stored WIDGETBG of 0 selects app_widgett and any other value selects
            // app_widgett_trans, so both layouts must contain every view id set below.
            if (SharedParametersService.getIntValue(context, "WIDGETBG") == 0) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widgett);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widgett_trans);
            }
            WorksDao worksDao = new WorksDao(context);
            // A new random poem is drawn on each refresh. When none comes back, the texts stay as
            // the layout defines them and the tap opens only MainActivity.
            Works works = worksDao.getRandomWork();
            if (works != null) {
                remoteViews.setTextViewText(R.id.widget_title, works.getTitle());
                remoteViews.setTextViewText(R.id.widget_author, works.getDynasty() + " · " + works.getAuthor());
                // Carriage returns are removed so that only line feeds split the text into
                // paragraphs for the span below.
                String text = works.getContent().replaceAll("\r", "");
                // The layout value chooses which of the two content views carries the text, and
                // the other is set to empty so only one shows. Any other value leaves both content
                // views untouched in this method.
                if("indent".equals(works.getLayout())) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    // Spanning the whole text applies the margin to every paragraph: the first
                    // line of each is indented 90 pixels, and its wrapped lines start at 0.
                    LeadingMarginSpan headBreak = new LeadingMarginSpan.Standard(90, 0);
                    ssb.setSpan(headBreak, 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    remoteViews.setTextViewText(R.id.widget_contentauto, ssb);
                    remoteViews.setTextViewText(R.id.widget_content, "");
                } else if("center".equals(works.getLayout())) {
                    remoteViews.setTextViewText(R.id.widget_content, text);
                    remoteViews.setTextViewText(R.id.widget_contentauto, "");

                }
            }
            //配置自定义颜色
            int widgetCo = SharedParametersService.getIntValue(context, "WIDGETCOLOR");
            // A stored colour of 0 means no custom colour, so the layout's own text colours stay;
            // any other value recolours all five text views alike.
            if (widgetCo != 0) {
                remoteViews.setTextColor(R.id.widget_tag,widgetCo);
                remoteViews.setTextColor(R.id.widget_title, widgetCo);
                remoteViews.setTextColor(R.id.widget_content, widgetCo);
                remoteViews.setTextColor(R.id.widget_contentauto, widgetCo);
                remoteViews.setTextColor(R.id.widget_author, widgetCo);
            }
            // The explicit component delivers the broadcast straight to this provider, and request
            // code 13 with FLAG_UPDATE_CURRENT keeps a single refresh PendingIntent across
            // updates.
            Intent refreshIntent = new Intent(REFRESH_ACTION);
            ComponentName componentName = new ComponentName(context, XCZScrollWidget.class);
            refreshIntent.setComponent(componentName);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 13, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);//更新点击事件
            remoteViews.setOnClickPendingIntent(R.id.widget_refresh,pendingIntent);

            // getActivities builds a back stack, so pressing back on the detail screen lands in
            // MainActivity.
            Intent intenthome = new Intent(context, MainActivity.class);
            Intent[] intents;
            if (works != null) {
                Intent detailIntent;
                // A stored TRANS_LAYOUT of 2 opens PoetryDetSecActivity; every other value opens
                // PoetryDetailAct.
                if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                    detailIntent = new Intent(context, PoetryDetSecActivity.class);
                } else {
                    detailIntent = new Intent(context, PoetryDetailAct.class);
                }
                // The poem travels under the key "Works", the class's simple name, so whatever
                // reads it must use that same key.
                detailIntent.putExtra(Works.class.getSimpleName(), works);
                intents = new Intent[]{intenthome, detailIntent};

            } else {
                intents = new Intent[]{intenthome};

            }
            // PendingIntent matching ignores extras, so FLAG_UPDATE_CURRENT is what replaces the
            // previous poem's extra with the new one on each update.
            PendingIntent pendingIntentin = PendingIntent.getActivities(context,13, intents, PendingIntent.FLAG_UPDATE_CURRENT);//跳转
            remoteViews.setOnClickPendingIntent(R.id.widget_root,pendingIntentin);

            // The refresh broadcast carries no widget ids, so all ids registered for this provider
            // are looked up, and every instance gets the same views.
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context.getApplicationContext());//获取AppWidgetManager对象
            ComponentName provider = new ComponentName(context, XCZScrollWidget.class);//获取widget
            widgetManager.updateAppWidget(widgetManager.getAppWidgetIds(provider), remoteViews);//更新widget
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        RemoteViews remoteViews;
        if (SharedParametersService.getIntValue(context, "WIDGETBG") == 0) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widgett);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widgett_trans);
        }
        WorksDao worksDao = new WorksDao(context);

        Works works = worksDao.getRandomWork();
        if (works != null) {
            remoteViews.setTextViewText(R.id.widget_title, works.getTitle());
            remoteViews.setTextViewText(R.id.widget_author, works.getDynasty() + " · " + works.getAuthor());
            // The raw content, carriage returns included, is set first; it remains in
            // widget_content only when the layout is neither "indent" nor "center".
            remoteViews.setTextViewText(R.id.widget_content, works.getContent());
            String text = works.getContent().replaceAll("\r", "");
            if("indent".equals(works.getLayout())) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                LeadingMarginSpan headBreak = new LeadingMarginSpan.Standard(90, 0);
                ssb.setSpan(headBreak, 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                remoteViews.setTextViewText(R.id.widget_contentauto, ssb);
                remoteViews.setTextViewText(R.id.widget_content, "");
            } else if("center".equals(works.getLayout())) {
                remoteViews.setTextViewText(R.id.widget_content, text);
                remoteViews.setTextViewText(R.id.widget_contentauto, "");

            }
        }
        //配置自定义颜色
        int widgetCo = SharedParametersService.getIntValue(context, "WIDGETCOLOR");
        if (widgetCo != 0) {
            remoteViews.setTextColor(R.id.widget_tag,widgetCo);
            remoteViews.setTextColor(R.id.widget_title, widgetCo);
            remoteViews.setTextColor(R.id.widget_content, widgetCo);
            remoteViews.setTextColor(R.id.widget_contentauto, widgetCo);
            remoteViews.setTextColor(R.id.widget_author, widgetCo);
        }
        Intent refreshIntent = new Intent(REFRESH_ACTION);
        ComponentName componentName = new ComponentName(context, XCZScrollWidget.class);
        refreshIntent.setComponent(componentName);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 13, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);//更新点击事件
        remoteViews.setOnClickPendingIntent(R.id.widget_refresh,pendingIntent);

        Intent intenthome = new Intent(context, MainActivity.class);
        Intent[] intents;
        if (works != null) {
            Intent detailIntent;
            if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                detailIntent = new Intent(context, PoetryDetSecActivity.class);
            } else {
                detailIntent = new Intent(context, PoetryDetailAct.class);
            }
            detailIntent.putExtra(Works.class.getSimpleName(), works);
            intents = new Intent[]{intenthome, detailIntent};

        } else {
            intents = new Intent[]{intenthome};

        }
        PendingIntent pendingIntentin = PendingIntent.getActivities(context,13, intents, PendingIntent.FLAG_UPDATE_CURRENT);//跳转
        remoteViews.setOnClickPendingIntent(R.id.widget_root,pendingIntentin);
        // Only the ids passed in by the system are updated, each with the same views.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    /**
     * These lifecycle hooks add nothing of their own and defer to the base class.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }


}
