/*
 * Starts the app the way its host does and checks the first screen. Start.launch must end on
 * MainActivity, with the database file present and all five tabs visible. The quote card in the
 * first FlyBackground must match the database row with the same id.
 */
package com.daltetec.com.xichuangzhu.startup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Start;
import com.daltetec.com.xichuangzhu.dao.ReViewDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.DBHelper;
import com.daltetec.com.xichuangzhu.widget.FlyBackground;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app started as its host starts it: launcher activity, then the main screen with its five tabs. */
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherLeadsToFiveTabsAndAQuoteCardFromTheShippedDatabase() throws Exception {
        Activity shown = Start.launch();
        assertTrue(shown instanceof MainActivity);
        // The database file must exist at DBHelper's directory and name after launch.
        assertTrue(new File(DBHelper.DB_DIR, DBHelper.DB_NAME).exists());
        for (int id : new int[]{R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5}) {
            assertEquals(View.VISIBLE, shown.findViewById(id).getVisibility());
        }
        Review card = firstFly(shown.getWindow().getDecorView()).getTopReview();
        assertNotNull(card);
        // Reads the card's id back through ReViewDao, tying the card to the shipped data.
        assertEquals(card.getQuote(), new ReViewDao(shown).getQuote(String.valueOf(card.getId())).getQuote());
    }

    /**
     * Depth-first search in child index order. It returns the first FlyBackground found, the view
     * itself included, or null if there is none.
     */
    private static FlyBackground firstFly(View v) {
        if (v instanceof FlyBackground) return (FlyBackground) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                FlyBackground f = firstFly(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }
}
