/*
 * Robolectric tests cover handwriting practice reached from the quote card's more menu: the phone
 * board locked behind membership, the member board's drawing, undo, redo and grid switch, the
 * tablet board's single-character mode, and saving a brush image. practiceFromQuoteCard seeds one
 * user whose lifetimeMembership flag decides the lock, logs in, opens MainActivity and returns the
 * practice intent it starts. The screen qualifiers on each test choose between HandTabletActivity
 * and TabletWriteActivity.
 */
package com.daltetec.com.xichuangzhu.handwriting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.avos.avoscloud.AVUser;

import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.brush.BrushActivity;
import com.daltetec.com.xichuangzhu.handpractice.HandTabletActivity;
import com.daltetec.com.xichuangzhu.handpractice.TabletFieldView;
import com.daltetec.com.xichuangzhu.handpractice.TabletWriteActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HandWritingTest extends AppTestBase {

    static View dialogView(String text) {
        // Throws when no dialog has been shown or the text is absent.
        return findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Quote card "more" -> 练字, as a logged-in user (VIP or not). */
    private Intent practiceFromQuoteCard(boolean vip) {
        // vip is written into lifetimeMembership as a JSON boolean, and that flag decides whether
        // the phone board is unlocked.
        seed("{\"classes\":{\"_User\":[{\"objectId\":\"u1\",\"username\":\"li\",\"mobilePhoneNumber\":\"13800000000\",\"password\":\"pw\",\"lifetimeMembership\":" + vip + "}]}}");
        logIn("13800000000", "pw");
        MainActivity main = start(MainActivity.class, null);
        // img_more opens a dialog whose "练字" item starts the practice screen.
        main.findViewById(R.id.img_more).performClick();
        dialogView("练字").performClick();
        return nextStarted(main);
    }

    @Test
    public void phonePracticeIsLockedWithoutVip() {
        Intent next = practiceFromQuoteCard(false);
        assertEquals(HandTabletActivity.class.getName(), next.getComponent().getClassName());
        HandTabletActivity hand = start(HandTabletActivity.class, next);
        // Without membership the drawing view is hidden, and hand_vip leads to
        // VipIntroduceActivity.
        assertEquals(View.GONE, hand.findViewById(R.id.hand_draw_view).getVisibility());
        hand.findViewById(R.id.hand_vip).performClick();
        assertEquals(VipIntroduceActivity.class.getName(), nextStarted(hand).getComponent().getClassName());
        // back from joining, the board shows its controls again
        AVUser.getCurrentUser().put("lifetimeMembership", true);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(hand);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(hand);
        assertEquals(View.VISIBLE, hand.findViewById(R.id.hand_draw_view).getVisibility());
        assertEquals(View.VISIBLE, hand.findViewById(R.id.control_line).getVisibility());
    }

    /** Alpha of what the pen view shows at (20, 20). */
    static int ink(View pen) {
        // Draws the view onto a 40 by 40 bitmap and samples the pixel where the test stroke
        // starts; a value of 0 means nothing was inked there.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        pen.draw(new Canvas(b));
        return Color.alpha(b.getPixel(20, 20));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void vipBoardDrawsAndSwitchesGrid() {
        // a 1080 x 1920 phone, with real text metrics and no sizes left by the tablet screen
        TabletWriteActivity.parentWidth = TabletWriteActivity.parentHeight = 0;
        HandTabletActivity hand = start(HandTabletActivity.class, practiceFromQuoteCard(true));
        // A positive max height shows the field was measured on this screen size.
        assertTrue(((TabletFieldView) hand.findViewById(R.id.fieldView)).getMaxHeight() > 0);
        View pen = hand.findViewById(R.id.hand_draw_view);
        assertEquals(View.VISIBLE, pen.getVisibility());
        // A down at (20, 20) and an up at (22, 22) make a stroke over the sampled pixel.
        pen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 22, 22, 0));
        assertTrue(ink(pen) > 0);
        // Undo must clear the stroke to alpha 0, and redo must bring it back.
        hand.findViewById(R.id.hand_undo).performClick();
        assertEquals(0, ink(pen));
        hand.findViewById(R.id.hand_redo).performClick();
        assertTrue(ink(pen) > 0);
        assertEquals("横排", ((TextView) hand.findViewById(R.id.grid_name)).getText().toString());
        hand.findViewById(R.id.hand_grid).performClick();
        idle();
        // The grid list is found as the parent of its "竖排" label; item 1 picks vertical, which
        // also shows the horizontal touch bar.
        ListView list = (ListView) findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "竖排").getParent();
        list.performItemClick(null, 1, 1);
        assertEquals("竖排", ((TextView) hand.findViewById(R.id.grid_name)).getText().toString());
        assertEquals(View.VISIBLE, hand.findViewById(R.id.touch_bar_hor).getVisibility());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletPracticeSwitchesToSingleWord() {
        // handPosition is static, so it is reset to keep a value left by another test from
        // carrying over.
        Constant.handPosition = 0;
        Intent next = practiceFromQuoteCard(false);
        // On an xlarge screen the same menu item starts TabletWriteActivity, and a user without
        // membership still reaches it.
        assertEquals(TabletWriteActivity.class.getName(), next.getComponent().getClassName());
        TabletWriteActivity tablet = start(TabletWriteActivity.class, next);
        tablet.findViewById(R.id.hand_switch).performClick();
        idle();
        // After the switch, hand_word must hold the first non-blank character of the text extra.
        assertEquals(next.getStringExtra("text").trim().substring(0, 1),
                ((TextView) tablet.findViewById(R.id.hand_word)).getText().toString());
    }

    @Test
    public void brushSavesPng() throws Exception {
        BrushActivity brush = start(BrushActivity.class, null);
        brush.findViewById(R.id.stroke_color).performClick();
        // The color dialog is confirmed before saving.
        dialogView("确定").performClick();
        brush.findViewById(R.id.stroke_save).performClick();
        // Saving finishes later, so the test idles for up to 100 rounds until a toast appears
        // rather than looping without end.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(brush).getResultCode());
        // The returned brushUrl must point to a file that decodes as a bitmap.
        String path = shadowOf(brush).getResultIntent().getStringExtra("brushUrl");
        assertNotNull(BitmapFactory.decodeFile(path));
    }
}
