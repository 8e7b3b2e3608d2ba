/*
 * Walks the spring festival feature: the splash that leads to the festival screen, its poems and
 * custom words, and the couplet list with opening and adding a couplet. Screens are chained by
 * taking the intent each click starts and starting the target activity with it, so the extras pass
 * through as the app sets them. The couplet test seeds a user and a cloud function result, logs
 * in, and then checks the stored record.
 */
package com.daltetec.com.xichuangzhu.spring;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.springfestival.AddCoupletActivity;
import com.daltetec.com.xichuangzhu.springfestival.SpringDetailActivity;
import com.daltetec.com.xichuangzhu.springfestival.SpringFestivalActivity;
import com.daltetec.com.xichuangzhu.springfestival.SpringLianActivity;
import com.daltetec.com.xichuangzhu.springfestival.SpringSplashActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Q1 spring festival poems and customs, Q2 spring couplets. */
public class SpringFestivalTest extends AppTestBase {

    /**
     * One user for logIn, and a getCoupletsByTime result holding a single couplet c1 with its
     * upper line, lower line and horizontal scroll.
     */
    private static final String SEED = "{\"classes\":{\"_User\":[{\"objectId\":\"u1\",\"username\":\"张三\",\"mobilePhoneNumber\":"
            + "\"13800000001\",\"password\":\"pw\"}]},\"functions\":{\"getCoupletsByTime\":[{\"__type\":\"Object\",\"className\":"
            + "\"Couplet\",\"objectId\":\"c1\",\"upper\":\"天增岁月人增寿\",\"lower\":\"春满乾坤福满门\",\"horizontal\":\"四海同春\"}]}}";

    @Test
    public void springPoemsAndCustoms() {
        SpringSplashActivity splash = start(SpringSplashActivity.class, null);
        // 1100 ms is long enough for the splash's delayed move to SpringFestivalActivity to fire.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = nextStarted(splash);
        assertEquals(SpringFestivalActivity.class.getName(), next.getComponent().getClassName());
        SpringFestivalActivity spring = start(SpringFestivalActivity.class, next);
        // The date label begins with "今天是 " ("today is ").
        assertTrue(((TextView) spring.findViewById(R.id.chun_today)).getText().toString().startsWith("今天是 "));
        ((android.view.View) findText(spring.findViewById(R.id.chun_poems), "春晓").getParent()).performClick();
        Intent detail = nextStarted(spring);
        assertEquals(PoetryDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("workId", 0));
        ((android.view.View) findText(spring.findViewById(R.id.chun_words), "守岁").getParent()).performClick();
        Intent word = nextStarted(spring);
        assertEquals(SpringDetailActivity.class.getName(), word.getComponent().getClassName());
        assertEquals("守岁", word.getStringExtra("title"));
        // The 守岁 entry carries exactly one info text.
        assertEquals(1, word.getStringArrayListExtra("info").size());
        spring.findViewById(R.id.poem_top).performClick();
        assertEquals(CatagoryListAct.class.getName(), nextStarted(spring).getComponent().getClassName());
    }

    @Test
    public void coupletsListOpenAndWrite() throws Exception {
        // The seed and the login come before the screen starts, so its load sees the couplet
        // result.
        seed(SEED);
        logIn("13800000001", "pw");
        SpringFestivalActivity spring = start(SpringFestivalActivity.class, null);
        ListView list = (ListView) spring.findViewById(R.id.lian_list);
        // One couplet gives two rows. Position 1 is the row that opens c1, as the horizontal
        // scroll checked next shows.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        SpringLianActivity open = start(SpringLianActivity.class, nextStarted(spring));
        assertEquals("四海同春", ((TextView) open.findViewById(R.id.lian_horizontal)).getText().toString());
        // The add button on the festival screen opens the writing screen.
        spring.findViewById(R.id.lian_add).performClick();
        AddCoupletActivity add = start(AddCoupletActivity.class, nextStarted(spring));
        ((TextView) add.findViewById(R.id.add_upper)).setText("爆竹声中一岁除");
        add.findViewById(R.id.add_commit).performClick();
        // With only the upper line filled, commit shows "please finish the upper line, the lower
        // line and the horizontal scroll" and saves nothing.
        assertEquals("请写完上联、下联和横批", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.add_lower)).setText("春风送暖入屠苏");
        ((TextView) add.findViewById(R.id.add_horizontal)).setText("辞旧迎新");
        add.findViewById(R.id.add_commit).performClick();
        idle();
        // Once all three fields are set and idle has run the save, "发布成功" ("published") is shown.
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        final List<AVObject> saved = new java.util.ArrayList<>();
        AVQuery.getQuery("Couplet").findInBackground(new com.avos.avoscloud.FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, com.avos.avoscloud.AVException e) {
                saved.addAll(list);
            }
        });
        idle();
        // The seed defines no Couplet class, so the first record is the one just published.
        assertEquals("辞旧迎新", saved.get(0).getString("horizontal"));
        // The record's user pointer is the signed-in user u1.
        assertEquals("u1", saved.get(0).getAVUser("user").getObjectId());
        assertTrue(Constant.hasAddCouplet);
        // The static flag set by a successful publish is cleared so later tests start with it
        // false.
        Constant.hasAddCouplet = false;
    }
}
