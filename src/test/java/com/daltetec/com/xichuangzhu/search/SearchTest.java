/*
 * Tests the search features: work search with its scope and kind menus, author search online and
 * offline, hold-to-talk voice search, photo recognition that turns recognised text or a plant name
 * into a work search, and the combined search screen. Replies are set before each screen starts,
 * through AVCloud.setFunctionResult, MyRecognizer.setSpeech and AipImageClassify.setAnswer,
 * because the screens ask for them as they are created. Outgoing cloud calls are read back with
 * last, so most checks look at the name and params of the newest call.
 */
package com.daltetec.com.xichuangzhu.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.bdsdk.speech.SpeechSearchView;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.SearchActivity;
import com.daltetec.com.xichuangzhu.poetry.SearchAllActivity;
import com.daltetec.com.xichuangzhu.poetry.SearchAuthorActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import org.json.JSONArray;
import org.json.JSONObject;
import android.support.v7.widget.RecyclerView;
import com.baidu.aip.imageclassify.AipImageClassify;
import com.daltetec.com.xichuangzhu.bdsdk.orc.OrcResultActivity;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestBase {

    /**
     * Builds a reply of Work objects with ids w1, w2 and so on, where each content is the title
     * plus a full stop. For example, works("静夜思") gives one Work w1 with content 静夜思。.
     */
    static JSONArray works(String... titles) {
        JSONArray a = new JSONArray();
        try {
            for (int i = 0; i < titles.length; i++) {
                a.put(new org.json.JSONObject().put("__type", "Object").put("className", "Work")
                        .put("objectId", "w" + (i + 1)).put("title", titles[i]).put("content", titles[i] + "。"));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return a;
    }

    /**
     * The newest recorded cloud call. It throws IndexOutOfBoundsException if no call was made.
     */
    static AVCloud.Call last() {
        List<AVCloud.Call> calls = AVCloud.calls();
        return calls.get(calls.size() - 1);
    }

    /**
     * Clicks a row of the latest popup window, which is expected to be a ListView, then idles so
     * the search that row starts can run.
     */
    static void pickMenu(int position) {
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu, position, position);
        idle();
    }

    /**
     * The keyword arrives as 靜夜 and must reach searchWorks as 静夜, with tr 0 and 30 per page. Two
     * results give three rows, because a vip row asking for membership is added at the end.
     */
    @Test
    public void e1SearchesWorksByScopeAndKindAndPicks() {
        AVCloud.setFunctionResult("searchWorks", works("静夜思", "月下独酌"));
        SearchActivity a = start(SearchActivity.class, new Intent().putExtra("search", "靜夜"));
        Map<?, ?> p = (Map<?, ?>) last().params;
        assertEquals("searchWorks", last().name);
        assertEquals("静夜", p.get("keyword"));
        assertEquals("0", p.get("tr"));
        assertEquals(30, p.get("perPage"));
        ListView list = a.findViewById(R.id.search_list_view);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("vip", list.getAdapter().getItem(2));
        assertEquals("开通会员查看更多结果", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.search_vip)).getText().toString());
        list.performItemClick(list, 0, 0);
        Intent detail = nextStarted(a);
        assertEquals(PoetryDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals("静夜思", ((Works) detail.getParcelableExtra(Works.class.getSimpleName())).getTitle());

        // Scope row 1 switches to searchWorksByTitle2. No reply is set for that function, so the
        // empty-result toast appears.
        a.findViewById(R.id.space_line).performClick();
        pickMenu(1);
        assertEquals("searchWorksByTitle2", last().name);
        assertEquals("未搜索到相关作品", ShadowToast.getTextOfLatestToast());
        // Kind row 3 sends kindIds starting with 5, and choosing a kind also drops the page size
        // from 30 to 10.
        a.findViewById(R.id.type_line).performClick();
        pickMenu(3);
        p = (Map<?, ?>) last().params;
        assertEquals(5, ((int[]) p.get("kindIds"))[0]);
        assertEquals(10, p.get("perPage"));
        // Typing into the edit text alone must not start a search, so the call count stays the
        // same.
        int calls = AVCloud.calls().size();
        ((EditText) a.findViewById(R.id.search_edit_text)).setText("yue");
        assertEquals(calls, AVCloud.calls().size());

        // With type writework the list acts as a picker. Clicking row 1 returns that Works under
        // the key work with result code 11, instead of opening a detail screen.
        SearchActivity picker = start(SearchActivity.class, new Intent().putExtra("search", "静").putExtra("type", "writework"));
        list = picker.findViewById(R.id.search_list_view);
        list.performItemClick(list, 1, 1);
        assertEquals(11, shadowOf(picker).getResultCode());
        assertEquals("月下独酌", ((Works) shadowOf(picker).getResultIntent().getParcelableExtra("work")).getTitle());
    }

    /**
     * An empty reply gives the not-found toast. With the active network set to null, the same
     * search is answered offline with two authors for 李, and a row opens PoetryAuthorAct with an
     * authorId.
     */
    @Test
    public void e2SearchesAuthorsOnlineAndOffline() {
        AVCloud.setFunctionResult("searchAuthors", new org.json.JSONObject());
        SearchAuthorActivity a = start(SearchAuthorActivity.class, new Intent().putExtra("search", "李"));
        assertEquals("searchAuthors {q=李, tr=0}", last().toString());
        assertEquals("未搜索到相关文学家", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        a = start(SearchAuthorActivity.class, new Intent().putExtra("search", "李"));
        ListView list = a.findViewById(R.id.search_list_view);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list, 0, 0);
        Intent author = nextStarted(a);
        assertEquals(PoetryAuthorAct.class.getName(), author.getComponent().getClassName());
        assertNotNull(author.getStringExtra("authorId"));
        // in traditional mode a name typed in traditional characters still finds the author
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils.KEY_TRADITIONAL_KEY, "2").commit();
        // Still offline; with the traditional key set to "2", 蘇軾 must match exactly one author.
        a = start(SearchAuthorActivity.class, new Intent().putExtra("search", "蘇軾"));
        assertEquals(1, ((ListView) a.findViewById(R.id.search_list_view)).getAdapter().getCount());
    }

    /**
     * Sends a single touch at (1,1) to speech_say, with both down time and event time set to now.
     * Callers pair DOWN with UP.
     */
    static void touch(SpeechSearchView v, int action) {
        long now = SystemClock.uptimeMillis();
        v.findViewById(R.id.speech_say).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /**
     * A quick press and release gives the hold-to-talk hint. A held press, with the looper
     * advanced 250 ms plus 550 ms of wall time, passes the recognised text trimmed to 床前明月光 to
     * onfinish. A null speech result gives the microphone-permission toast.
     */
    @Test
    public void e3VoiceSearchHandsOnTheSpeech() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SpeechSearchView v = new SpeechSearchView(host);
        final String[] heard = new String[1];
        v.setSpeechListener(new SpeechSearchView.SpeechListener() {
            @Override
            public void onfinish(String result) {
                heard[0] = result;
            }
        });
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
        assertEquals("请按住话筒讲话", ShadowToast.getTextOfLatestToast());

        MyRecognizer.setSpeech(" 床前明月光 ");
        touch(v, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Thread.sleep(550);
        touch(v, MotionEvent.ACTION_UP);
        idle();
        assertEquals("床前明月光", heard[0]);

        MyRecognizer.setSpeech(null);
        touch(v, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        idle();
        assertEquals("请检查麦克风或者录音权限是否开启", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Starts OrcResultActivity for one recognition kind, chosen by the checkType extra.
     */
    static OrcResultActivity recognise(int type) {
        return start(OrcResultActivity.class, new Intent().putExtra("checkType", type));
    }

    @Test
    public void e4RecognisesAPhotoThenWritesANote() throws Exception {
        // Writes a one-byte file where FileUtils.getSaveFile points, so there is a saved photo for
        // recognition to read.
        java.nio.file.Files.write(com.daltetec.com.xichuangzhu.utils.FileUtils.getSaveFile(RuntimeEnvironment.getApplication()).toPath(), new byte[]{1});
        // OCR lines are joined with no separator: 床前 + 明月 + 光疑 + 是地 becomes the query 床前明月光疑是地.
        AipImageClassify.setAnswer("ocr", new JSONObject("{\"words_result\":[{\"words\":\"床前\"},{\"words\":\"明月\"},{\"words\":\"光疑\"},{\"words\":\"是地\"}]}"));
        AipImageClassify.setAnswer("plant", new JSONObject("{\"result\":[{\"name\":\"荷花\"}]}"));
        // The animal answer carries an error_code instead of a result, so no search is sent and
        // the empty view is shown.
        AipImageClassify.setAnswer("animal", new JSONObject("{\"error_code\":\"216201\"}"));
        AVCloud.setFunctionResult("searchWorksForOCR", works("静夜思", "小池"));
        OrcResultActivity a = recognise(OrcResultActivity.TEXT_CODE);
        assertEquals("searchWorksForOCR {q=床前明月光疑是地}", last().toString());
        // Creating a note before picking a work gives a toast. After the second row, 小池, is
        // selected, the note opens with that work.
        a.findViewById(R.id.orc_create).performClick();
        assertEquals("请选择一首作品", ShadowToast.getTextOfLatestToast());
        RecyclerView rv = a.findViewById(R.id.orc_rec);
        rv.getChildAt(1).findViewById(R.id.orc_sel).performClick();
        idle();
        a.findViewById(R.id.orc_create).performClick();
        Intent note = nextStarted(a);
        assertEquals(NormalWriteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("小池", ((Works) note.getParcelableExtra("work")).getTitle());

        recognise(OrcResultActivity.PLANT_CODE);
        assertEquals("searchWorksForOCR {q=荷花}", last().toString());
        int calls = AVCloud.calls().size();
        a = recognise(OrcResultActivity.ANIMAL_CODE);
        assertEquals(calls, AVCloud.calls().size());
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
        // With a null cloud reply, the plant search shows the no-match toast.
        AVCloud.setFunctionResult("searchWorksForOCR", null);
        recognise(OrcResultActivity.PLANT_CODE);
        assertEquals("未匹配到结果", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each of the four poem screens has a 搜索 title item that leads to SearchAllActivity. There,
     * author search refuses empty input, voice shows the speech view, and photo item 1 starts the
     * camera. A RESULT_OK from the camera then starts OrcResultActivity in plant mode.
     */
    @Test
    public void searchAllLeadsToAuthorsVoiceAndPhotoRecognition() {
        // reached from the title bar of each poem screen
        Intent work = new Intent().putExtra("workId", 1).putExtra("workList", new java.util.ArrayList<>(java.util.Arrays.asList("1")));
        for (Class<? extends Activity> screen : java.util.Arrays.asList(PoetryDetailAct.class, PoetryDetSecActivity.class, PoetryVpActivity.class, PoetryVpSecActivity.class)) {
            // Each screen gets its own copy of the shared Intent, so changes one screen makes to
            // the extras cannot reach the next.
            Activity poem = start(screen, new Intent(work));
            findText(poem.getWindow().getDecorView(), "搜索").performClick();
            assertEquals(SearchAllActivity.class.getName(), nextStarted(poem).getComponent().getClassName());
        }
        SearchAllActivity a = start(SearchAllActivity.class, null);
        a.findViewById(R.id.search_authors).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.search_edit_text)).setText("李白");
        a.findViewById(R.id.search_authors).performClick();
        Intent authors = nextStarted(a);
        assertEquals(SearchAuthorActivity.class.getName(), authors.getComponent().getClassName());
        assertEquals("李白", authors.getStringExtra("search"));

        a.findViewById(R.id.search_voice).performClick();
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.speech_view).getVisibility());

        a.findViewById(R.id.search_photo).performClick();
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent camera = nextStarted(a);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent result = nextStarted(a);
        assertEquals(OrcResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(OrcResultActivity.PLANT_CODE, result.getIntExtra("checkType", 0));
    }
}
