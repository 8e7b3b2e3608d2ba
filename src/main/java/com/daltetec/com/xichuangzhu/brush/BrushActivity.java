/*
 * A drawing screen that hosts a NewDrawPenView and saves what is drawn as a PNG. The user changes
 * pen colour through a colour dialog and width and the "factor" value through two seek bars. Pen
 * settings are read from SharedParametersService in onCreate, pushed into the view in initView,
 * changed by the listeners and written back in onStop. One Handler message (what = 0) hides the
 * seek-bar panel 1.5 s after the last interaction, and every interaction removes and reposts it.
 * Saving draws the view into a bitmap on the UI thread, writes the file in an AsyncTask and
 * returns its path as the activity result.
 */
package com.daltetec.com.xichuangzhu.brush;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.brush.brushutil.NewDrawPenView;
import com.daltetec.com.xichuangzhu.brush.colorutil.ColorPickerDialog;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.UploadingDialog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BrushActivity extends XCZBaseFragmentActivity implements View.OnClickListener, ColorPickerDialog.OnColorPickedListener {
    private NewDrawPenView drawPenView;
    private ImageView color, pen, clear, size, factor, save;
    private int PEN_CORLOUR = Color.BLACK;
    private int PEN_WIDTH = 40;
    /**
     * Set from strokeBar progress divided by 100, so the bar reaches 0.00 to 0.05; the default
     * 0.02 matches progress 2.
     */
    private float DIS_VEL_CAL_FACTOR = 0.02f;
    private TextView txt;
    private SeekBar sizeBar, strokeBar;
    /**
     * Delay before the seek-bar panel hides itself.
     */
    private long delayMills = 1500;
    /**
     * Hides the label and both bars for any message. Returning false lets Handler's own
     * handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (txt != null) txt.setVisibility(View.GONE);
            if (sizeBar != null) sizeBar.setVisibility(View.GONE);
            if (strokeBar != null) strokeBar.setVisibility(View.GONE);
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brush);
        //获取缓存数据
        int col = SharedParametersService.getIntValue(this, "PEN_CORLOUR");
        if (col != 0) PEN_CORLOUR = col;
        int width = SharedParametersService.getIntValue(this, "PEN_WIDTH");
        if (width != 0) PEN_WIDTH = width;
        float factor = SharedParametersService.getFloatValue(this, "DIS_VEL_CAL_FACTOR");
        if (factor != 0) DIS_VEL_CAL_FACTOR = factor;
        initView();
    }

    private void initView() {
        drawPenView = (NewDrawPenView) findViewById(R.id.draw_pen_view);
        // Starts with pen config 2; the pen button in onClick switches between configs 1 and 2.
        drawPenView.setPenconfig(2);
        // The canvas is sized to the whole screen, not to the view's laid-out size.
        drawPenView.initCanvas(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
        drawPenView.initParams(PEN_CORLOUR, PEN_WIDTH, DIS_VEL_CAL_FACTOR);
        txt = (TextView) findViewById(R.id.brush_txt);
        color = (ImageView) findViewById(R.id.stroke_color);
        pen = (ImageView) findViewById(R.id.stroke_pen);
        clear = (ImageView) findViewById(R.id.stroke_clear);
        size = (ImageView) findViewById(R.id.stroke_size);
        factor = (ImageView) findViewById(R.id.stroke_factor);
        save = (ImageView) findViewById(R.id.stroke_save);
        sizeBar = (SeekBar) findViewById(R.id.size_seekBar);
        // Width bar range 0 to 80, in the same units passed to setStrokeWidth.
        sizeBar.setMax(80);
        sizeBar.setProgress(drawPenView.getStrokeWidth());
        strokeBar = (SeekBar) findViewById(R.id.stroke_seekBar);
        strokeBar.setMax(5);
        // Both bars are set before their listeners are attached, so these setProgress calls post
        // no hide message and don't overwrite the fields.
        strokeBar.setProgress(drawPenView.getFactor());
        color.setOnClickListener(this);
        pen.setOnClickListener(this);
        clear.setOnClickListener(this);
        size.setOnClickListener(this);
        factor.setOnClickListener(this);
        save.setOnClickListener(this);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Remove-then-repost: the panel hides 1500 ms after the last change, so a
                // continuous drag keeps it open.
                handler.removeMessages(0);
                PEN_WIDTH = progress;
                drawPenView.setStrokeWidth(PEN_WIDTH);
                handler.sendEmptyMessageDelayed(0, delayMills);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        strokeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                handler.removeMessages(0);
                // For example, progress 3 gives 0.03f.
                DIS_VEL_CAL_FACTOR = (float) progress / 100;
                drawPenView.setFactor(DIS_VEL_CAL_FACTOR);
                handler.sendEmptyMessageDelayed(0, delayMills);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stroke_color:
                new ColorPickerDialog.Builder(this, PEN_CORLOUR)
                        .setHexValueEnabled(false)
                        .setOnColorPickedListener(this)
                        .build()
                        .show();
                break;
            case R.id.stroke_pen:
                // Code 2 switches to 1 with the brush_brush icon. Any other code, including the 0
                // set by the clear button, switches to 2 with the brush_pen icon.
                if (drawPenView.getCanvasCode() == 2) {
                    pen.setImageResource(R.drawable.brush_brush);
                    drawPenView.setCanvasCode(1);
                    drawPenView.setPenconfig(1);
                } else {
                    pen.setImageResource(R.drawable.brush_pen);
                    drawPenView.setCanvasCode(2);
                    drawPenView.setPenconfig(2);
                }
                break;
            case R.id.stroke_clear:
                // Sets canvas code 0; the next pen press then takes the else branch and moves to
                // code 2.
                drawPenView.setCanvasCode(0);
                break;
            case R.id.stroke_size:
                // Cancels any pending hide first. Showing one bar hides the other and schedules
                // the auto-hide; hiding it by hand schedules nothing.
                handler.removeMessages(0);
                if (sizeBar.getVisibility() == View.VISIBLE) {
                    sizeBar.setVisibility(View.GONE);
                    txt.setVisibility(View.GONE);
                } else {
                    txt.setText("笔画宽度");
                    txt.setVisibility(View.VISIBLE);
                    sizeBar.setVisibility(View.VISIBLE);
                    strokeBar.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(0, delayMills);
                }
                break;
            case R.id.stroke_factor:
                handler.removeMessages(0);
                if (strokeBar.getVisibility() == View.VISIBLE) {
                    strokeBar.setVisibility(View.GONE);
                    txt.setVisibility(View.GONE);
                } else {
                    txt.setText("笔锋");
                    txt.setVisibility(View.VISIBLE);
                    strokeBar.setVisibility(View.VISIBLE);
                    sizeBar.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(0, delayMills);
                }
                break;
            case R.id.stroke_save:
                saveBitmapView(drawPenView);
                break;
        }
    }

    @Override
    public void onColorPicked(int pickedColor) {
        L.i("color--" + pickedColor);
        PEN_CORLOUR = pickedColor;
        drawPenView.setPaintColor(PEN_CORLOUR);
    }

    public void saveBitmapView(final View v) {
        // The bitmap matches the view's current size and is drawn here on the UI thread; only the
        // file write runs in the background. A view with zero width or height makes createBitmap
        // throw.
        int h = v.getHeight();
        final Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), h, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(bitmap);
        v.draw(c);
        final UploadingDialog uploadingDialog = new UploadingDialog(BrushActivity.this, "正在保存...");
        new AsyncTask<String, Integer, String>() {

            @Override
            protected void onPreExecute() {
                uploadingDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                // The current millis in the name gives each save its own file. The directory path
                // is joined as is, so getXczDbPath must end with a separator.
                String fileName = "xcz_" + System.currentTimeMillis() + ".png";
                String filePath = FileUtils.getXczDbPath() + fileName;
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(filePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // An empty string is the failure signal that onPostExecute tests.
                    return "";
                }
                try {
                    // PNG is lossless, so the quality argument 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    return "";
                }
                // The media-scanner broadcast adds the new file to the device's media store.
                BrushActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
                return filePath;
            }

            @Override
            protected void onPostExecute(String filePath) {
                uploadingDialog.dismiss();
                // On success, returns the path under "brushUrl" with RESULT_OK and finishes. On
                // failure the screen stays open, so the user can try again.
                if (!TextUtils.isEmpty(filePath)) {
                    BrushActivity.this.showToastInfo("保存成功");
                    Intent intent = new Intent();
                    intent.putExtra("brushUrl", filePath);
                    BrushActivity.this.setResult(RESULT_OK, intent);
                    BrushActivity.this.finish();
                } else {
                    BrushActivity.this.showToastInfo("保存失败");
                }
            }
        }.execute();
    }

    @Override
    protected void onStop() {
        // Settings are saved on every stop; values of 0 are ignored on the next load, as described
        // in onCreate.
        super.onStop();
        SharedParametersService.saveIntValue(this, "PEN_CORLOUR", PEN_CORLOUR);
        SharedParametersService.saveIntValue(this, "PEN_WIDTH", PEN_WIDTH);
        SharedParametersService.saveFloatValue(this, "DIS_VEL_CAL_FACTOR", DIS_VEL_CAL_FACTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending hide message so its callback doesn't run against views after destroy.
        handler.removeMessages(0);
    }
}
