/*
 * Single-text variant of the quote widget. It shows only a random quote from ReViewDao, with no
 * source line, in layout app_widgetone or app_widgetone_trans. onUpdate draws the ids the system
 * hands it, and onReceive answers its own refresh broadcast by redrawing every placed instance.
 * The two methods build identical views and must be kept in step. Preferences read through
 * SharedParametersService choose the layout, text color and detail screen, and each draw re-arms
 * the refresh button and the click on the widget body.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.dao.ReViewDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.utils.L;

/**
 * Implementation of App Widget functionality.
 */
public class XCZAppWidgetO extends AppWidgetProvider {
   /**
    * Differs from the other providers' actions, so a refresh click here redraws only widgets of
    * this class.
    */
   private final String REFRESH_ACTION="com.xcz.refresho";


    @Override
    public void onReceive(Context context, Intent intent) {
        // System widget broadcasts go through the base class to onUpdate; only the refresh action
        // is handled in the branch below.
        super.onReceive(context, intent);
        L.i("appw---onReceive--"+intent.getAction());
        if(REFRESH_ACTION.equals(intent.getAction())) {
            RemoteViews remoteViews;
            // WIDGETBG 0 selects app_widgetone and anything else selects app_widgetone_trans. Both
            // layouts must contain widget_content, widget_refresh and widget_root.
            if(SharedParametersService.getIntValue(context, "WIDGETBG")==0) {
                remoteViews = new RemoteViews(

                        context.getPackageName(), R.layout.app_widgetone);
            }else{
                remoteViews = new RemoteViews(

                        context.getPackageName(), R.layout.app_widgetone_trans);
            }
            ReViewDao reViewDao=new ReViewDao(context);
            Review review=reViewDao.getRandomQuote();
            if(review!=null) {
                // With no quote, the content keeps the layout's own text, because the views are
                // rebuilt from scratch and replace the old ones whole.
                remoteViews.setTextViewText(R.id.widget_content, review.getQuote());
            }
            int color=SharedParametersService.getIntValue(context, "WIDGETCOLOR");
            // 0 stands for no chosen color and leaves the layout color. Only widget_content is
            // tinted because this variant sets no other text.
            if(color!=0) {
                remoteViews.setTextColor(R.id.widget_content, color);

            }

            Intent refreshIntent= new Intent(REFRESH_ACTION);
            refreshIntent.setComponent(new ComponentName(context, XCZAppWidgetO.class));
            // Setting the component explicitly sends the broadcast straight to this provider.
            remoteViews.setOnClickPendingIntent(R.id.widget_refresh,
                    PendingIntent.getBroadcast(context,11, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            // Clicking the widget opens the home screen, then the quoted work's detail page
            Intent intenHome=new Intent(context,MainActivity.class);
            Intent detailIntent=null;
            Intent [] ints=null;
            if(review!=null) {
                 // A TRANS_LAYOUT of 2 opens PoetryDetSecActivity and other values open
                 // PoetryDetailAct, passing the work id as "workId".
                 if(SharedParametersService.getIntValue(context, "TRANS_LAYOUT")==2){
                     detailIntent=new Intent(context, PoetryDetSecActivity.class);

                }else {
                     detailIntent=new Intent(context, PoetryDetailAct.class);
                }
                detailIntent.putExtra("workId", review.getWork_id());
                // MainActivity comes first, so it sits under the detail screen in the task stack
                // and Back lands there.
                ints=new Intent[]{intenHome,detailIntent};
            }else{
                ints=new Intent[]{intenHome};
            }

            // Request code 11 separates this pending intent from the other providers', whose
            // activity arrays can match. FLAG_UPDATE_CURRENT swaps in the new extras, so a click
            // opens the quote now on screen.
            remoteViews.setOnClickPendingIntent(R.id.widget_root,
                    PendingIntent.getActivities(context,11, ints, PendingIntent.FLAG_UPDATE_CURRENT));
            AppWidgetManager App=AppWidgetManager.getInstance(context.getApplicationContext());
            // The refresh broadcast names no widget, so all instances of this provider are looked
            // up and show the same quote.
            int[] ids = App.getAppWidgetIds(new ComponentName(context, XCZAppWidgetO.class));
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

                    context.getPackageName(), R.layout.app_widgetone);
        }else{
             remoteViews = new RemoteViews(

                    context.getPackageName(), R.layout.app_widgetone_trans);
        }
        ReViewDao reViewDao=new ReViewDao(context);
        Review review=reViewDao.getRandomQuote();
        if(review!=null) {
            remoteViews.setTextViewText(R.id.widget_content, review.getQuote());
        }
        int color=SharedParametersService.getIntValue(context, "WIDGETCOLOR");
        if(color!=0) {
            remoteViews.setTextColor(R.id.widget_content, color);
        }

        Intent refreshIntent= new Intent(REFRESH_ACTION);
        refreshIntent.setComponent(new ComponentName(context, XCZAppWidgetO.class));
        remoteViews.setOnClickPendingIntent(R.id.widget_refresh,
                PendingIntent.getBroadcast(context,11, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Clicking the widget opens the home screen, then the quoted work's detail page
        Intent intenHome=new Intent(context,MainActivity.class);
        Intent detailIntent=null;
        Intent [] ints=null;
        if(review!=null) {
            if(SharedParametersService.getIntValue(context, "TRANS_LAYOUT")==2){
                detailIntent=new Intent(context, PoetryDetSecActivity.class);

            }else {
               detailIntent=new Intent(context, PoetryDetailAct.class);
            }
            detailIntent.putExtra("workId", review.getWork_id());
            ints=new Intent[]{intenHome,detailIntent};
        }else{
            ints=new Intent[]{intenHome};
        }

        remoteViews.setOnClickPendingIntent(R.id.widget_root,
                PendingIntent.getActivities(context,11, ints, PendingIntent.FLAG_UPDATE_CURRENT));

        // All ids passed in share these views and the one quote picked above.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    /**
     * This override and those after it add nothing to AppWidgetProvider.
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
