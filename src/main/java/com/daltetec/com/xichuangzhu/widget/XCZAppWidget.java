/*
 * Puts a random quote from ReViewDao onto home-screen widgets, showing the quote and a line naming
 * its work, dynasty and author. onUpdate draws the widget ids the system passes in. onReceive
 * handles this provider's own refresh broadcast by redrawing every placed instance. Both methods
 * build the same RemoteViews step by step, so a change in one must be copied into the other.
 * Preferences read through SharedParametersService choose the layout, the text color and which
 * detail screen a click opens. Each draw also re-arms two click targets: the refresh button, which
 * sends the broadcast back here, and the widget body, which opens the app.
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
public class XCZAppWidget extends AppWidgetProvider {
   /**
    * Custom action for the refresh button. Each provider in this package uses its own string, so a
    * click on one kind of widget matches only that provider's onReceive.
    */
   private final String REFRESH_ACTION="com.xcz.refresh";


    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes system widget broadcasts, such as updates, to onUpdate. The
        // refresh action is not one of those, so it is handled below.
        super.onReceive(context, intent);
        L.i("appw---onReceive--"+intent.getAction());
        if(REFRESH_ACTION.equals(intent.getAction())) {
            RemoteViews remoteViews;
            // A stored WIDGETBG of 0 picks app_widget and any other value picks app_widget_tran.
            // Both layouts must define every view id set below.
            if(SharedParametersService.getIntValue(context, "WIDGETBG")==0) {
                remoteViews = new RemoteViews(

                        context.getPackageName(), R.layout.app_widget);
            }else{
                remoteViews = new RemoteViews(

                        context.getPackageName(), R.layout.app_widget_tran);
            }
            ReViewDao reViewDao=new ReViewDao(context);
            // A fresh RemoteViews is built and sent whole each time. So when no quote is found,
            // the text views show what the layout declares rather than the previous quote.
            Review review=reViewDao.getRandomQuote();
            if(review!=null) {
                remoteViews.setTextViewText(R.id.widget_content, review.getQuote());
                // Joins the fields so that, for example, work A, dynasty B and author C give "《A》
                // B · C".
                remoteViews.setTextViewText(R.id.widget_author, "《"+review.getWork()+"》  "+review.getDynasty() +" · "+review.getAuthor());
            }
            int color=SharedParametersService.getIntValue(context, "WIDGETCOLOR");
            // 0 means no color was chosen, so the layout's own colors stay. As an ARGB value 0
            // would be fully transparent, so it can never be applied as a text color.
            if(color!=0) {
                remoteViews.setTextColor(R.id.widget_tag, color);
                remoteViews.setTextColor(R.id.widget_content, color);
                remoteViews.setTextColor(R.id.widget_author, color);

            }

            Intent refreshIntent= new Intent(REFRESH_ACTION);
            refreshIntent.setComponent(new ComponentName(context, XCZAppWidget.class));
            // The explicit component delivers the broadcast straight to this provider, where
            // onReceive matches the action and redraws.
            remoteViews.setOnClickPendingIntent(R.id.widget_refresh,
                    PendingIntent.getBroadcast(context,12, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            // Clicking the widget opens the home screen, then the quoted work's detail page
            Intent intenHome=new Intent(context,MainActivity.class);
            Intent detailIntent=null;
            Intent [] ints=null;
            if(review!=null) {
                 // A TRANS_LAYOUT of 2 opens PoetryDetSecActivity and any other value opens
                 // PoetryDetailAct. Either one gets the quoted work's id under "workId".
                 if(SharedParametersService.getIntValue(context, "TRANS_LAYOUT")==2){
                     detailIntent=new Intent(context, PoetryDetSecActivity.class);

                }else {
                     detailIntent=new Intent(context, PoetryDetailAct.class);
                }
                detailIntent.putExtra("workId", review.getWork_id());
                // getActivities starts the array as a back stack, so the detail screen opens on
                // top of MainActivity and Back returns to it.
                ints=new Intent[]{intenHome,detailIntent};
            }else{
                ints=new Intent[]{intenHome};
            }

            // Request code 12 keeps this pending intent apart from those of the other two
            // providers, whose intent arrays can be identical. FLAG_UPDATE_CURRENT replaces the
            // stored extras, so a click follows the quote drawn last.
            remoteViews.setOnClickPendingIntent(R.id.widget_root,
                    PendingIntent.getActivities(context,12, ints, PendingIntent.FLAG_UPDATE_CURRENT));
            AppWidgetManager App=AppWidgetManager.getInstance(context.getApplicationContext());
            // The broadcast carries no widget ids, so every placed instance of this provider is
            // looked up and all of them get the same quote.
            int[] ids = App.getAppWidgetIds(new ComponentName(context, XCZAppWidget.class));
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

                    context.getPackageName(), R.layout.app_widget);
        }else{
             remoteViews = new RemoteViews(

                    context.getPackageName(), R.layout.app_widget_tran);
        }
        ReViewDao reViewDao=new ReViewDao(context);
        Review review=reViewDao.getRandomQuote();
        if(review!=null) {
            remoteViews.setTextViewText(R.id.widget_content, review.getQuote());
            remoteViews.setTextViewText(R.id.widget_author, "《"+review.getWork()+"》  "+review.getDynasty() +" · "+review.getAuthor());
        }
        int color=SharedParametersService.getIntValue(context, "WIDGETCOLOR");
        if(color!=0) {
            remoteViews.setTextColor(R.id.widget_tag, color);
            remoteViews.setTextColor(R.id.widget_content, color);
            remoteViews.setTextColor(R.id.widget_author, color);
        }

        Intent refreshIntent= new Intent(REFRESH_ACTION);
        refreshIntent.setComponent(new ComponentName(context, XCZAppWidget.class));
        remoteViews.setOnClickPendingIntent(R.id.widget_refresh,
                PendingIntent.getBroadcast(context,12, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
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
                PendingIntent.getActivities(context,12, ints, PendingIntent.FLAG_UPDATE_CURRENT));

        // Every id passed in receives these same views and so the one quote picked above.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    /**
     * This override and the ones after it only defer to AppWidgetProvider and add no behaviour of
     * their own.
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
