/*
 * Runs a whole quiz through the game pager. Questions are answered by tapping tagged options,
 * toggling characters, typing, and letting a countdown run out. The test then compares every
 * recorded cloud call, in order, with sortedCalls. Seed JSON is built with s, o and USERS from
 * DiscoverTest. Objects parsed directly here swap single quotes for double quotes first, because
 * JSON needs double quotes. The second test covers the login gate, the missing-questions toast,
 * the leave confirmation, and a retry after finishQuiz fails.
 */
package com.daltetec.com.xichuangzhu.quiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.question.*;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.daltetec.com.xichuangzhu.discover.DiscoverTest.*;
import static org.junit.Assert.*;

/** K1 take a quiz (four question kinds, countdown skip, finish), K2 review my answers. */
public class QuizTest extends AppTestBase {
    /**
     * QUIZ is written with single quotes. It is reused as the seed row, the "quiz" extra, and the
     * nested quiz in result replies.
     */
    static final String QUIZ = o("Quiz", "q1", "'title':'唐诗测验','usersCount':7");
    static final String QP = "'quiz':{'__type':'Pointer','className':'Quiz','objectId':'q1'},";
    /**
     * A kind 0 question with options, whose right answer is 李白. It is reused in the review reply.
     */
    static final String Q0 = o("QuizQuestion", "a", QP + "'kind':0,'question':'静夜思的作者','options':['李白','杜甫'],'right':'李白'");

    static RankListActivity quizPage() throws Exception {
        // The extra is a Quiz parsed from QUIZ after swapping to double quotes.
        return start(RankListActivity.class, new Intent().putExtra("quiz", (Quiz) AVObject.parseAVObject(QUIZ.replace('\'', '"'))));
    }

    /**
     * Finds the page by its question kind instead of its child index. Returns null if no page has
     * that kind, and throws ClassCastException if a child is not a BaseQuestionItem.
     */
    static BaseQuestionItem page(ViewPager vp, int kind) {
        for (int k = 0; k < vp.getChildCount(); k++)
            if (((BaseQuestionItem) vp.getChildAt(k)).quizQuestion.getKind() == kind) return (BaseQuestionItem) vp.getChildAt(k);
        return null;
    }

    static View byText(View v, String t) {
        if (v instanceof TextView && t.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
            View f = byText(((android.view.ViewGroup) v).getChildAt(k), t);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void takeQuizAllKindsThenReviewAnswers() throws Exception {
        s("{'classes':{" + USERS + ",'Quiz':[" + QUIZ + "],'QuizQuestion':[" + Q0 + ","
                + o("QuizQuestion", "b", QP + "'kind':1,'question':'点出诗句','characters':['明','月','光'],'right':'明月'") + ","
                + o("QuizQuestion", "c", QP + "'kind':2,'question':'疑是地上_','right':'霜'") + ","
                + o("QuizQuestion", "d", QP + "'kind':3,'question':'看图','options':['梅','兰'],'right':'梅','image':{'__type':'File','url':'http://x/i.png'}") + "]},"
                + "'functions':{'finishQuiz':" + o("QuizResult", "res1", "'title':'唐诗测验','correctCount':2,'incorrectCount':1,'skipCount':1,'duration':65,'quiz':" + QUIZ) + "}}");
        logIn("13800000000", "pw");
        RankListActivity r = quizPage();
        r.findViewById(R.id.quiz_start).performClick();
        idle();
        QuestionGameActivity g = start(QuestionGameActivity.class, nextStarted(r));
        ViewPager vp = g.findViewById(R.id.ques_vp);
        // Options carry their text as the tag. Tapping 李白 answers and moves on, so the title
        // becomes "第 2 题".
        vp.findViewWithTag("李白").performClick();
        idle();
        assertEquals("第 2 题", ((TextView) g.findViewById(R.id.title_text)).getText().toString());
        View tap = page(vp, 1), chars = tap.findViewById(R.id.ques_recy);
        // The taps add 光, remove it again, then add 明 and 月. The submitted answer is "明月", in tap
        // order.
        byText(chars, "光").performClick();
        byText(chars, "光").performClick(); // tapped again: taken back
        byText(chars, "明").performClick();
        byText(chars, "月").performClick();
        tap.findViewById(R.id.ques_submit).performClick();
        idle();
        View fill = page(vp, 2);
        page(vp, 3).max = 3; // a short countdown for the picture question, which is left unanswered
        ((EditText) fill.findViewById(R.id.ques_edit)).setText(" 霜 ");
        fill.findViewById(R.id.ques_submit).performClick();
        idle();
        // The real-time wait lets the shortened countdown run out, so question d is skipped and
        // the quiz finishes. The second idle runs what that posted.
        Thread.sleep(200);
        idle();
        // Order matters: three answers, then the skip, then finishQuiz, each with its params
        // sorted by key.
        assertEquals("[answerQuizQuestion2 {answer=李白, questionId=a, quizId=q1}, answerQuizQuestion2 {answer=明月, questionId=b, quizId=q1}, "
                + "answerQuizQuestion2 {answer=霜, questionId=c, quizId=q1}, skipQuizQuestion2 {questionId=d, quizId=q1}, finishQuiz {quizId=q1}]", sortedCalls());
        assertEquals("完成测验", ShadowToast.getTextOfLatestToast());
        r = start(RankListActivity.class, nextStarted(g));
        // A duration of 65 seconds is shown as "1分5秒" (65 = 1×60 + 5).
        assertTrue(texts(r.getWindow().getDecorView()).contains("答对 2 道|答错 1 道|跳过 1 道|用时 1分5秒|查看答题详情|再测一次|"));

        r.findViewById(R.id.result_detail).performClick();
        // The reply is set after the click but before start, because MyResultActivity loads when
        // it starts.
        AVCloud.setFunctionResult("getMyQuizQuestionResults", new JSONArray(("[" + o("QuizQuestionResult", "x1", "'answer':'杜甫','state':0,'question':" + Q0) + "]").replace('\'', '"')));
        MyResultActivity m = start(MyResultActivity.class, nextStarted(r));
        assertEquals("getMyQuizQuestionResults {quizId=q1}", lastCall());
        // The review row shows ×, then the right answer 李白, then the given answer 杜甫.
        assertTrue(texts(m.getWindow().getDecorView()).contains("唐诗测验|答对：|2 道|答错：|1 道|未答：|1 道|用时：|1分5秒|1. 静夜思的作者|×|李白|杜甫|"));
        m.findViewById(R.id.rank_share).performClick();
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("答对 2 道，答错 1 道，跳过 1 道"));
    }

    /**
     * Each call becomes its name plus its params copied into a TreeMap, so keys print in
     * alphabetical order. The separator is added only once sb is longer than its opening "[".
     */
    static String sortedCalls() {
        StringBuilder sb = new StringBuilder("[");
        for (AVCloud.Call c : AVCloud.calls())
            sb.append(sb.length() > 1 ? ", " : "").append(c.name).append(' ').append(new java.util.TreeMap<>((java.util.Map<String, Object>) c.params));
        return sb.append(']').toString();
    }

    @Test
    public void startNeedsLoginAndQuestionsAndLeavingAsks() throws Exception {
        s("{'classes':{" + USERS + ",'Quiz':[" + QUIZ + "]}}");
        RankListActivity r = quizPage();
        // The first tap without a login opens LoginActivity instead of the game.
        r.findViewById(R.id.quiz_start).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(r).getComponent().getClassName());
        logIn("13800000000", "pw");
        // After logging in, there are still no QuizQuestion rows, so the start shows "获取题目失败".
        r.findViewById(R.id.quiz_start).performClick();
        idle();
        assertEquals("获取题目失败", ShadowToast.getTextOfLatestToast());

        java.util.ArrayList<QuizQuestion> one = new java.util.ArrayList<>();
        // Passing a one-question list directly skips loading questions from the store.
        one.add((QuizQuestion) AVObject.parseAVObject(Q0.replace('\'', '"')));
        QuestionGameActivity g = start(QuestionGameActivity.class, new Intent().putExtra("quiz", (Quiz) AVObject.parseAVObject(QUIZ.replace('\'', '"')))
                .putParcelableArrayListExtra("questions", one));
        // The back key must not leave directly: it shows a confirmation, where positive stays and
        // negative finishes.
        g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出答题后此次测验无效", org.robolectric.Shadows.shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 继续答题
        idle();
        assertFalse(g.isFinishing());
        g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 退出
        idle();
        assertTrue(g.isFinishing());

        // a failed finish offers a retry, which goes on to the result
        AVCloud.setFunctionResult("finishQuiz", new AVException(1, "down"));
        // finishQuiz fails. Answering the only question ends the quiz and brings up the retry
        // dialog.
        g = start(QuestionGameActivity.class, new Intent().putExtra("quiz", (Quiz) AVObject.parseAVObject(QUIZ.replace('\'', '"')))
                .putParcelableArrayListExtra("questions", one));
        ((ViewPager) g.findViewById(R.id.ques_vp)).findViewWithTag("李白").performClick();
        idle();
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提交失败，请重试", org.robolectric.Shadows.shadowOf(d).getMessage().toString());
        // The reply changes before 重试 is pressed, so the retry succeeds and opens the result page.
        AVCloud.setFunctionResult("finishQuiz", new org.json.JSONObject(o("QuizResult", "res1", "'title':'唐诗测验','quiz':" + QUIZ).replace('\'', '"')));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 重试
        idle();
        assertEquals(RankListActivity.class.getName(), nextStarted(g).getComponent().getClassName());
    }
}
