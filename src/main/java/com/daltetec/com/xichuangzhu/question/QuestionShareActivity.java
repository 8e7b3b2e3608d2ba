/*
 * Dialog that shows a quiz score card and, when the user shares, renders the card to a bitmap for
 * the hosting activity's share panel. The constructor fills the card from the QuizResult; the
 * title comes from the Quiz when one is given, otherwise from the result. share draws the card,
 * stores the bitmap and share type 2 on the XCZBaseFragmentActivity, closes the dialog and then
 * asks the activity to show its panel.
 */
package com.daltetec.com.xichuangzhu.question;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.Utils;

/**
 * 测验成绩分享卡片（对话框），分享时把卡片画成图片交给页面的分享面板
 */
public class QuestionShareActivity extends Dialog {

    /**
     * Sharing does anything only when this is an XCZBaseFragmentActivity; with any other context
     * share returns without effect.
     */
    private Context context;
    private View card;

    public QuestionShareActivity(Context context, QuizResult quizResult, Quiz quiz) {
        super(context, R.style.AlertChooser);
        this.context = context;
        setContentView(R.layout.question_share_dialog);
        card = findViewById(R.id.share_card);
        ((TextView) findViewById(R.id.share_title)).setText(quiz != null ? quiz.getTitle() : quizResult.getTitle());
        // When nobody is logged in, the name view keeps whatever the layout gives it.
        if (AVUser.getCurrentUser() != null) {
            ((TextView) findViewById(R.id.share_name)).setText(AVUser.getCurrentUser().getUsername());
        }
        ((TextView) findViewById(R.id.share_result)).setText("答对 " + quizResult.getCorrectCount() + " 道，答错 "
                + quizResult.getInCorrectCount() + " 道，跳过 " + quizResult.getSkipCount() + " 道");
        ((TextView) findViewById(R.id.share_time)).setText("用时 " + Utils.getDuration(quizResult.getDuration()));
        findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    private void share() {
        // A card that has not been laid out yet has width 0, which Bitmap.createBitmap rejects, so
        // nothing is shared until the card is measured.
        if (card.getWidth() <= 0 || !(context instanceof XCZBaseFragmentActivity)) return;
        Bitmap bitmap = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is filled white first, so transparent parts of the card come out white in
        // the image.
        canvas.drawColor(Color.WHITE);
        card.draw(canvas);
        XCZBaseFragmentActivity activity = (XCZBaseFragmentActivity) context;
        // Both fields are set before showSharePopupWindow is called, and the dialog is dismissed
        // in between.
        activity.bitmap = bitmap;
        activity.shType = 2;
        dismiss();
        activity.showSharePopupWindow();
    }
}
