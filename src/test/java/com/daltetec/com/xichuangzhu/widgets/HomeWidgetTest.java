/*
 * Robolectric tests of the app's two home-screen widgets, which are built through the shadow
 * AppWidgetManager and read back as views. The quote test accepts any quote found in the review
 * table, then checks that a tap starts PoetryDetailAct with a workId. The poem test first makes
 * choices in WidgetSettingActivity's dialogs. It then refreshes the scroll widget so that it
 * redraws with those choices, and checks its background, its title colour and the Works a tap
 * hands on.
 */
package com.daltetec.com.xichuangzhu.widgets;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.appwidget.XCZScrollWidget;
import com.daltetec.com.xichuangzhu.dao.ReViewDao;
import com.daltetec.com.xichuangzhu.me.WidgetSettingActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.widget.XCZAppWidget;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P1 quote widgets, P2 poem widgets, P3 their appearance settings. */
public class HomeWidgetTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * Reads a view's text; the id must name a TextView in that tree, or the lookup or the cast
     * throws.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void quoteWidgetShowsADatabaseQuoteAndATapOpensItsWork() {
        int id = widgets.createWidget(XCZAppWidget.class, R.layout.app_widget);
        View widget = widgets.getViewFor(id);
        List<String> quotes = new ArrayList<>();
        // Any stored quote is accepted, so the test holds whichever review the widget shows.
        for (Review r : new ReViewDao(app).getAllReview()) quotes.add(r.getQuote());
        assertTrue(quotes.contains(text(widget, R.id.widget_content)));

        // The tap fires the widget's click intent; getNextStartedActivity then returns the
        // activity that intent started.
        widget.findViewById(R.id.widget_root).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(PoetryDetailAct.class.getName(), detail.getComponent().getClassName());
        // 0 is the default when the extra is absent, so this also fails if no workId was sent.
        assertTrue(detail.getIntExtra("workId", 0) > 0);
    }

    @Test
    public void poemWidgetRefreshesWithTheLookChosenInTheSettings() {
        WidgetSettingActivity settings = start(WidgetSettingActivity.class, null);
        settings.findViewById(R.id.wid_bg).performClick();
        android.app.AlertDialog pick = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the background list is the one whose label is checked next.
        shadowOf(pick).clickOnItem(1);
        assertEquals("全透明", text(settings.getWindow().getDecorView(), R.id.bg_txt));
        settings.findViewById(R.id.wid_txt).performClick();
        // Confirms the text-colour dialog as it opens; the white title checked below depends on
        // that choice.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();

        int id = widgets.createWidget(XCZScrollWidget.class, R.layout.app_widgett);
        // Sent after the settings are saved so the redraw uses them; the intent names the provider
        // class directly.
        app.sendBroadcast(new Intent("com.xcz.refresh_s").setComponent(new ComponentName(app, XCZScrollWidget.class)));
        idle();
        View widget = widgets.getViewFor(id);
        // Alpha 0 is the fully transparent background picked at item 1.
        assertEquals(0, ((ColorDrawable) widget.findViewById(R.id.widget_root).getBackground()).getAlpha());
        TextView title = (TextView) widget.findViewById(R.id.widget_title);
        assertEquals(0xffffffff, title.getCurrentTextColor());

        widget.findViewById(R.id.widget_root).performClick();
        // The poem passed on tap must be the one whose title the widget shows.
        Works work = shadowOf(app).getNextStartedActivity().getParcelableExtra("Works");
        assertEquals(title.getText().toString(), work.getTitle());
    }
}
