/*
 * Runs a handwriting practice screen where the user writes over a passage of text. A
 * TabletFieldView draws the text and a NewDrawPenView overlay holds the strokes. Both views are
 * always scrolled and translated by the same amounts so the strokes stay lined up with the
 * characters. The layout direction (0 or 1) is kept in SharedParametersService and sets the
 * visible area size in meauWH, which must run before initView because the scrolling code reads
 * parentWidth and parentHeight. CharacterPresenter fills the word lists and the color menus, and
 * it calls back into onSelectPenColor, onSelectCanvasColor and loadMore.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.HandWritingAdapter;
import com.daltetec.com.xichuangzhu.brush.brushutil.NewDrawPenView;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenshotUtil;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.TouchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides handling clicks, it receives row selections from the horizontal word list and color and
 * load-more callbacks from CharacterPresenter.
 */
public class HandTabletActivity extends XCZBaseFragmentActivity implements View.OnClickListener, HandWritingAdapter.HandSelectListener, CharacterListener {

    private RecyclerView recyclerView;
    private HandWritingAdapter adapter;
    /**
     * 0 shows the text in horizontal rows ("横排") and scrolls vertically with touchBar; 1 shows
     * "竖排" and scrolls horizontally with touchBarHor.
     */
    private int direction = 0;
    /**
     * Static, so they hold the visible writing area size for the most recently computed direction
     * across instances.
     */
    public static int parentWidth, parentHeight;

    private LinearLayout fontLine,gridLine,shareLine;

    private ToggleButton handToggle, fontToggle, pinyinToggle;
    private TouchBar touchBar, touchBarHor;
    private TabletFieldView tabletFieldView;
    private RelativeLayout shareFrame,dftFrame;
    private RelativeLayout controlLine;
    private FlowLayout penFlowLayout, canvaFlowLayout;
    private View canvasColor;
    private TextView penSize, fpenSize, penSizeT, fpenSizeT, penSure, fpenSure, gridName,tobeVip;
    private SeekBar seekBar, fseeekBar;
    /**
     * Filled by CharacterPresenter in onCreate and loadMore, and shown by the HandWritingAdapter
     * built from these same list references.
     */
    private List<String> words = new ArrayList<>();
    private List<String> tagWords = new ArrayList<>();
    private LinearLayout pinyinLine, penLine, fpenLine, seekLine, fseekLine,fontTogLine;
    private ImageView reDo, unDo, trash, close;
    private boolean isPoetry = false;
    private NewDrawPenView drawPenView;
    private TextView penColor;
    private String orinContent;
    private int currentPosition;
    /**
     * Text size for the field view; the font seek bar maps progress p to p + 40.
     */
    private int tabletSize = TabletFieldView.defaultSize;
    private int PEN_CORLOUR = Color.BLACK;
    /**
     * Stroke width handed to the pen view; the pen seek bar maps progress p to p * 6.
     */
    private int PEN_WIDTH = 60;
    private float DIS_VEL_CAL_FACTOR = 0.01f;
    /**
     * Used as the swatch and field background and as the fill under the strokes in the shared
     * image.
     */
    private int CANVAS_COLOR = Color.WHITE;
    private CharacterPresenter characterPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_tablet);
        // Both extras must be read before the presenter and field view are built, since both
        // receive orinContent and isPoetry.
        isPoetry = getIntent().getBooleanExtra("isPoetry", false);
        orinContent = getIntent().getStringExtra("text");
        characterPresenter = new CharacterPresenter(this, orinContent);
        // Words are loaded into the lists before initView creates the adapter over them.
        characterPresenter.loadWord(words, tagWords);
        // A stored value of 0 or a missing key both lead to the horizontal-row layout, since only
        // 0 selects that branch in meauWH.
        direction = SharedParametersService.getIntValue(this, "TABLET_DIRECTION");
        meauWH();
        initView();
        characterPresenter.initColorMenu(this,penFlowLayout, canvaFlowLayout);
    }

    /**
     * Subtracts fixed dp margins for the surrounding controls from the screen size; for example,
     * if dip2px(82) returns 246 on a 1080 px wide screen, parentWidth becomes 834.
     */
    private void meauWH() {
        if (direction == 0) {
            parentWidth = ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 82);
            parentHeight = ScreenUtils.getScreenHeight(this) - ScreenUtils.dip2px(this, 239);
        } else {
            parentWidth = ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 40);
            parentHeight = ScreenUtils.getScreenHeight(this) - ScreenUtils.dip2px(this,281);
        }
        L.i("max-----" + parentWidth + "--" + parentHeight);
        // the field view lays its text out in the size that TabletWriteActivity holds
        TabletWriteActivity.parentWidth = parentWidth;
        TabletWriteActivity.parentHeight = parentHeight;
    }

    /**
     * Re-checks VIP status on every resume, so returning from VipIntroduceActivity after upgrading
     * unlocks the writing controls without recreating the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Utils.isVip(AVUser.getCurrentUser())){
            handToggle.setEnabled(true);
            tobeVip.setVisibility(View.GONE);
            drawPenView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            controlLine.setVisibility(View.VISIBLE);
            fontTogLine.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams frameParam = (RelativeLayout.LayoutParams) dftFrame.getLayoutParams();
            frameParam.bottomMargin = ScreenUtils.dip2px(this,0);
        }else{
            // Non-members also have the hand toggle unchecked, so a previous checked state does
            // not survive the lock.
            handToggle.setEnabled(false);
            handToggle.setChecked(false);
            tobeVip.setVisibility(View.VISIBLE);
            drawPenView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            controlLine.setVisibility(View.GONE);
            fontTogLine.setVisibility(View.GONE);
            RelativeLayout.LayoutParams frameParam = (RelativeLayout.LayoutParams) dftFrame.getLayoutParams();
            // The frame gets a 90 dp bottom margin here and 0 dp for members.
            frameParam.bottomMargin = ScreenUtils.dip2px(this,90);
        }
    }

    private void initView() {
        close = findViewById(R.id.hand_close);
        close.setOnClickListener(this);
        tobeVip = findViewById(R.id.hand_vip);
        tobeVip.setOnClickListener(this);
        handToggle = findViewById(R.id.hand_togg);
        fontToggle = findViewById(R.id.font_togg);
        fontTogLine = findViewById(R.id.font_toggLine);
        pinyinToggle = findViewById(R.id.pinyin_togg);
        pinyinLine = findViewById(R.id.pinyin_toggLine);
        shareFrame = findViewById(R.id.share_frame);
        dftFrame = findViewById(R.id.dft_frame);
        tabletFieldView = findViewById(R.id.fieldView);
        controlLine = findViewById(R.id.control_line);
        drawPenView = findViewById(R.id.hand_draw_view);
        penFlowLayout = findViewById(R.id.pen_flow_layout);
        canvaFlowLayout = findViewById(R.id.canvas_flow_layout);
        penColor = findViewById(R.id.pen_color);
        penColor.setOnClickListener(this);
        canvasColor = findViewById(R.id.canvas_color);
        canvasColor.setOnClickListener(this);
        penSize = findViewById(R.id.pen_size);
        penSizeT = findViewById(R.id.pen_sizet);
        penSure = findViewById(R.id.pen_sure);
        fpenSize = findViewById(R.id.f_size);
        fpenSizeT = findViewById(R.id.f_sizet);
        fpenSure = findViewById(R.id.f_sure);
        penSure.setOnClickListener(this);
        fpenSure.setOnClickListener(this);
        touchBar = findViewById(R.id.touch_bar);
        touchBar.setOnDragListener(new TouchBar.OnDragListener() {
            @Override
            public void onDrag(float per) {
                // Ignored unless rows are horizontal, since this bar only scrolls vertically.
                if (direction == 0){
                    L.i("per---"+per+"=="+tabletFieldView.getMaxHeight());
                    int ch = tabletFieldView.getMaxHeight() - parentHeight;
                    // Content that fits the area (ch <= 0) is not scrolled; scrollFieldView
                    // centers it instead.
                    if(ch > 0){
                        tabletFieldView.scrollTo(0,(int) (ch*per));
                        drawPenView.scrollTo(0,(int) (ch*per));
                    }
                }
            }
        });
        touchBarHor = findViewById(R.id.touch_bar_hor);
        touchBarHor.setOnDragListener(new TouchBar.OnDragListener() {
            @Override
            public void onDrag(float per) {
                // This bar only acts in direction 1, scrolling horizontally by the fraction of the
                // overflow width.
                if (direction == 1){
                    int ch = tabletFieldView.getMaxWidth()- parentWidth;
                    if(ch > 0){
                        tabletFieldView.scrollTo((int) (ch*per),0);
                        drawPenView.scrollTo((int) (ch*per),0);
                    }
                }
            }
        });
        seekLine = findViewById(R.id.seekLine);
        fseekLine = findViewById(R.id.fseekLine);
        penLine = findViewById(R.id.pen_line);
        fpenLine = findViewById(R.id.fpen_line);
        penLine.setOnClickListener(this);
        fpenLine.setOnClickListener(this);
        seekBar = findViewById(R.id.pen_seek);
        fseeekBar = findViewById(R.id.f_seek);
        trash = findViewById(R.id.hand_trash);
        unDo = findViewById(R.id.hand_undo);
        reDo = findViewById(R.id.hand_redo);
        trash.setOnClickListener(this);
        unDo.setOnClickListener(this);
        reDo.setOnClickListener(this);
        fontLine = findViewById(R.id.hand_font);
        gridLine = findViewById(R.id.hand_grid);
        shareLine = findViewById(R.id.hand_share);
        gridName = findViewById(R.id.grid_name);
        fontLine.setOnClickListener(this);
        gridLine.setOnClickListener(this);
        shareLine.setOnClickListener(this);
        recyclerView = findViewById(R.id.hand_recycle);
        adapter = new HandWritingAdapter(this, words, tagWords, false, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        adapter.seHandListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On every scroll state change after the list reaches its right end, the presenter
                // is asked for more words; it reports back through loadMore.
                if (!recyclerView.canScrollHorizontally(1)) {
                    characterPresenter.loadMore(words,tagWords);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
        fontToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showBgFont(isChecked);
            }
        });
        pinyinToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Pinyin display is handled entirely by the adapter.
                adapter.showPnyin(isChecked);
            }
        });
        doViewCheck();
        initDrawView();
        // Text and direction are applied first so getMaxWidth and getMaxHeight reflect the final
        // layout before the stroke canvas is sized from them.
        tabletFieldView.setText(orinContent, isPoetry);
        tabletFieldView.changeDirection(direction);
        drawPenView.initCanvas(tabletFieldView.getMaxWidth(), tabletFieldView.getMaxHeight());
        scrollFieldView();
    }

    /**
     * Only the touch bar that matches the current direction is shown, and the grid label names
     * that direction.
     */
    private void doViewCheck() {
        trash.setVisibility(View.VISIBLE);
        unDo.setVisibility(View.VISIBLE);
        reDo.setVisibility(View.VISIBLE);
        penLine.setVisibility(View.VISIBLE);
        fontTogLine.setVisibility(View.VISIBLE);
        drawPenView.setVisibility(View.VISIBLE);
        if (direction == 0) {
            touchBarHor.setVisibility(View.GONE);
            touchBar.setVisibility(View.VISIBLE);
            gridName.setText("横排");
        } else {
            touchBar.setVisibility(View.GONE);
            touchBarHor.setVisibility(View.VISIBLE);
            gridName.setText("竖排");
        }
    }

    /**
     * Stored sizes of zero or below keep the defaults (TabletFieldView.defaultSize and 60).
     */
    private void initDrawView() {
        int wordSize = SharedParametersService.getIntValue(this, "TABLET_FONT_SIZE");
        if (wordSize > 0) {
            tabletSize = wordSize;
        }
        int savedPenSize = SharedParametersService.getIntValue(this, "HAND_PEN_SIZE");
        if (savedPenSize > 0) {
            PEN_WIDTH = savedPenSize;
        }
        // The pen view gets its configuration before initParams sets color, width and the factor.
        drawPenView.setPenconfig(2);
        drawPenView.initParams(PEN_CORLOUR, PEN_WIDTH, DIS_VEL_CAL_FACTOR);
        ((GradientDrawable) penColor.getBackground()).setColor(PEN_CORLOUR);
        // the pen seek bar shows the stroke width divided by 6
        penSize.setText("" + PEN_WIDTH / 6);
        penSizeT.setText("" + PEN_WIDTH / 6);
        seekBar.setProgress(PEN_WIDTH / 6);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 7 gives a stroke width of 42; the width is only saved when
                // pen_sure is tapped.
                PEN_WIDTH = progress * 6;
                penSize.setText("" + progress);
                penSizeT.setText("" + progress);
                drawPenView.setStrokeWidth(PEN_WIDTH);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // the font seek bar shows the text size minus 40
        fpenSize.setText("" + (tabletSize - 40));
        fpenSizeT.setText("" + (tabletSize - 40));
        fseeekBar.setProgress(tabletSize - 40);
        fseeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is raised to 1, so the smallest size reachable through the bar is 41.
                if(progress == 0)progress = 1;
                tabletSize = progress + 40;
                fpenSize.setText("" + progress);
                fpenSizeT.setText("" + progress);
                // A new text size changes the field's max dimensions. Existing strokes would no
                // longer match the text, so they are cleared, the canvas is resized and the views
                // are repositioned.
                tabletFieldView.changeSize(tabletSize);
                clearCanvas();
                drawPenView.initCanvas(tabletFieldView.getMaxWidth(), tabletFieldView.getMaxHeight());
                scrollFieldView();
                // The visible bar is reset so its range matches the new overflow.
                if (direction == 0) {
                    touchBar.reset(parentHeight, tabletFieldView.getMaxHeight());
                } else {
                    touchBarHor.reset(parentWidth, tabletFieldView.getMaxWidth());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Puts both views at their starting position for the current direction. Content larger than
     * the area is scrolled, and smaller content is centered with a translation.
     */
    private void scrollFieldView() {
        if (direction == 1) {
            if(tabletFieldView.getMaxWidth() > parentWidth){
                // In direction 1, wide content starts scrolled fully to its right end; with
                // maxWidth 1500 and parentWidth 900 both views scroll to x = 600.
                tabletFieldView.scrollTo(tabletFieldView.getMaxWidth()-parentWidth,0);
                drawPenView.scrollTo(tabletFieldView.getMaxWidth()-parentWidth,0);
                tabletFieldView.setTranslationX(0);
                drawPenView.setTranslationX(0);
            }else{
                tabletFieldView.scrollTo(0, 0);
                drawPenView.scrollTo(0, 0);
                // With parentWidth 900 and maxWidth 600 both views are shifted by 150 px to center
                // them.
                tabletFieldView.setTranslationX((parentWidth-tabletFieldView.getMaxWidth())/2);
                drawPenView.setTranslationX((parentWidth-tabletFieldView.getMaxWidth())/2);
            }
            // The other axis is reset to zero translation, which clears any centering left over
            // from the previous direction.
            tabletFieldView.setTranslationY(0);
            drawPenView.setTranslationY(0);
        } else {
            if(tabletFieldView.getMaxHeight() > parentHeight){
                // Tall horizontal-row content always starts at the top.
                tabletFieldView.scrollTo(0, 0);
                drawPenView.scrollTo(0, 0);
                tabletFieldView.setTranslationY(0);
                drawPenView.setTranslationY(0);
            }else{
                tabletFieldView.scrollTo(0, 0);
                drawPenView.scrollTo(0, 0);
                // Short content is centered vertically by half the spare height.
                tabletFieldView.setTranslationY((parentHeight-tabletFieldView.getMaxHeight())/2);
                drawPenView.setTranslationY((parentHeight-tabletFieldView.getMaxHeight())/2);
            }
            tabletFieldView.setTranslationX(0);
            drawPenView.setTranslationX(0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hand_close:
                finish();
                break;
            case R.id.hand_grid:
                showGrid();
                break;
            case R.id.hand_font:
                changeFont();
                break;
            case R.id.hand_trash:
                clearCanvas();
                break;
            case R.id.hand_undo:
                drawPenView.backStep();
                break;
            case R.id.pen_line:
                // Toggles the visibility of the seek panels and color menus through the
                // presenter's alpha animations.
                characterPresenter.showAlphaAnimation(seekLine);
                break;
            case R.id.fpen_line:
                characterPresenter.showAlphaAnimation(fseekLine);
                break;
            case R.id.hand_redo:
                drawPenView.reStep();
                break;
            case R.id.pen_color:
                characterPresenter.showAlphaAnimation(penFlowLayout);
                break;
            case R.id.canvas_color:
                characterPresenter.showAlphaAnimation(canvaFlowLayout);
                break;
            case R.id.pen_sure:
                // Values are persisted only on these confirm taps; moving a seek bar alone does
                // not save it.
                SharedParametersService.saveIntValue(HandTabletActivity.this, "HAND_PEN_SIZE", PEN_WIDTH);
                characterPresenter.hideAlphaAnimation(seekLine);
                break;
            case R.id.f_sure:
                SharedParametersService.saveIntValue(HandTabletActivity.this, "TABLET_FONT_SIZE", tabletSize);
                characterPresenter.hideAlphaAnimation(fseekLine);
                break;
            case R.id.hand_share:
                // Returns before any bitmap is created if either view has not been laid out yet.
                if(tabletFieldView.getWidth()<=0 || drawPenView.getWidth()<=0)return;
                tabletFieldView.setDrawingCacheEnabled(true);
                tabletFieldView.setDrawingCacheQuality(1024*1024);
                tabletFieldView.setDrawingCacheBackgroundColor(Color.WHITE);
                // The text is captured at its on-screen size without alpha.
                Bitmap fieldBitmap = Bitmap.createBitmap(tabletFieldView.getWidth(),tabletFieldView.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(fieldBitmap);
                tabletFieldView.draw(canvas);
                drawPenView.setDrawingCacheEnabled(true);
                drawPenView.setDrawingCacheQuality(1024*1024);
                drawPenView.setDrawingCacheBackgroundColor(Color.WHITE);
                Bitmap penBitmap = Bitmap.createBitmap(drawPenView.getWidth(),drawPenView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas1 = new Canvas(penBitmap);
                // The stroke layer is filled with the canvas color before the strokes are drawn,
                // so the merged image shows the chosen background under the ink.
                canvas1.drawColor(CANVAS_COLOR);
                drawPenView.draw(canvas1);
                // The merged image goes to the bitmap field, and shType 2 is set before the share
                // popup opens.
                bitmap = ScreenshotUtil.mergeBitmap(fieldBitmap,penBitmap);
                L.i("su--"+bitmap);
                shType = 2;
                showSharePopupWindow();
                break;
            case R.id.hand_vip:
                startActivity(new Intent(this, VipIntroduceActivity.class));
                break;
        }
    }

    /**
     * The listener is registered before changeFont starts, so completion is always reported. The
     * typeface is reloaded for poetry or plain text, and only the plain-text path notifies about
     * the typeface change.
     */
    private void changeFont() {
        TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
            @Override
            public void checkComplete() {
                if (isPoetry) {
                    XichuangzhuApplication.getInstance().initTextPoetryType();
                } else {
                    XichuangzhuApplication.getInstance().initTextType();
                    XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                }
                // Both the list and the field are redrawn in the new font; changeTxt also clears
                // strokes, because text positions may move.
                adapter.notifyDataSetChanged();
                changeTxt();
            }

            @Override
            public void loadComplete() {
                if (isPoetry) {
                    XichuangzhuApplication.getInstance().initTextPoetryType();
                } else {
                    XichuangzhuApplication.getInstance().initTextType();
                    XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                }
                adapter.notifyDataSetChanged();
                changeTxt();
            }
        });
        TextFontDownloader.getInstance().changeFont(this, isPoetry);
    }

    private void showGrid() {
        List<String> menus = new ArrayList<>();
        menus.add("横排");
        menus.add("竖排");
        MenuDialog.Builder builder = new MenuDialog.Builder(this);
        // Menu positions 0 and 1 are used directly as direction values and saved under
        // TABLET_DIRECTION.
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the current direction only closes the dialog and keeps the strokes.
                if (position == direction) {
                    builder.dismiss();
                    return;
                }
                direction = position;
                SharedParametersService.saveIntValue(HandTabletActivity.this, "TABLET_DIRECTION", position);
                // Recomputes the area size first, since the reset calls and scrollFieldView below
                // read parentWidth and parentHeight.
                meauWH();
                tabletFieldView.changeDirection(position);
                if (position == 0) {
                    gridName.setText("横排");
                    touchBar.setVisibility(View.VISIBLE);
                    touchBarHor.setVisibility(View.GONE);
                    // The bar is reset with the area and max size for the new direction.
                    touchBar.reset(parentHeight, tabletFieldView.getMaxHeight());
                } else {
                    gridName.setText("竖排");
                    touchBar.setVisibility(View.GONE);
                    touchBarHor.setVisibility(View.VISIBLE);
                    touchBarHor.reset(parentWidth, tabletFieldView.getMaxWidth());
                }
                // Order matters here. The area size and the field were updated above for the new
                // direction. The strokes are cleared and the canvas is resized to the new
                // max size before the views are scrolled and positioned.
                builder.dismiss();
                clearCanvas();
                drawPenView.initCanvas(tabletFieldView.getMaxWidth(), tabletFieldView.getMaxHeight());
                scrollFieldView();
            }
        });
    }

    /**
     * Drops all strokes and sets the canvas code to 0. It is used whenever the text layout
     * changes.
     */
    private void clearCanvas() {
        drawPenView.setCanvasCode(0);
        drawPenView.clearDrawList();
    }

    /**
     * Forces the font toggle on, so the reloaded text is visible; the toggle listener then calls
     * showBgFont(true) if the state changes.
     */
    private void changeTxt() {
        clearCanvas();
        fontToggle.setChecked(true);
        tabletFieldView.setText(orinContent, isPoetry);
        tabletFieldView.requestLayout();
        tabletFieldView.invalidate();
    }

    @Override
    public void onSelect(int position) {

    }

    /**
     * The field view takes the opposite flag, so a checked toggle shows the text.
     */
    private void showBgFont(boolean visible) {
        tabletFieldView.hideTxt(!visible);
    }

    /**
     * Every selection closes the menu. A locked color opens the VIP page and keeps the current
     * pen.
     */
    @Override
    public void onSelectPenColor(ColorModel color) {
        characterPresenter.hideAlphaAnimation(penFlowLayout);
        if (color.isLock()) {
            startActivity(new Intent(this, VipIntroduceActivity.class));
        } else {
            PEN_CORLOUR = color.getColor();
            ((GradientDrawable) penColor.getBackground()).setColor(PEN_CORLOUR);
            // Color, width and factor are reapplied together, so the current width is kept.
            drawPenView.initParams(PEN_CORLOUR, PEN_WIDTH, DIS_VEL_CAL_FACTOR);
        }
    }

    @Override
    public void onSelectCanvasColor(ColorModel color) {
        characterPresenter.hideAlphaAnimation(canvaFlowLayout);
        if (color.isLock()) {
            startActivity(new Intent(this, VipIntroduceActivity.class));
        } else {
            CANVAS_COLOR = color.getColor();
            tabletFieldView.changeBg(CANVAS_COLOR);
            // White uses the canvas_bg drawable for the swatch instead of a flat color fill.
            if(CANVAS_COLOR == Color.WHITE){
                canvasColor.setBackgroundResource(R.drawable.canvas_bg);
            }else{
                canvasColor.setBackgroundColor(CANVAS_COLOR);
            }
        }
    }

    /**
     * Called by the presenter after it has appended to the word lists; it only redraws the list.
     */
    @Override
    public void loadMore() {
        adapter.notifyDataSetChanged();
    }
}
