/*
 * Shows a whole random work from WorksDao on home-screen widgets: the title, a "dynasty · author"
 * line and the full text, laid out according to the work's layout field. onUpdate draws the ids
 * the system passes. onReceive handles this provider's refresh broadcast by redrawing every placed
 * instance. Both repeat the same steps and must change together. Preferences read through
 * SharedParametersService pick the layout, text color and detail screen. Text goes into one of two
 * content views, widget_content or widget_contentauto, and the unused one is blanked so only one
 * shows.
 */
package com.daltetec.com.xichuangzhu.widget;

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

/**
 * Implementation of App Widget functionality.
 */
public class XCZAppWidgetT extends AppWidgetProvider {
   /**
    * Unique to this provider, so onReceive reacts only to the refresh button on its own widgets.
    */
   private final String REFRESH_ACTION="com.xcz.refresht";


    @Override
    public void onReceive(Context context, Intent intent) {
        // Standard widget broadcasts are passed to the base class, which calls onUpdate; the
        // custom refresh action falls through to the branch below.
        super.onReceive(context, intent);
        L.i("appw---onReceive--"+intent.getAction());
        if(REFRESH_ACTION.equals(intent.getAction())) {
            RemoteViews remoteViews;
            // WIDGETBG 0 uses app_widgett and other values use app_widgett_trans. Both need every
            // view id set below, including widget_title and widget_contentauto.
            if(SharedParametersService.getIntValue(context, "WIDGETBG")==0) {
                remoteViews = new RemoteViews(

                        context.getPackageName(), R.layout.app_widgett);
            }else{
                remoteViews = new RemoteViews(

                        context.getPackageName(), R.layout.app_widgett_trans);
            }

            WorksDao workDao=new WorksDao(context);
            Works work=workDao.getRandomWork();
            if(work!=null) {
                remoteViews.setTextViewText(R.id.widget_title, work.getTitle());
                remoteViews.setTextViewText(R.id.widget_author, work.getDynasty() +" · "+work.getAuthor());
                // The raw content goes in first. It stays only when the layout is neither "indent"
                // nor "center"; in that case widget_contentauto keeps the layout's own text.
                remoteViews.setTextViewText(R.id.widget_content, work.getContent());
                // Carriage returns are dropped, so only \n separates lines in the text passed to
                // either content view.
                String con =work.getContent().replaceAll("\r", "");

                if ("indent".equals(work.getLayout())) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(con);
                    // Indents the first line of each paragraph by 90 pixels and wrapped
                    // continuation lines by 0. Because the span covers the whole text, every line
                    // that follows a \n starts indented.
                    LeadingMarginSpan.Standard span=new LeadingMarginSpan.Standard(90,0);
                    builder.setSpan(span, 0, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    remoteViews.setTextViewText(R.id.widget_contentauto, builder);
                    // Blanks the plain view so only the indented version in widget_contentauto
                    // shows.
                    remoteViews.setTextViewText(R.id.widget_content, "");
                }else  if ("center".equals(work.getLayout())) {
                    // Centered works use widget_content without a span, and the other view is
                    // cleared so it does not show a second copy.
                    remoteViews.setTextViewText(R.id.widget_content, con);
                    remoteViews.setTextViewText(R.id.widget_contentauto, "");
                }
                }



            int color=SharedParametersService.getIntValue(context, "WIDGETCOLOR");
            // 0 means no color was chosen. Both content views are tinted because either one may be
            // the view that shows.
            if(color!=0) {
                remoteViews.setTextColor(R.id.widget_tag, color);
                remoteViews.setTextColor(R.id.widget_title, color);
                remoteViews.setTextColor(R.id.widget_content, color);
                remoteViews.setTextColor(R.id.widget_contentauto, color);
                remoteViews.setTextColor(R.id.widget_author, color);


            }

            Intent refreshIntent= new Intent(REFRESH_ACTION);
            refreshIntent.setComponent(new ComponentName(context, XCZAppWidgetT.class));
            // Request code 13 and the explicit component send this broadcast only to this
            // provider's onReceive.
            remoteViews.setOnClickPendingIntent(R.id.widget_refresh,
                    PendingIntent.getBroadcast(context,13, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            // Clicking the widget opens the home screen, then the work's detail page
            Intent intenHome=new Intent(context,MainActivity.class);
            Intent detailIntent=null;
            Intent [] ints=null;
            if(work!=null ) {
                // A TRANS_LAYOUT of 2 opens PoetryDetSecActivity and any other value opens
                // PoetryDetailAct.
                if(SharedParametersService.getIntValue(context, "TRANS_LAYOUT")==2){
                    detailIntent=new Intent(context, PoetryDetSecActivity.class);

                }else {
                    detailIntent=new Intent(context, PoetryDetailAct.class);
                }
                // Unlike the quote widgets, which pass a work id, this passes the whole Works
                // object under the key "Works". putExtra accepts it only as a Parcelable or
                // Serializable, so Works must remain one of these.
                detailIntent.putExtra(Works.class.getSimpleName(), work);
                // The array becomes the back stack, with MainActivity under the detail screen.
                ints=new Intent[]{intenHome,detailIntent};
            }else{
                ints=new Intent[]{intenHome};
            }

            // Request code 13 keeps this pending intent from colliding with the other providers'
            // matching activity arrays. FLAG_UPDATE_CURRENT replaces the stored work, so a click
            // opens the one now shown.
            remoteViews.setOnClickPendingIntent(R.id.widget_root,
                    PendingIntent.getActivities(context,13, ints, PendingIntent.FLAG_UPDATE_CURRENT));
            AppWidgetManager App=AppWidgetManager.getInstance(context.getApplicationContext());

            // No widget ids come with the refresh broadcast, so all instances are fetched and each
            // shows the same work.
            int[] ids = App.getAppWidgetIds(new ComponentName(context, XCZAppWidgetT.class));
            //更新操作
            App.updateAppWidget(ids, remoteViews);



        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        RemoteViews remoteViews;
        if(SharedParametersService.getIntValue(context, "WIDGETBG")==0) {
             remoteViews = new RemoteViews(

                    context.getPackageName(), R.layout.app_widgett);
        }else{
             remoteViews = new RemoteViews(

                    context.getPackageName(), R.layout.app_widgett_trans);
        }
        WorksDao workDao=new WorksDao(context);
        Works work=workDao.getRandomWork();
        if(work!=null) {
            remoteViews.setTextViewText(R.id.widget_title, work.getTitle());
            remoteViews.setTextViewText(R.id.widget_author, work.getDynasty() +" · "+work.getAuthor());
            remoteViews.setTextViewText(R.id.widget_content, work.getContent());
            // Same split as in onReceive: "indent" puts a spanned copy in widget_contentauto,
            // "center" uses widget_content, and any other value leaves the raw text set above.
            String con =work.getContent().replaceAll("\r", "");

            if ("indent".equals(work.getLayout())) {
                SpannableStringBuilder builder = new SpannableStringBuilder(con);
                LeadingMarginSpan.Standard span=new LeadingMarginSpan.Standard(90,0);
                builder.setSpan(span, 0, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                remoteViews.setTextViewText(R.id.widget_contentauto, builder);
                remoteViews.setTextViewText(R.id.widget_content, "");
            }else  if ("center".equals(work.getLayout())) {
                remoteViews.setTextViewText(R.id.widget_content, con);
                remoteViews.setTextViewText(R.id.widget_contentauto, "");
            }

        }

        int color=SharedParametersService.getIntValue(context, "WIDGETCOLOR");
        if(color!=0) {
            remoteViews.setTextColor(R.id.widget_tag, color);
            remoteViews.setTextColor(R.id.widget_title, color);
            remoteViews.setTextColor(R.id.widget_content, color);
            remoteViews.setTextColor(R.id.widget_contentauto, color);
            remoteViews.setTextColor(R.id.widget_author, color);

        }

        Intent refreshIntent= new Intent(REFRESH_ACTION);
        refreshIntent.setComponent(new ComponentName(context, XCZAppWidgetT.class));
        remoteViews.setOnClickPendingIntent(R.id.widget_refresh,
                PendingIntent.getBroadcast(context,13, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Clicking the widget opens the home screen, then the work's detail page
        Intent intenHome=new Intent(context,MainActivity.class);
        Intent detailIntent=null;
        Intent [] ints=null;
        if(work!=null) {
            if(SharedParametersService.getIntValue(context, "TRANS_LAYOUT")==2){
                detailIntent=new Intent(context, PoetryDetSecActivity.class);

            }else {
                detailIntent=new Intent(context, PoetryDetailAct.class);
            }
            detailIntent.putExtra(Works.class.getSimpleName(), work);
            ints=new Intent[]{intenHome,detailIntent};
        }else{
            ints=new Intent[]{intenHome};
        }

        remoteViews.setOnClickPendingIntent(R.id.widget_root,
                PendingIntent.getActivities(context,13, ints, PendingIntent.FLAG_UPDATE_CURRENT));

        // Every id passed in gets these views, so all updated instances show the same work.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    /**
     * These remaining overrides only call AppWidgetProvider and add no behaviour.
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
