/*
 * Whole-text copying: TabletFieldView lays out the full text, and a NewDrawPenView canvas is sized
 * to that layout's full width and height. A TouchBar scrolls both views by the same amount, so
 * strokes stay over the characters they trace. The buttons undo, clear, close the activity or ask
 * it to change fragment.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.brush.brushutil.NewDrawPenView;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.TouchBar;

/**
 * 平板整篇临写：整篇字帖（TabletFieldView）上叠一层书写画布
 */
public class TabletWriteFragment extends Fragment implements View.OnClickListener {

    private TabletFieldView fieldView;
    private NewDrawPenView drawPenView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tablet_write, container, false);
        String text = getArguments().getString("text");
        boolean isPoetry = getArguments().getBoolean("isPoetry");
        // TabletFieldView 按这两个值排字
        TabletWriteActivity.parentWidth = ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dip2px(getActivity(), 60);
        TabletWriteActivity.parentHeight = ScreenUtils.getScreenHeight(getActivity()) - ScreenUtils.dip2px(getActivity(), 120);
        fieldView = (TabletFieldView) view.findViewById(R.id.fieldView);
        drawPenView = (NewDrawPenView) view.findViewById(R.id.hand_draw_view);
        // setText runs after both static sizes are set, so the layout reads the current screen's
        // values.
        fieldView.setText(text, isPoetry);
        fieldView.changeDirection(0);
        drawPenView.setPenconfig(2);
        drawPenView.initParams(Color.BLACK, 60, 0.01f);
        // The canvas covers the whole laid-out text, not just the visible part, so writing has
        // room anywhere along the text.
        drawPenView.initCanvas(fieldView.getMaxWidth(), fieldView.getMaxHeight());
        TouchBar touchBar = (TouchBar) view.findViewById(R.id.touch_bar);
        touchBar.reset(TabletWriteActivity.parentHeight, fieldView.getMaxHeight());
        touchBar.setOnDragListener(new TouchBar.OnDragListener() {
            @Override
            public void onDrag(float per) {
                // 字帖和画布一起滚动
                int ch = fieldView.getMaxHeight() - TabletWriteActivity.parentHeight;
                // ch is how far the text overflows the visible height; when it fits (ch ≤ 0),
                // nothing scrolls. A 3000 px layout in 1800 px gives ch = 1200, and per = 0.5
                // scrolls both views to 600. NewDrawPenView adds that scroll to touch positions.
                if (ch > 0) {
                    fieldView.scrollTo(0, (int) (ch * per));
                    drawPenView.scrollTo(0, (int) (ch * per));
                }
            }
        });
        view.findViewById(R.id.hand_close).setOnClickListener(this);
        view.findViewById(R.id.hand_switch).setOnClickListener(this);
        view.findViewById(R.id.hand_undo).setOnClickListener(this);
        view.findViewById(R.id.hand_trash).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hand_close:
                getActivity().finish();
                break;
            case R.id.hand_switch:
                ((TabletWriteActivity) getActivity()).changeFragment(1);
                break;
            case R.id.hand_undo:
                drawPenView.backStep();
                break;
            case R.id.hand_trash:
                // Both steps are needed: erasing keeps the stroke lists, so an undo would restore
                // them, and clearing also empties redo.
                drawPenView.setCanvasCode(0);
                drawPenView.clearDrawList();
                break;
        }
    }
}
