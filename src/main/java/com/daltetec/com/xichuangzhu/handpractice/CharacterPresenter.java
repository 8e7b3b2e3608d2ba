/*
 * Splits a text into single characters and hands them out fifty at a time into two lists owned by
 * the caller. It also builds the color menus and runs their slide and fade animations. loadWord
 * strips whitespace and fills the first page, and loadMore fills each later page and reports
 * through CharacterListener. In both, a character that Utils.isSpecialChar flags is joined onto
 * the previous xText entry instead of getting its own slot. As a result, mText holds only the
 * plain characters. loadMore relies on the page counter and the cleaned content that loadWord
 * leaves behind.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CharacterPresenter {
    private CharacterListener characterListener;
    /**
     * Page count starting at 1. Characters at indices 0 up to perPage*page have been handed out so
     * far.
     */
    private int page=1;
    private int perPage=50;
    private String content;

    public CharacterPresenter(CharacterListener characterListener, String content) {
        this.characterListener = characterListener;
        this.content = content;
    }

    public void loadWord(List<String> mText,List<String> xText){
        if (TextUtils.isEmpty(content)) {
            // An empty or null text falls back to this fixed phrase, so there is always something
            // to show.
            content = "竹雨诗影";
        }
        try {
            // Removes every whitespace character, so a text like "a b" with a line break and " c"
            // becomes abc.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(content);
            content = m.replaceAll("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(content!=null&&content.length()>0){
            // The loop stops at the page limit or at the end of the text. With page 1 and 80
            // characters it covers indices 0 to 49, and with 30 characters it covers 0 to 29.
            int length = perPage * page;
            if (length >= content.length()) {
                length = content.length();
            }
            for (int i = 0; i < length; i++) {
                String s = content.substring(i, i + 1);
                // A flagged character joins the last xText entry: the first one adds a dash, later
                // ones append directly. For a plain A followed by flagged p and q, xText ends with
                // A-pq and mText with A. A flagged character that comes while xText is still empty
                // is treated as plain.
                if (Utils.isSpecialChar(s) && xText.size() > 0) {
                    //字拼接
                    String last = xText.get(xText.size() - 1);
                    if (last.contains("-")) {
                        xText.set(xText.size() - 1, last + s);
                    } else {
                        xText.set(xText.size() - 1, last + "-" + s);
                    }
                } else {
                    xText.add(s);
                    mText.add(s);
                }
            }
        }
    }
    public void loadMore(List<String> mText,List<String> xText) {
        L.i("more----" + page);
        // Stops once the text is used up. With 120 characters, page 1 covered 0-49, this call
        // moves to page 2 and covers 50-99, and the next covers 100-119. The call after that
        // returns here, since 150 >= 120.
        if (perPage * page >= content.length()) {
            return;
        }
        page = page + 1;
        int length = perPage * page;
        if(content!=null&&content.length()>0){
            if (length >= content.length()) {
                length = content.length();
            }
            // Starts where the previous page ended, so characters that loadWord already handed out
            // are not repeated.
            for (int i = perPage * (page - 1); i < length; i++) {
                String s = content.substring(i, i + 1);
                if (Utils.isSpecialChar(s) && xText.size() > 0) {
                    //字拼接
                    String last = xText.get(xText.size() - 1);
                    if (last.contains("-")) {
                        xText.set(xText.size() - 1, last + s);
                    } else {
                        xText.set(xText.size() - 1, last + "-" + s);
                    }

                } else {
                    xText.add(s);
                    mText.add(s);
                }
                // Called inside the loop, so the listener hears once for each processed character,
                // not once per page.
                if(characterListener!=null){
                    characterListener.loadMore();
                }
            }
        }
    }
    public void showRightAnimation(View view){
        // Shifts the view 100 px right of where it is now and fades it in. Visibility is set at
        // once so the motion can be seen, and the matching -100 shifts bring it back to its
        // starting spot.
        ViewCompat.animate(view).setDuration(100).translationXBy(100).alpha(1).start();
        view.setVisibility(View.VISIBLE);
    }
    public void showLeftAnimation(View view){
        ViewCompat.animate(view).setDuration(100).translationXBy(-100).start();
    }
    public void showLeftAlphaAnimation(View view) {
        ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(view);
        // Slides the view 100 px left while fading it to half, then hides it when the animation
        // ends.
        animatorCompat.setDuration(100).translationXBy(-100).alpha(0.5f).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
            }

            @Override
            public void onAnimationEnd(View view) {
                view.setVisibility(View.GONE);
                // ViewCompat.animate returns the same animator for a given view, so the listener
                // is cleared. Otherwise a later animation on this view would hide it again.
                animatorCompat.setListener(null);
            }

            @Override
            public void onAnimationCancel(View view) {
            }
        }).start();
    }
    public void hideAlphaAnimation(View view) {
        ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(view);
        animatorCompat.setDuration(100).alpha(0f).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
            }

            @Override
            public void onAnimationEnd(View view) {
                view.setVisibility(View.GONE);
                animatorCompat.setListener(null);
            }

            @Override
            public void onAnimationCancel(View view) {
            }
        }).start();
    }
    public void showAlphaAnimation(View view) {
        ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(view);
        animatorCompat.setDuration(100).alpha(1f).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
            }

            @Override
            public void onAnimationEnd(View view) {
                // Visibility is restored only when the fade has finished.
                view.setVisibility(View.VISIBLE);
                animatorCompat.setListener(null);
            }

            @Override
            public void onAnimationCancel(View view) {
            }
        }).start();
    }

    public void initColorMenu(Context context, final FlowLayout penLayout, final FlowLayout canvasLayout) {
        final List<ColorModel> penColors = ColorModel.getPenColors();
        for (int i = 0; i < penColors.size(); i++) {
            ColorModel model = penColors.get(i);
            View view = LayoutInflater.from(context).inflate(R.layout.color_menu_view, penLayout, false);
            FrameLayout out = (FrameLayout) view.findViewById(R.id.outer);
            ImageView inner = (ImageView) view.findViewById(R.id.inner_iv);
            // White would vanish on a white swatch, so it gets a gray outer ring and a white inner
            // image. Other colors fill the outer shape and hide the inner image. The cast requires
            // the outer background to be a GradientDrawable.
            if (model.getColor() == Color.WHITE) {

                ((GradientDrawable) out.getBackground()).setColor(context.getResources().getColor(R.color.c_d6d6d6));
                inner.setImageResource(R.color.color_white);
            } else {
                ((GradientDrawable) out.getBackground()).setColor(model.getColor());
                inner.setVisibility(View.GONE);
            }
            // The view is added with its list index, and that index is what the click listener
            // receives to look up penColors.
            penLayout.addChildView(view, i);
        }
        penLayout.setOnItemClick(new FlowLayout.OnItemClickListener() {
            @Override
            public void onItenClick(int i) {
                if(characterListener!=null){
                    characterListener.onSelectPenColor(penColors.get(i));
                }
            }
        });
        final List<ColorModel> canvasColors = ColorModel.getCancasColors();
        for (int i = 0; i < canvasColors.size(); i++) {
            ColorModel model = canvasColors.get(i);
            View view = LayoutInflater.from(context).inflate(R.layout.color_canvas_view, canvasLayout, false);
            FrameLayout out = (FrameLayout) view.findViewById(R.id.outer);
            ImageView inner = (ImageView) view.findViewById(R.id.inner_iv);
            if (model.getColor() == Color.WHITE) {
                // Canvas swatches replace the outer background with a plain color instead of
                // tinting a shape.
                out.setBackgroundColor(context.getResources().getColor(R.color.c_d6d6d6));
                inner.setImageResource(R.color.color_white);
            } else {
                out.setBackgroundColor(model.getColor());
                inner.setVisibility(View.GONE);
            }
            canvasLayout.addChildView(view, i);
        }
        canvasLayout.setOnItemClick(new FlowLayout.OnItemClickListener() {
            @Override
            public void onItenClick(int i) {
                if(characterListener!=null){
                    characterListener.onSelectCanvasColor(canvasColors.get(i));
                }
            }
        });
    }
    public void toggleColorMenu(View llColorCanvas,View llColorPen ,View llColorPenLeft){
        // Works as a toggle. A visible canvas menu slides away; otherwise any open pen menu slides
        // away and the canvas menu slides in.
        if (llColorCanvas.getVisibility() == View.VISIBLE) {
            showLeftAlphaAnimation(llColorCanvas);
        } else {
            if (llColorPen.getVisibility() == View.VISIBLE) {
                showLeftAlphaAnimation(llColorPen);
            }
            if (llColorPenLeft.getVisibility() == View.VISIBLE) {
                showLeftAlphaAnimation(llColorPenLeft);
            }
            showRightAnimation(llColorCanvas);
        }
    }
}
