/*
 * Cross-fades the layout's background through a two-layer LayerDrawable: layer 0 is the picture at
 * rest and layer 1 is the incoming one. setForeground puts a drawable in layer 1 at alpha 0.
 * beginAnimation then runs the shared animator, which raises that alpha to 255 over DURATION
 * milliseconds. When it ends, layer 0 points at the same drawable, so the next staged picture
 * fades in over it.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Player background that fades from the current picture to a new one (the blurred cover).
 * setForeground only stages the new picture; beginAnimation fades it in behind the children.
 */
public class BackgourndAnimationRelativeLayout extends RelativeLayout {

    private static final long DURATION = 500;

    private LayerDrawable layerDrawable;
    private ValueAnimator animator;

    public BackgourndAnimationRelativeLayout(Context context) {
        this(context, null);
    }

    public BackgourndAnimationRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getBackground here returns any background that super set from the XML attributes. That
        // drawable becomes the first resting layer, and dark grey is used when there is none.
        Drawable bottom = getBackground() != null ? getBackground() : new ColorDrawable(Color.DKGRAY);
        Drawable top = new ColorDrawable(Color.TRANSPARENT);
        layerDrawable = new LayerDrawable(new Drawable[]{bottom, top});
        setBackground(layerDrawable);
        animator = ValueAnimator.ofInt(0, 255);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated int runs from 0 to 255, the full alpha range, so the top layer goes
                // from invisible to opaque. invalidate makes each step show on screen.
                layerDrawable.getDrawable(1).setAlpha((Integer) animation.getAnimatedValue());
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The faded-in picture becomes the resting background.
                layerDrawable.setDrawable(0, layerDrawable.getDrawable(1));
            }
        });
    }

    /**
     * Stages the next background picture, drawn under the children rather than over them.
     */
    @Override
    public void setForeground(Drawable drawable) {
        drawable.setAlpha(0);
        layerDrawable.setDrawable(1, drawable);
    }

    public void beginAnimation() {
        animator.start();
    }
}
