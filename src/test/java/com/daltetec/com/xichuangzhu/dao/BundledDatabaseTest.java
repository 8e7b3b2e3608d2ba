/*
 * Robolectric tests read the database shipped with the app through WorksDao, LibraryDao and
 * ReViewDao, checking searches, random picks, author lookups and quote drawing against its fixed
 * content. DBHelper.destroy is called after each test.
 */
package com.daltetec.com.xichuangzhu.dao;

import android.content.Context;

import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The shipped database, read through the DAOs as the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class BundledDatabaseTest {
    /**
     * The Robolectric application, handed to every DAO.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DBHelper.destroy();
    }

    @Test
    public void worksAuthorsAndQuotesComeFromTheShippedDatabase() {
        WorksDao works = new WorksDao(context);
        List<Works> found = works.searchWorks("明月", 0, 10);
        // The check relies on exactly two shipped works matching this search.
        assertEquals(2, found.size());
        Works random = works.getRandomWork();
        // The check relies on every shipped work belonging to one of these two dynasties, so any
        // random pick must be one of them.
        assertTrue(Arrays.asList("唐", "宋").contains(random.getDynasty()));

        List<Authors> tang = new LibraryDao(context).getAuthorsByOneDynasty("唐");
        assertEquals("李白", tang.get(0).getName());
        // Author a1 has exactly two works in the shipped data.
        assertEquals(2, new LibraryDao(context).getWorksByAuthorId("a1").size());

        ReViewDao quotes = new ReViewDao(context);
        Review quote = quotes.getQuote("4");
        assertEquals("但愿人长久，千里共婵娟。", quote.getQuote());
        // quotes marked wygtfs_error are never drawn for the cards
        for (Review r : quotes.getByReview(quote, 20L, null)) {
            // Besides skipping the flagged quote, the drawn quotes also never share the given
            // quote's author.
            assertTrue(r.getId() != 9 && !r.getAuthor_id().equals(quote.getAuthor_id()));
        }
        assertNotNull(quotes.getRandomQuote());
        // with neither collections nor kinds given, the cards draw from all collected quotes
        assertFalse(quotes.getListQutsByMulity(5, null, null).isEmpty());
    }
}
