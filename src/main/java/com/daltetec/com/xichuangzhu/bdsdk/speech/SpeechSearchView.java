/*
 * A press-and-hold voice input panel: holding the speak area starts the recognizer, releasing
 * stops it, and recognizer status messages come back through a shared Handler to handleMsg.
 * handleMsg passes final text to the SpeechListener and resets the button. speechInit creates the
 * Handler and MyRecognizer before initView inflates the layout and wires the listeners. The
 * isRecoging flag blocks new touches from a release until a status message or closeView resets it.
 * A popup sets the pid sent with each start, and resume, pause and destroyRec pass lifecycle calls
 * on to the wave view and the recognizer.
 */
package com.daltetec.com.xichuangzhu.bdsdk.speech;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.waveline.WaveLineView;

import java.util.LinkedHashMap;
import java.util.Map;

public class SpeechSearchView extends LinearLayout {
    private FrameLayout speech_say;
    private TextView speechTxt, speechPid;
    private ImageView close;
    private View line;
    private WaveLineView waveLineView;
    /**
     * Stays null if its construction in speechInit throws; the touch listener then ignores every
     * touch and destroyRec skips it.
     */
    protected MyRecognizer myRecognizer;
    private Context context;
    private Handler handler;
    /**
     * Sent as "pid" by start(); replaced by the popup choices in showPopWindow.
     */
    private int pid = 1536;// 默认普通话
    /**
     * Set by a long enough release and cleared only in updateBtnTextByStatus. While true, the
     * touch listener consumes events without acting, so a second press can't start a session
     * before the first one's result is handled.
     */
    private boolean isRecoging = false;
    /**
     * Time of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a hold.
     */
    private long downTime = 0;
    private SpeechListener listener;

    public SpeechSearchView(Context context) {
        this(context, null);
    }

    public SpeechSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        speechInit();
        initView();
    }

    private void initView() {
        inflate(context, R.layout.speech_layout, this);
        waveLineView = (WaveLineView) findViewById(R.id.speech_wave);
        line = findViewById(R.id.speech_line);
        close = (ImageView) findViewById(R.id.speech_close);
        speechPid = (TextView) findViewById(R.id.speech_pid);
        speechPid.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindow(speechPid);
            }
        });
        speech_say = (FrameLayout) findViewById(R.id.speech_say);
        speechTxt = (TextView) findViewById(R.id.speech_txt);
        speech_say.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true even when ignoring the event keeps this view the target of the
                // rest of the gesture.
                if (isRecoging) return true;
                if (myRecognizer==null) return true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        // The 200 ms delay means recording starts only on a real hold. A 150 ms
                        // tap reaches ACTION_UP first, that branch removes this runnable, and the
                        // recognizer is never started.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(50);
                                speechTxt.setText("松开结束");
                                speech_say.setBackgroundResource(R.drawable.speech_bg);
                                line.setVisibility(GONE);
                                waveLineView.setVisibility(VISIBLE);
                                waveLineView.startAnim();
                                start();
                            }
                        }, 200);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // Clears the pending start runnable, and anything else queued on this
                        // handler, before cancelling the recognizer.
                        handler.removeCallbacksAndMessages(null);
                        speech_say.setBackgroundResource(0);
                        updateBtnTextByStatus();
                        myRecognizer.cancel();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A 300 ms press has already run the start runnable at 200 ms, so this
                        // branch cancels a live session with a toast. A 600 ms press skips the
                        // branch and goes on to stop().
                        if (System.currentTimeMillis() - downTime < 500) {
                            handler.removeCallbacksAndMessages(null);
                            ToastUtils.shortShowToast("请按住话筒讲话");
                            speech_say.setBackgroundResource(0);
                            updateBtnTextByStatus();
                            myRecognizer.cancel();
                            return true;
                        }
                        speech_say.setBackgroundResource(0);
                        speechTxt.setText("正在识别...");
                        // Stays true until handleMsg or closeView calls updateBtnTextByStatus; the
                        // wave animation keeps running until then.
                        isRecoging = true;
                        // The session is left to finish through the messages that handleMsg
                        // receives, which clear isRecoging.
                        myRecognizer.stop();
                        break;
                }
                return true;
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });
    }

    private void start() {
        // A fresh map is built on each call, so the pid in effect when the hold timer fires is the
        // one used. A dialect picked during a session only affects the next one.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("accept-audio-volume", false);
        params.put("pid", pid);
        params.put("vad.endpoint-timeout", 0);
        myRecognizer.start(params);
    }

    private void speechInit() {
        // The no-argument Handler binds to the looper of the thread building this view, so
        // handleMsg runs on that thread and can update views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                SpeechSearchView.this.handleMsg(msg);
            }
        };
        try {
            // The listener posts recognizer status to this handler, which is how handleMsg
            // receives it.
            MessageStatusRecogListener listener = new MessageStatusRecogListener(handler);

            myRecognizer = new MyRecognizer(context, listener);
        } catch (Exception e) {
        }
    }

    private void handleMsg(Message msg) {
        L.i("rest---do===" + msg.obj + "\n" + msg.what);
        switch (msg.what) {
            case 6:
                // Only a message with arg2 == 1 carries text for the listener. msg.obj is read
                // with toString() and must not be null here; non-empty text is trimmed and empty
                // text passes through unchanged.
                if (msg.arg2 == 1) {
                    String obj = msg.obj.toString();
                    if (!TextUtils.isEmpty(obj)) {
                        obj = obj.trim();
                    }
                    L.i("rest--" + obj);
                    if (listener != null) listener.onfinish(obj);
                }
                // Every handled case ends in a reset, which is what re-enables touches after a
                // release.
                updateBtnTextByStatus();
                break;
            case 7:
                updateBtnTextByStatus();
                break;
            case 8:
                ToastUtils.shortShowToast("请检查麦克风或者录音权限是否开启");
                updateBtnTextByStatus();
                break;
            default:
                break;
        }
    }

    /**
     * Resets the text, the wave and the line but not the speak-area background; the touch paths
     * that call this clear the background themselves.
     */
    private void updateBtnTextByStatus() {
        isRecoging = false;
        waveLineView.stopAnim();
        line.setVisibility(VISIBLE);
        waveLineView.setVisibility(GONE);
        speechTxt.setText("按住开始");
    }

    private void showPopWindow(View speechPid) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pid_poplayout, null, false);
        // A focusable popup with a background and outside touch enabled, so a tap outside
        // dismisses it. Each item below stores its pid, writes the matching label into speechPid
        // and dismisses.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_white)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(speechPid, 0, 0);
        TextView normal = (TextView) contentView.findViewById(R.id.sp_normal);
        TextView yue = (TextView) contentView.findViewById(R.id.sp_yue);
        TextView si = (TextView) contentView.findViewById(R.id.sp_si);
        normal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pid = 1536;
                SpeechSearchView.this.speechPid.setText("普通话");
                popupWindow.dismiss();
            }
        });
        yue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pid = 1637;
                SpeechSearchView.this.speechPid.setText("粤    语");
                popupWindow.dismiss();
            }
        });
        si.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pid = 1837;
                SpeechSearchView.this.speechPid.setText("四川话");
                popupWindow.dismiss();
            }
        });
    }

    public void setSpeechListener(SpeechListener listener) {
        this.listener = listener;
    }

    public interface SpeechListener {
        void onfinish(String result);
    }

    /**
     * Resets state first, so closing during recognition also clears isRecoging. The view is hidden
     * right after the exit animation starts.
     */
    private void closeView() {
        updateBtnTextByStatus();
        this.startAnimation(AnimationUtils.loadAnimation(context, R.anim.window_out));
        waveLineView.stopAnim();
        waveLineView.setVisibility(GONE);
        line.setVisibility(VISIBLE);
        this.setVisibility(GONE);
    }

    public void resume() {
        waveLineView.onResume();
    }

    public void pause() {
        waveLineView.onPause();
    }

    /**
     * Restores the idle look only when the wave is running; it neither stops the animation nor
     * touches the recognizer.
     */
    public void stop() {
        if (waveLineView.isRunning()) {
            waveLineView.setVisibility(GONE);
            line.setVisibility(VISIBLE);
        }
    }

    /**
     * Each release is null-guarded, so this also runs when recognizer construction failed in
     * speechInit.
     */
    public void destroyRec() {
        if (null != myRecognizer) myRecognizer.release();
        if (null != handler) handler.removeCallbacksAndMessages(null);
        if (null != waveLineView) waveLineView.release();
    }
}
