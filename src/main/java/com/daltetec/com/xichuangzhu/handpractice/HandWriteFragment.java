/*
 * Single-character copying: a horizontal list of characters from CharacterPresenter and a square
 * frame holding a model character and a NewDrawPenView canvas of the same size. Selecting a
 * character swaps the model and wipes the canvas. The undo, trash, switch and close buttons act on
 * the canvas or on the hosting TabletWriteActivity. words and tagWords are the same list objects
 * the presenter and the adapter hold, so loadMore only has to tell the adapter to refresh.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.HandWritingAdapter;
import com.daltetec.com.xichuangzhu.brush.brushutil.NewDrawPenView;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 平板单字临写：上方选字，下方在字格里照着写
 */
public class HandWriteFragment extends Fragment implements View.OnClickListener, HandWritingAdapter.HandSelectListener, CharacterListener {

    private List<String> words = new ArrayList<>();
    private List<String> tagWords = new ArrayList<>();
    private HandWritingAdapter adapter;
    private CharacterPresenter characterPresenter;
    private FontTextView wordView;
    private NewDrawPenView drawPenView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hand_write, container, false);
        // The arguments must carry isPoetry and text. Without arguments, getArguments returns null
        // and this throws.
        boolean isPoetry = getArguments().getBoolean("isPoetry");
        characterPresenter = new CharacterPresenter(this, getArguments().getString("text"));
        characterPresenter.loadWord(words, tagWords);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.hand_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        adapter = new HandWritingAdapter(getActivity(), words, tagWords, isPoetry);
        adapter.seHandListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // canScrollHorizontally(1) is false once the list cannot scroll further right, so
                // more characters are requested at the end. This runs on every scroll-state change
                // there, so the same request can be made more than once.
                if (!recyclerView.canScrollHorizontally(1)) {
                    characterPresenter.loadMore(words, tagWords);
                }
            }
        });
        // 方形字格，字帖字和画布同大
        int side = ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dip2px(getActivity(), 40);
        View frame = view.findViewById(R.id.hand_frame);
        frame.getLayoutParams().width = side;
        frame.getLayoutParams().height = side;
        wordView = (FontTextView) view.findViewById(R.id.hand_word);
        // The model character's text size is 70% of the side; a side of 1000 px gives 700 px text.
        wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, side * 0.7f);
        if (isPoetry) {
            wordView.setPoetryTypeface();
        } else {
            wordView.setTypeface();
        }
        drawPenView = (NewDrawPenView) view.findViewById(R.id.hand_draw_view);
        // Pen 2 is the speed-sensitive brush. It is 60 px wide and thins by 1% of that width per
        // pixel moved between points. The canvas matches the frame, so strokes line up with the
        // model.
        drawPenView.setPenconfig(2);
        drawPenView.initParams(Color.BLACK, 60, 0.01f);
        drawPenView.initCanvas(side, side);
        // This runs after the canvas and word view exist, since it sets the text and clears the
        // canvas. With no words loaded it does nothing.
        onSelect(0);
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
                ((TabletWriteActivity) getActivity()).changeFragment(0);
                break;
            case R.id.hand_undo:
                drawPenView.backStep();
                break;
            case R.id.hand_trash:
                clearCanvas();
                break;
        }
    }

    private void clearCanvas() {
        // Erasing alone would keep the strokes for a later undo, so the lists are cleared too,
        // which also leaves nothing to redo.
        drawPenView.setCanvasCode(0);
        drawPenView.clearDrawList();
    }

    @Override
    public void onSelect(int position) {
        if (position >= words.size()) return;
        wordView.setText(words.get(position));
        clearCanvas();
    }

    @Override
    public void loadMore() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectPenColor(ColorModel penColor) {
    }

    @Override
    public void onSelectCanvasColor(ColorModel canvasColor) {
    }
}
