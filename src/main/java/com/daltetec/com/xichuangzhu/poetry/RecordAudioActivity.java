/*
 * Lets the user record a spoken reading of a selected work and pass the file on for submission.
 * The work comes from the launching Intent or is picked in SearchActivity. That pick returns
 * through onActivityResult and is redrawn by showWorkItemData. The record icon toggles between
 * record(), which starts a MediaRecorder, and stopRecordAction(), which releases it; recordState
 * holds 1 when idle and 0 while recording. During a take a Timer ticks every 500 ms and posts to a
 * main-thread Handler, which refreshes the elapsed-time label and the wave level and stops at the
 * 15-minute cap. Finishing passes the work, the measured duration and the output path to
 * CommitAudioActivity.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.waveline.WaveLineView;
import com.nostra13.universalimageloader.utils.L;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class RecordAudioActivity extends MyBaseActivity implements MediaRecorder.OnInfoListener {

    /**
     * Fixed output path: every take overwrites the same file, and this same path is what
     * CommitAudioActivity receives as audio.
     */
    private final String filename=FileUtils.getXczDbPath()+"android.mp3";
    private TextView cancelRecord;
    private TextView finishRecord;
    private TextView recordTime;
    private ImageView recordCtrlIcon;

    // content
    private ScrollView content;
    private TextView workTitle;
    private TextView dynasty;
    private TextView author;
    private TextView workContent;

    // null work content
    private TextView postText;
    private RelativeLayout poetryDetail;

    private ImageView audioLine;
    private WaveLineView audioWave;

    /**
     * Shared by MediaRecorder.setMaxDuration and the handler's own check: 15*60*1000 = 900000 ms,
     * which the label shows as 15:00.
     */
    private final int MAX_DURATION = 15*60*1000;
    /**
     * RECORD_START is also the message code the timer posts; recordState is compared with 0 and
     * RECORD_STOP, which equal RECORD_START and RECORD_STOP.
     */
    private final int RECORD_START = 0;
    private final int RECORD_STOP = 1;
    private final int RECORD_PAUSE = 2;

    /**
     * Length in ms of the last take that stopped cleanly, set by stopRecordAction; zero means
     * there is nothing to submit, which startCommitAudioActivity checks.
     */
    private long duration = 0;
    private long startRecord = 0;
    private MediaRecorder recorder;
    private Works work;
    /**
     * 1 means idle and 0 means recording; record() uses it to decide whether a tap starts or stops
     * a take.
     */
    private int recordState = 1;
    private Timer timer = null;
    private Handler handler = null;
    private TimerTask timerTask = null;

    private String channelId;
    /**
     * Divisor applied to the raw peak amplitude before the decibel conversion in updateMicStatus.
     */
    private int BASE = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_comment);
        // channelId is optional and is forwarded only when non-empty. work may be null, in which
        // case the picker placeholder is shown instead of the text.
        channelId = getIntent().getStringExtra("channelId");
        work = getIntent().getParcelableExtra(Works.class.getSimpleName());
        // Views must be bound before showWorkItemData and the listener setters use them.
        // initHandler runs here on the main thread, so the Handler it creates delivers timer ticks
        // to the UI thread.
        initCanvasView();
        showWorkItemData(work);
        initHandler();
        setRecordCtrlOnClickListener();
        setFinishRecordTextOnClickListener();
        setCancelRecordTextOnClickListener();
    }


    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Shows the raw MediaRecorder info codes as a toast and does nothing else.
        Toast.makeText(RecordAudioActivity.this, String.format("OnInfo what:%d extra%d", what,extra),
                Toast.LENGTH_SHORT).show();
    }

    public void cancelRecordAudio(View view) {
        finish();
    }

    private void initCanvasView() {
        cancelRecord = (TextView) findViewById(R.id.cancel_record);
        finishRecord = (TextView) findViewById(R.id.finish_record);

        recordTime = (TextView) findViewById(R.id.record_time);
        recordCtrlIcon = (ImageView) findViewById(R.id.record_ctrl_icon);

        content = (ScrollView) findViewById(R.id.content);
        workTitle = (TextView) findViewById(R.id.work_title);
        dynasty = (TextView) findViewById(R.id.dynasty);
        author = (TextView) findViewById(R.id.author);
        workContent = (TextView) findViewById(R.id.work_content);

        postText = (TextView) findViewById(R.id.post_text);
        poetryDetail = (RelativeLayout) findViewById(R.id.poetry_detail_layout);
        // Tapping the placeholder opens SearchActivity in picking mode; request code 11 is what
        // onActivityResult matches.
        poetryDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(RecordAudioActivity.this, SearchActivity.class);
                intent.putExtra("type","writework");
                startActivityForResult(intent,11);
            }
        });
        //声音相关UI
        audioLine = (ImageView)findViewById(R.id.audio_line);
        audioWave = (WaveLineView)findViewById(R.id.audio_wave);
    }

    private void setRecordCtrlOnClickListener() {
        recordCtrlIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A take needs a selected work, so the tap is refused before any permission
                // request.
                if (work ==null){
                    Toast.makeText(RecordAudioActivity.this,"请选择文学作品",Toast.LENGTH_SHORT).show();
                    return;
                }
                //动态申请录音和存储权限
                final RxPermissions rxPermissions = new RxPermissions(RecordAudioActivity.this);
                // Microphone and storage are requested together; RxPermissions emits one Boolean
                // that is true only if every requested permission is granted.
                rxPermissions.request(Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean granted) {
                        // Any playing audio is paused before the microphone is used, whether or
                        // not permission was granted.
                        if (AudioPlayer.getInstance().isPlaying()) {
                             AudioPlayer.getInstance().pause();
                        }
                        closeAudio();
                        if (granted) {
                            record();
                        }else{
                           ToastUtils.shortShowToast("请开启手机录音及存储权限");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        });
    }

    private void record() {
        // The same tap toggles: from idle (1) a new recorder is prepared and started, and while
        // recording (0) it stops the take.
        if (recordState == RECORD_STOP) {
            recordState = 0;
            createMediaRecord();
            try {
                recorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed prepare releases the recorder and returns before the timer or the wave
                // start.
                recorder.reset();
                recorder.release();
                recorder = null;
                return;
            }
            // If start throws, the recorder stays assigned and the wave is still shown. A later
            // stop attempt releases it and discards the take.
            try {
                recorder.start();

                // Wall-clock start of the take; both the live label and the final duration are
                // measured from it.
                startRecord = System.currentTimeMillis();
                initTimerTask();
                recordCtrlIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_start));
            } catch (Exception e){
                ToastUtils.shortShowToast("录音失败，请允许应用录音及存储权限");
            }
            showWave(true);
        } else if (recordState == 0){
            stopRecordAction();
        }
    }

    private void setCancelRecordTextOnClickListener() {
        cancelRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecordAction();
                // Clearing duration after the stop discards the take, so a later finish tap is
                // refused by startCommitAudioActivity.
                duration = 0;
            }
        });
    }

    private void setFinishRecordTextOnClickListener() {
        finishRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first fixes duration for the take just ended. The second stop inside
                // startCommitAudioActivity then finds recorder null and does nothing.
                stopRecordAction();
                startCommitAudioActivity();
            }
        });
    }

    private void showWorkItemData(Works work) {
        // With no work, the text pane is hidden and the picker placeholder is shown, its prompt
        // centered with a 50 dp left margin.
        if (work == null) {
            poetryDetail.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);

            postText.setText(getString(R.string.cr_choosework));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) postText.getLayoutParams();
            layoutParams.leftMargin = Utils.dip2px(this, 50);
            postText.setGravity(Gravity.CENTER);
            return;
        }
        poetryDetail.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);

        dynasty.setTag(work);
        author.setTag(work);

        workTitle.setText(work.getTitle());
        // The dynasty is wrapped in square brackets for display.
        dynasty.setText("[" + work.getDynasty() + "]");
        author.setText(work.getAuthor());
        // Without content, title, dynasty and author are set but workContent keeps whatever text
        // it had before.
        if (work.getContent() == null) return;

        // Carriage returns are stripped so CRLF line ends become single line breaks.
        String cont = work.getContent().replaceAll("\r", "");

        workContent.setText(cont);
        if (work != null && "indent".equals(work.getLayout())) {
            SpannableStringBuilder span = new SpannableStringBuilder(cont);
            // For the indent layout, the first line of each paragraph gets a 60 px margin and the
            // following lines get none, across the whole text.
            LeadingMarginSpan leadingMarginSpan = new LeadingMarginSpan.Standard(60, 0);
            span.setSpan(leadingMarginSpan, 0, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            workContent.setText(span);
        }else if(work != null && "center".equals(work.getLayout())){
            // The center layout only changes gravity; any other layout value leaves the plain text
            // as set above.
            workContent.setGravity(Gravity.CENTER);
        }
    }
    private void createMediaRecord(){
        recorder = new MediaRecorder();
        // Setters follow the order MediaRecorder requires: source, then output format, then
        // encoder and its parameters (AAC, 44.1 kHz, 96 kbit/s), then the file. prepare() follows
        // in record().
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioSamplingRate(44100);
        recorder.setMaxDuration(MAX_DURATION);
        recorder.setAudioEncodingBitRate(96000);
        recorder.setOutputFile(filename);
    }
    private void startCommitAudioActivity() {
        if (work ==null){
            Toast.makeText(RecordAudioActivity.this,"请选择文学作品",Toast.LENGTH_SHORT).show();
            return;
        }
        // duration is non-zero only after a clean stop, so this also rejects a take whose stop()
        // failed or that was cancelled.
        if (duration==0){
            Toast.makeText(this,"请先录音！",Toast.LENGTH_SHORT).show();
            return;
        }
        stopRecordAction();
        Intent intent = new Intent(RecordAudioActivity.this, CommitAudioActivity.class);
        intent.putExtra("work", work);
        intent.putExtra("duration", duration);
        intent.putExtra("audio", filename);
        if (!TextUtils.isEmpty(channelId))
            intent.putExtra("channelId", channelId);
        startActivity(intent);
        // Reset so that, on returning to this screen, a new take is needed before finishing again.
        duration = 0;
    }

    /**
     * Stopping is a no-op while recorder is null. Duration is measured from wall-clock time, not
     * from the file. If stop() fails, for example after a failed start or a very short take, the
     * recorder is still released and the take is discarded by clearing duration.
     */
    private void stopRecordAction() {
        try {
            if (recorder != null) {
                boolean stopped = true;
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    stopped = false;
                }
                recorder.reset();
                recorder.release();
                recorder = null;
                recordState = 1;
                duration = stopped ? System.currentTimeMillis() - startRecord : 0;
                recordCtrlIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_end));
                recordTime.setText("00:00");
                // Cancelling both ends the ticks, so the handler gets no more messages for this
                // take.
                if (timer != null) timer.cancel();
                if (timerTask != null) timerTask.cancel();
                showWave(false);
            }
        } catch (Exception e){
        }
    }

    private void initTimerTask() {
        // Any earlier timer is cancelled first so that two timers never post at once.
        if (timerTask != null) timerTask.cancel();
        if (timer != null) timer.cancel();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread, so it only posts a message; all view updates happen in
                // the handler on the main thread.
                if (recorder == null) return;
                if (recordState == 0) handler.sendEmptyMessage(RECORD_START);

            }
        };
        timer = new Timer();
        // First tick at once, then every 500 ms, so the mm:ss label refreshes twice a second.
        timer.schedule(timerTask, 0, 500);
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // Messages still queued after stopRecordAction find recorder null and are ignored.
                if (recorder == null)
                    return;
                updateMicStatus();
                // Elapsed ms is formatted as minutes and seconds: 75000 ms gives 01:15. Minutes
                // would wrap at 60, but the 900000 ms cap stops well before that.
                int time = (int)(System.currentTimeMillis() - startRecord);
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
                String timeStr = simpleDateFormat.format(time);
                recordTime.setText(timeStr);
                // Backstop to setMaxDuration: at 900000 ms or later the take is stopped through
                // the usual path and the user is told the limit was reached.
                if(time >= MAX_DURATION) {
                    stopRecordAction();
                    Toast.makeText(RecordAudioActivity.this, "已经到达录音时长上线并停止录音", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }



    private void updateMicStatus() {
        if (recorder != null) {
            // getMaxAmplitude returns the peak since the previous call (0 to 32767). It is divided
            // by BASE and converted with 20·log10: 1000 gives ratio 100 and 40 dB, and 32767 gives
            // about 70 dB. Ratios of 1 or less map to 0, so the level is never negative.
            double ratio = (double) recorder.getMaxAmplitude() / BASE;
            double db = 0;
            if (ratio > 1)
                db = 20 * Math.log10(ratio);
            L.i("分贝值：" + db + "----" + ratio);
            audioWave.setVolume((int) db);
        }
    }

    private void showWave(boolean show){
        if(show){
            audioWave.setVisibility(View.VISIBLE);
            audioWave.startAnim();
        }else{
            audioWave.stopAnim();
            audioWave.setVisibility(View.GONE);
        }
        // The flat line and the animated wave are shown one at a time.
        audioLine.setVisibility(show?View.GONE:View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code and a non-null Intent are checked; in picking mode SearchActivity
        // returns the chosen Works under the key work.
        if (requestCode==11&&data!=null){
            work=data.getParcelableExtra("work");
            if (work!=null)
                showWorkItemData(work);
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
        // Releases the recorder and the timer if the screen closes mid-take, before the wave view
        // is freed.
        stopRecordAction();
        audioWave.release();
        super.onDestroy();
    }
}
