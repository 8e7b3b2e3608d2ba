/*
 * Exercises the writing flows: an image post in a channel that needs text, a work and a picture;
 * recording and publishing a recitation; and reciting checked against speech recognition, with the
 * mismatch marked in red. Each flow first checks its validation toasts and dialogs in order, then
 * supplies the missing input through the results of the activities it started, and finally checks
 * the createPost parameters. hint and confirm read or accept the latest dialog.
 */
package com.daltetec.com.xichuangzhu.community;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.view.ViewGroup;

import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.poetry.CommitAudioActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.RecordAudioActivity;
import com.daltetec.com.xichuangzhu.poetry.ReciteAudioActivity;
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.utils.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static com.daltetec.com.xichuangzhu.community.FeedTest.USER;
import static com.daltetec.com.xichuangzhu.community.FeedTest.last;
import static com.daltetec.com.xichuangzhu.community.FeedTest.texts;
import static com.daltetec.com.xichuangzhu.community.PostTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WriteTest extends AppTestBase {

    /**
     * Returns all text found in the latest dialog, for checking validation messages shown in a
     * dialog rather than a toast.
     */
    static String hint() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Checks the confirm dialog's message and presses its positive button. The idle afterwards
     * lets the confirmed upload run.
     */
    static void confirm(String message) {
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void writeImagePostInWritingChannel() throws Exception {
        // getAliOSSSignature answers "sig" so the upload can proceed, and createPost answers with
        // post np1.
        seed("{\"classes\":{" + USER + "},\"functions\":{\"getAliOSSSignature\":\"sig\","
                + "\"createPost\":{\"__type\":\"Object\",\"className\":\"Post\",\"objectId\":\"np1\"}}}");
        logIn("13800000000", "pw");
        // Cleared first so that the final check proves the submit stored np1.
        Constant.staticPostID = "";
        // needImg and needWork make both a picture and a work required. Checks run in order: text,
        // then work, then picture.
        Intent in = new Intent().putExtra("channelId", "56ebd9b4816dfa0052dc3618").putExtra("needImg", true).putExtra("needWork", true);
        NormalWriteActivity act = start(NormalWriteActivity.class, in);
        // The submit handler is called directly, with a null View.
        act.onSubmitWritingToServer(null);
        assertTrue(hint().contains("文字不能为空"));
        ((EditText) act.findViewById(R.id.tv_quote_content)).setText("习字一幅");
        act.onSubmitWritingToServer(null);
        assertEquals("请选择作品", ShadowToast.getTextOfLatestToast());
        act.findViewById(R.id.poetry_detail_layout).performClick();
        Works work = (Works) AVObject.createWithoutData(Works.class, "w1");
        shadowOf(act).receiveResult(nextStarted(act), Activity.RESULT_OK, new Intent().putExtra("work", work));
        act.onSubmitWritingToServer(null);
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        // a tag from the tag square, twice
        PostTag tag = (PostTag) AVObject.createWithoutData(PostTag.class, "t1");
        // The first pass clicks child 0 of tag_line and the second clicks child 1. Both return the
        // same tag t1, and the second is refused with "话题已添加", so tagIds stays ["t1"].
        for (int i = 0; i < 2; i++) {
            ((ViewGroup) act.findViewById(R.id.tag_line)).getChildAt(i == 0 ? 0 : 1).performClick();
            shadowOf(act).receiveResult(nextStarted(act), Activity.RESULT_OK, new Intent().putExtra("postTag", tag));
        }
        assertEquals("话题已添加", ShadowToast.getTextOfLatestToast());
        // one picture from the album
        File png = new File(act.getCacheDir(), "w.png");
        FileOutputStream out = new FileOutputStream(png);
        // A 30 by 20 PNG. Its width of 30 is later sent to createPost as imageWidth.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Storage permissions are granted before the image cell is clicked. menu(1) then picks the
        // album option, whose result carries the file Uri.
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ((RecyclerView) act.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.item_grida_image).performClick();
        menu(1);
        idle();
        shadowOf(act).receiveResult(nextStarted(act), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        act.onSubmitWritingToServer(null);
        // The upload only starts after the "确认上传吗？" dialog is accepted.
        confirm("确认上传吗？");
        assertEquals("w1", last("createPost").get("workId"));
        assertEquals(Arrays.asList("t1"), last("createPost").get("tagIds"));
        assertEquals(30, last("createPost").get("imageWidth"));
        assertEquals(1, ((List<?>) last("createPost").get("imageIds")).size());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals("np1", Constant.staticPostID);
    }

    @Test
    public void recordAndPublishRecitation() throws Exception {
        seed("{\"classes\":{" + USER + "},\"functions\":{\"getAliOSSSignature\":\"sig\","
                + "\"createPost\":{\"__type\":\"Object\",\"className\":\"Post\",\"objectId\":\"ap1\"}}}");
        logIn("13800000000", "pw");
        // This channel id is passed through unchanged to createPost.
        RecordAudioActivity rec = start(RecordAudioActivity.class, new Intent().putExtra("channelId", "56ebd9e57db2a20052ff4c96"));
        // Recording is refused until a work is chosen.
        rec.findViewById(R.id.record_ctrl_icon).performClick();
        assertEquals("请选择文学作品", ShadowToast.getTextOfLatestToast());
        rec.findViewById(R.id.poetry_detail_layout).performClick();
        Works work = (Works) AVObject.createWithoutData(Works.class, "w1");
        work.put("title", "静夜思");
        shadowOf(rec).receiveResult(nextStarted(rec), 11, new Intent().putExtra("work", work));
        // Finishing is refused until something has been recorded.
        rec.findViewById(R.id.finish_record).performClick();
        assertEquals("请先录音！", ShadowToast.getTextOfLatestToast());
        rec.findViewById(R.id.record_ctrl_icon).performClick();
        idle();
        // Without the record and storage permissions, the record button only shows this toast. The
        // button is pressed again after they are granted.
        assertEquals("请开启手机录音及存储权限", ShadowToast.getTextOfLatestToast());
        shadowOf(rec.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rec.findViewById(R.id.record_ctrl_icon).performClick();
        idle();
        rec.findViewById(R.id.finish_record).performClick();
        // Finishing a recording starts the commit screen with a positive duration and the path of
        // the audio file.
        Intent next = nextStarted(rec);
        assertTrue(next.getLongExtra("duration", 0) > 0);
        FileOutputStream audio = new FileOutputStream(next.getStringExtra("audio"));
        // 64 bytes are written to that path so the commit screen has a file to upload.
        audio.write(new byte[64]);
        audio.close();
        CommitAudioActivity commit = start(CommitAudioActivity.class, next);
        ((EditText) commit.findViewById(R.id.comment_content)).setText("试读");
        // The commit sends createPost with the chosen work, the channel id and the uploaded
        // audio's id.
        commit.onCommitAudioAndCommentInfo(null);
        idle();
        assertEquals("w1", last("createPost").get("workId"));
        assertEquals("56ebd9e57db2a20052ff4c96", last("createPost").get("channelId"));
        assertTrue(last("createPost").get("audioId") != null);
        assertEquals("上传语音成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reciteCheckedBySpeech() throws Exception {
        Works work = (Works) AVObject.createWithoutData(Works.class, "w1");
        work.put("title", "静夜思");
        work.put("dynasty", "唐");
        work.put("authorName", "李白");
        work.put("content", "床前明月光，疑是地上霜。");
        // Started with no intent, so the work must be picked on the screen.
        ReciteAudioActivity act = start(ReciteAudioActivity.class, null);
        act.findViewById(R.id.record_ctrl_icon).performClick();
        assertEquals("请选择文学作品", ShadowToast.getTextOfLatestToast());
        act.findViewById(R.id.poetry_detail_layout).performClick();
        shadowOf(act).receiveResult(nextStarted(act), 11, new Intent().putExtra("work", work));
        act.findViewById(R.id.record_ctrl_icon).performClick();
        idle();
        assertEquals("请开启手机录音及存储权限", ShadowToast.getTextOfLatestToast());
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The recognizer is made to return this text. It matches the title, dynasty, author and
        // first line, but ends with "双" where the work has "霜".
        MyRecognizer.setSpeech("静夜思唐李白床前明月光疑是地上双");
        act.findViewById(R.id.record_ctrl_icon).performClick();
        idle();
        // Reset so later recognitions do not reuse the fixed text.
        MyRecognizer.setSpeech(null);
        TextView shown = act.findViewById(R.id.work_content);
        Spanned text = (Spanned) shown.getText();
        // The shown text follows the recognized characters with the work's punctuation kept. It
        // has a header of title, "唐·李白", and a line break after each punctuation mark.
        assertEquals("静夜思\n唐·李白\n床前明月光，\n疑是地上双。\n", text.toString());
        ForegroundColorSpan[] red = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Exactly one colored span covers the single mismatched character.
        assertEquals(1, red.length);
        assertEquals("双", text.subSequence(text.getSpanStart(red[0]), text.getSpanEnd(red[0])).toString());
        // reached from a work's create menu (logged in), with that work in hand
        seed("{\"classes\":{" + USER + "}}");
        logIn("13800000000", "pw");
        PoetryDetailAct detail = start(PoetryDetailAct.class, new Intent().putExtra("workId", 1));
        detail.findViewById(R.id.add_post).performClick();
        // The "背诵" option starts ReciteAudioActivity with the work in its intent, and that screen
        // then shows the work's title.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "背诵").performClick();
        Intent recite = nextStarted(detail);
        assertEquals(ReciteAudioActivity.class.getName(), recite.getComponent().getClassName());
        assertEquals("静夜思", ((TextView) start(ReciteAudioActivity.class, recite).findViewById(R.id.work_title)).getText().toString());
    }
}
