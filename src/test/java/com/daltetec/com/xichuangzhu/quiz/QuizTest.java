package com.daltetec.com.xichuangzhu.quiz;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.discover.DiscoverTest;
import com.daltetec.com.xichuangzhu.question.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class QuizTest extends AppTestBase {
    static String o(String cls, String id, String fields) {
        return "{'__type':'Object','className':'" + cls + "','objectId':'" + id + "','createdAt':'2018-01-01T00:00:00.000Z'," + fields + "}";
    }

    @Test
    public void takeQuiz() throws Exception {
        String quiz = o("Quiz", "q1", "'title':'唐诗测验','usersCount':7");
        String qp = "'quiz':{'__type':'Pointer','className':'Quiz','objectId':'q1'}";
        seed(("{'classes':{'_User':[{'objectId':'u1','username':'小明','mobilePhoneNumber':'13800000000','password':'pw'}],"
          + "'Quiz':[" + quiz + "],'QuizQuestion':["
          + o("QuizQuestion", "a", qp + ",'kind':0,'question':'床前明月光的作者','options':['李白','杜甫'],'right':'李白'") + ","
          + o("QuizQuestion", "b", qp + ",'kind':1,'question':'点选','characters':['明','月','光'],'right':'明月'") + ","
          + o("QuizQuestion", "c", qp + ",'kind':2,'question':'补全','right':'霜'") + ","
          + o("QuizQuestion", "d", qp + ",'kind':3,'question':'看图','options':['梅','兰'],'right':'梅','image':{'__type':'File','url':'http://x/i.png'}") + "]},"
          + "'functions':{'finishQuiz':" + o("QuizResult", "res1", "'title':'唐诗测验','correctCount':2,'incorrectCount':1,'skipCount':1,'duration':65,'quiz':" + quiz) + "}}").replace('\'', '"'));
        logIn("13800000000", "pw");
        RankListActivity r = start(RankListActivity.class, new Intent().putExtra("quiz", (Quiz) AVObject.parseAVObject(quiz.replace('\'', '"'))));
        System.out.println(DiscoverTest.texts(r.getWindow().getDecorView()));
        r.findViewById(R.id.quiz_start).performClick();
        idle();
        Intent i = nextStarted(r);
        QuestionGameActivity g = start(QuestionGameActivity.class, i);
        System.out.println(DiscoverTest.texts(g.getWindow().getDecorView()));
        ViewPager vp = g.findViewById(R.id.ques_vp);
        vp.findViewWithTag("李白").performClick();
        idle();
        System.out.println(vp.getCurrentItem() + " " + DiscoverTest.texts(g.getWindow().getDecorView()));
        View p1 = page(vp, 1);
        byText(p1, "明").performClick();
        byText(p1, "月").performClick();
        p1.findViewById(R.id.ques_submit).performClick();
        idle();
        View p2 = page(vp, 2);
        BaseQuestionItem p3 = page(vp, 3);
        p3.max = 3;
        ((EditText) p2.findViewById(R.id.ques_edit)).setText(" 霜 ");
        p2.findViewById(R.id.ques_submit).performClick();
        idle();
        System.out.println(vp.getCurrentItem() + " " + p3.quizQuestion.getQuestion());
        Thread.sleep(200);
        idle();
        System.out.println(AVCloud.calls());
        System.out.println(ShadowToast.getTextOfLatestToast());
        i = nextStarted(g);
        System.out.println(i);
        r = start(RankListActivity.class, i);
        System.out.println(DiscoverTest.texts(r.getWindow().getDecorView()));
        r.findViewById(R.id.result_detail).performClick();
        i = nextStarted(r);
        AVCloud.setFunctionResult("getMyQuizQuestionResults", new org.json.JSONArray(("["
          + o("QuizQuestionResult", "x1", "'answer':'杜甫','state':0,'question':" + o("QuizQuestion", "a", "'kind':0,'question':'床前明月光的作者','options':['李白','杜甫'],'right':'李白'")) + ","
          + o("QuizQuestionResult", "x2", "'answer':'霜','state':1,'question':" + o("QuizQuestion", "c", "'kind':2,'question':'补全','right':'霜'")) + "]").replace('\'', '"')));
        MyResultActivity m = start(MyResultActivity.class, i);
        System.out.println(DiscoverTest.texts(m.getWindow().getDecorView()));
        System.out.println(AVCloud.calls());
    }

    static BaseQuestionItem page(ViewPager vp, int kind) {
        for (int k = 0; k < vp.getChildCount(); k++) {
            BaseQuestionItem item = (BaseQuestionItem) vp.getChildAt(k);
            if (item.quizQuestion.getKind() == kind) return item;
        }
        return null;
    }

    static View byText(View v, String t) {
        if (v instanceof android.widget.TextView && t.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
            View f = byText(((android.view.ViewGroup) v).getChildAt(k), t);
            if (f != null) return f;
        }
        return null;
    }
}
