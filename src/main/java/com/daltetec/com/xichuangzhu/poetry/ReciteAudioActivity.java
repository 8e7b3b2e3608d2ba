/*
 * Records a spoken recitation of a chosen poem with the speech recognizer and shows the recognized
 * text laid out against the poem. onCreate builds the main-thread handler and the recognizer, then
 * reads the Works extra and binds it. The record icon drives startRecoed and stopRecord, and the
 * detail panel opens the search screen to pick a work. The recognizer reports through handler
 * messages into handleMsg: message 3 sets recordState to RECORD_START and starts a one-second
 * Timer whose ticks return as MSG_WHAT_CODE to refresh the clock, and result messages feed
 * subContent, which reads speekResult, replaceContent and replaceTitle.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.PcmToWavUtil;
import com.daltetec.com.xichuangzhu.utils.TextTools;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.waveline.WaveLineView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReciteAudioActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    /**
     * Upper bound on one recording: 15 × 60 × 1000 = 900,000 ms. updateStatus stops the recording
     * once the elapsed time reaches it.
     */
    private final int MAX_DURATION = 15 * 60 * 1000;
    /**
     * Code the timer task posts each second, which handleMsg routes to updateStatus; it must not
     * equal any recognizer code handled there (3, 6, 7, 8).
     */
    private final int MSG_WHAT_CODE = 55;
    private TextView cancelRecord,finishRecord,
            recordTime,dynasty,author,workTitle,workContent,postText;
    private Works work;
    private ImageView recordCtrlIcon,audioLine;
    private ScrollView content;
    private WaveLineView audioWave;
    /**
     * Wall-clock ms at which message 3 arrived; updateStatus subtracts it from the current time.
     */
    private long startRecord=0;
    private final int RECORD_START = 0;
    private final int RECORD_STOP = 1;
    private RelativeLayout poetryDetail;
    /**
     * replaceContent is the comparison text built by showWorkItemData (title, dynasty, author and
     * whitespace-free body, joined by '_' and '·'); subContent splits it into segments.
     * replaceTitle is the cleaned title alone, whose length caps the highlight.
     */
    private String replaceContent,replaceTitle;
    /**
     * Becomes RECORD_START only when message 3 arrives, not when start is requested, so the record
     * icon keeps acting as start until the recognizer confirms.
     */
    private int recordState = RECORD_STOP;
    private Timer timer = null;
    private TimerTask timerTask = null;
    protected  MyRecognizer myRecognizer;
    private Handler handler = null;
    private int pid = 1536;
    /**
     * Recognized text accumulated across result messages since the last start; message 3 clears
     * it.
     */
    private String speekResult = "";
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_recite_audio);
        speechInit();
        work = getIntent().getParcelableExtra(Works.class.getSimpleName());
        initView();
        showWorkItemData(work);
    }

    public  void cancelRecordAudio(View view) {
        finish();
    }

    private void initView() {
        cancelRecord = findViewById(R.id.cancel_record);
        cancelRecord.setOnClickListener(this);
        finishRecord = findViewById(R.id.finish_record);
        finishRecord.setOnClickListener(this);
        recordTime = findViewById(R.id.record_time);
        recordCtrlIcon = findViewById(R.id.record_ctrl_icon);
        recordCtrlIcon.setOnClickListener(this);

        content = findViewById(R.id.content);
        workTitle = findViewById(R.id.work_title);
        dynasty = findViewById(R.id.dynasty);
        author = findViewById(R.id.author);
        workContent = findViewById(R.id.work_content);
        postText = findViewById(R.id.post_text);
        poetryDetail = findViewById(R.id.poetry_detail_layout);
        poetryDetail.setOnClickListener(this);
        audioLine = findViewById(R.id.audio_line);
        audioWave = findViewById(R.id.audio_wave);
    }
    /**
     * Example: title "AB CD", dynasty "X", author "Y" and body "E F\nG" give replaceContent
     * "ABCD_X·Y_EFG", if replaceSpecial leaves those letters unchanged. A null body leaves
     * replaceContent at its previous value, which is null before any work is bound, and subContent
     * then does nothing.
     */
    private void showWorkItemData(Works works) {
        if (works == null) {
            poetryDetail.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            postText.setText(getString(R.string.cr_choosework));
            ((RelativeLayout.LayoutParams) postText.getLayoutParams()).leftMargin = Utils.dip2px(this, 50.0F);
            postText.setGravity(Gravity.CENTER);
        } else {
            poetryDetail.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            String title = works.getTitle();
            replaceTitle = TextTools.replaceSpecial(title.replaceAll(" ",""));
            String speekTitle = replaceTitle+"_"+works.getDynasty()+"·"+works.getAuthor()+"_";

            if (works.getContent() != null) {
                String source = works.getContent();
                // Deletes every whitespace character; the \s* branch also matches empty strings,
                // which replaceAll replaces with nothing.
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");//去掉所有空白字符
                Matcher m = p.matcher(source);
                replaceContent = m.replaceAll("");
                replaceContent = speekTitle + replaceContent;
            }
            dynasty.setTag(works);
            author.setTag(works);
            workTitle.setText(works.getTitle());
            dynasty.setText("[" + works.getDynasty() + "]");
            author.setText(works.getAuthor());
        }
    }
    @SuppressLint("HandlerLeak")
    private void speechInit() {
        // Created during onCreate, so it runs on the main looper and handleMsg may touch views.
        // Both the timer task and the recognizer listener are handed this handler.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMsg(msg);
            }

        };
        // If the recognizer cannot be built, the exception is swallowed and myRecognizer stays
        // null.
        try {
            MessageStatusRecogListener listener = new MessageStatusRecogListener(handler);
            myRecognizer = new MyRecognizer(this,listener);
        }
        catch (Exception e){

        }
    }
    private void handleMsg(Message msg) {
        L.i("rest---do===" + msg.toString()+"\n");

        // Code 3 starts the session state, 6 with arg2 == 1 carries a result string, 8 shows a
        // permission hint, and 7 is only logged.
        switch (msg.what) {
            case MSG_WHAT_CODE:
                updateStatus();
                break;
            case 3://开始录音
                // Resets the clock origin, starts the per-second timer and clears the previous
                // result and poem text, so subContent rebuilds from scratch.
                recordState = RECORD_START;
                recordCtrlIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.record_start));
                startRecord = System.currentTimeMillis();
                initTimerTask();
                showWave(true);
                speekResult = "";
                workContent.setText("");
                workTitle.setVisibility(View.GONE);
                author.setVisibility(View.GONE);
                break;
            case 7://识别长语音
                L.i("rest---长语音=="+msg.toString());
                break;
            case 6://识别短语音
                // Only results with arg2 == 1 are used; each is trimmed and appended to
                // speekResult inside subContent.
                if(msg.arg2==1) {
                    String speekString   = msg.obj.toString();
                    if (!TextUtils.isEmpty(speekString)) { // 处理字符串
                        speekString = speekString.trim();
                    }
                    L.i("rest---短语音------"+speekString);
                    subContent(speekString);
                }
                break;
            case 8://异常
                ToastUtils.shortShowToast("请检查手机录音或者存储权限是否开启");
                break;
        }
    }

    private void pcmToWav(){
        PcmToWavUtil pcmToWavUtil  = new PcmToWavUtil();
        pcmToWavUtil.pcmToWav("","");
    }

    /**
     * The task runs on the Timer's own thread, first at once and then every 1000 ms. It only posts
     * MSG_WHAT_CODE, so updateStatus touches views on the main thread, and it posts nothing while
     * recordState is RECORD_STOP.
     */
    private void initTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (recordState == RECORD_START) {
                    handler.sendEmptyMessage(MSG_WHAT_CODE);
                }
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }
    /**
     * After each call exactly one of audioWave and audioLine is visible.
     */
    private void showWave(boolean show) {
        if (show) {
            audioWave.setVisibility(View.VISIBLE);
            audioWave.startAnim();
            audioWave.setVolume(60);
        } else {
            audioWave.stopAnim();
            audioWave.setVisibility(View.GONE);
        }
        audioLine.setVisibility(show ? View.GONE : View.VISIBLE);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_record:
                cancelRecord();
                break;
            case R.id.finish_record:
                stopRecord();
                break;
            case R.id.record_ctrl_icon:
                // The same icon toggles between start and stop, following recordState as set by
                // the recognizer messages.
                if (recordState == RECORD_STOP) {
                    startRecoed();
                } else {
                    stopRecord();
                }
                break;
            case R.id.poetry_detail_layout:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("type","writework");
                // Request code 11 is the one onActivityResult checks, and it reads the chosen work
                // from the "work" extra.
                startActivityForResult(intent, 11);
                break;
            default:
                break;
        }
    }

    private void updateStatus() {
        //计算时间
        int recodeTime = (int) (System.currentTimeMillis() - startRecord);
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        recordTime.setText(formatter.format(recodeTime));
        if (recodeTime >= MAX_DURATION) {//录音超过15分钟自动停止
            stopRecord();
            Toast.makeText(this, "已经到达录音时长上线并停止录音", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Needs a bound work. It asks for microphone and storage permission and starts the recognizer
     * only when both are granted, since RxPermissions emits one Boolean for the whole request.
     * recordState is left unchanged until message 3 arrives.
     */
    private void startRecoed() {
        if (work == null) {
            Toast.makeText(this, "请选择文学作品", Toast.LENGTH_SHORT).show();
            return;
        }
        new RxPermissions(this)
                .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            Map<String, Object> params = new LinkedHashMap<>();
                            params.put("accept-audio-volume", true);
                            params.put("pid", pid);
                            params.put("vad.endpoint-timeout", 0);
                            // The recognizer is told to write raw audio to outfile.pcm under
                            // FileUtils.getXczDbPath().
                            params.put("outfile", FileUtils.getXczDbPath()+"outfile.pcm");
                            params.put("accept-audio-data", true);
                            myRecognizer.start(params);
                        } else {
                            ToastUtils.shortShowToast("请开启手机录音及存储权限");
                        }
                    }
                });
    }

    /**
     * Cancel stops the timer but leaves the icon as it is. The timer task stops posting once
     * recordState is RECORD_STOP.
     */
    private void cancelRecord() {
        myRecognizer.cancel();
        showWave(false);
        recordState = RECORD_STOP;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Called by the finish button, the toggle and the time limit. Unlike cancelRecord, it also
     * resets the icon to the end image and cancels the task itself.
     */
    private void stopRecord() {
        myRecognizer.stop();
        showWave(false);
        recordState = RECORD_STOP;
        recordCtrlIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.record_end));
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 11 with data is handled; a null "work" extra keeps the current work.
        if (requestCode == 11 && data != null) {
            work = data.getParcelableExtra("work");
            if (work != null) {
                showWorkItemData(work);
            }
        }
    }

    /**
     * Returns at once when no work text exists or the result is null. Otherwise it first appends
     * the new result to speekResult, so the display always reflects everything recognized since
     * the start.
     */
    private void subContent(String content){
        if (replaceContent==null||content==null)return;
        speekResult += content;
        List<String> tmplist =  new ArrayList<>();
        List<String> charlist =  new ArrayList<>();
        char [] chars = replaceContent.toCharArray();
        StringBuilder stringBuilder = new StringBuilder();
        // Splits replaceContent into text runs (tmplist) and the separators that end each run
        // (charlist). A character flagged by Utils.isSpecialNomalChar, '_' or '·' ends a run.
        // Consecutive separators merge into one entry, a separator with no run before it is
        // dropped, and a final run with no separator after it is never added.
        for (int i=0;i<chars.length;i++){
            String str = String.valueOf(chars[i]);
            if(Utils.isSpecialNomalChar(str) ||"_".equals(str) || "·".equals(str)){
                if(stringBuilder!=null&&stringBuilder.length()>0){
                    charlist.add(str);
                    tmplist.add(stringBuilder.toString());
                    stringBuilder = null;
                } else if (!charlist.isEmpty()) {
                    int last = charlist.size() - 1;
                    charlist.set(last, charlist.get(last) + str);
                }
            }
            else {
                if(stringBuilder == null){
                    stringBuilder = new StringBuilder();
                }
                stringBuilder.append(str);
            }
        }
        // Cuts speekResult into pieces of the same lengths. Example: replaceContent "AB_C·DE_"
        // (letters unflagged) with speekResult "ABCD" yields "AB" and a break, then "C·", then the
        // rest "D" and a break before stopping, giving "AB\nC·D\n". '_' is never shown, and only
        // '·' suppresses the line break.
        int startIndex = 0;
        try {
            StringBuilder stringRecord = new StringBuilder();
            for(int i= 0 ;i < tmplist.size();i ++ ){
                String countStr = tmplist.get(i);
                String charStr = charlist.get(i);
                // The comparison is strict: when the rest of the result exactly fills the segment,
                // the else branch appends it and stops.
                if(speekResult.length() > countStr.length()+startIndex){
                    stringRecord.append(speekResult.substring(startIndex, countStr.length()+startIndex));
                    if("_".equals(charStr)) {//不显示_。替换为空
                        stringRecord.append("");
                    } else {
                        stringRecord.append(charStr);
                    }
                    if(!"·".equals(charStr)) { //若不是拼接字符为 居中点，识别结果换行
                        stringRecord.append("\n");
                    }
                    startIndex += countStr.length();
                }
                else {
                    stringRecord.append(speekResult.substring(startIndex));
                    if("_".equals(charStr)) {//不显示_。替换为空
                        stringRecord.append("");
                    } else {
                        stringRecord.append(charStr);
                    }
                    if(!"·".equals(charStr)) { //若不是拼接字符为 居中点，识别结果换行
                        stringRecord.append("\n");
                    }
                    break;
                }
            }
            workContent.setGravity(Gravity.CENTER);
            workContent.setText("");
            // getcompareStr compares the built record with replaceContent, and the last argument
            // is replaceTitle's length capped at the record's length.
            workContent.setText(TextTools.highRed(stringRecord.toString(),
                    TextTools.getcompareStr(stringRecord.toString(),replaceContent),
                    replaceTitle.length() > stringRecord.toString().length() ? stringRecord.toString().length() :replaceTitle.length()));
        }
        catch (Exception e){
            // Any exception from the split or display is only printed.
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        audioWave.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        audioWave.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myRecognizer != null) {
            myRecognizer.release();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if(audioWave!=null){
            audioWave.release();
        }
    }
}
