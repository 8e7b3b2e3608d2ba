/*
 * Scales and fades each ViewPager page by its distance from the centre, clamped at one page width,
 * so the centred page is full size and opaque and its neighbours shrink to 90% at half opacity.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Quiz pages shrink and fade slightly as they slide away from the centre.
 */
public class CustomViewPagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9f;

    public CustomViewPagerTransformer(Context context) {
    }

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(1f, Math.abs(position));
        // At position 0.5 the offset is 0.5, giving scale 0.95 and alpha 0.75.
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - 0.5f * offset);
    }
}
