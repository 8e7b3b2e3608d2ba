/*
 * Creates or edits a user quote stored as an OriginalWork object in the cloud backend. onCreate
 * reads an optional Review and quote id from the Intent; a Review puts the screen in edit mode and
 * prefills the three fields. The button validates the content, requires a signed-in user, then
 * saves title, content and author in the background, and the save callback either returns the
 * edited Review to the caller or opens QuotesAct for the new quote.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.QuotesAct;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;

public class AddQuoteActivity extends MyBaseActivity {

    private EditText quoteTitle;
    private EditText quoteContent;
    private EditText quoteAuthor;
    private TextView addQuoteBtn;
    /**
     * Non-null only when the caller passed a "review" extra; its presence sets type to 1.
     */
    private Review quoteObj;
    /**
     * 1 means edit mode and makes a successful save return a result; left at 0 otherwise, which
     * opens QuotesAct instead.
     */
    private int type;
    /**
     * Kept as a field so the save callback can read the saved values and object id back.
     */
    private AVObject avObject;
    /**
     * When non-null the save updates the stored object with this id; when null a new object is
     * created. It is read independently of quoteObj.
     */
    private String quoteid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_quote);
        quoteObj = (Review) getIntent().getSerializableExtra("review");
        quoteid = getIntent().getStringExtra("quoteId");

        initViews();
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initViews() {
        quoteTitle = (EditText) findViewById(R.id.tv_quote_title);
        quoteContent = (EditText) findViewById(R.id.tv_quote_content);
        quoteAuthor = (EditText) findViewById(R.id.tv_quote_author);

        if (quoteObj != null) {
            type = 1;
            quoteTitle.setText(quoteObj.getTitle());
            quoteContent.setText(quoteObj.getQuote());
            quoteAuthor.setText(quoteObj.getAuthor());
        }
        addQuoteBtn = (TextView) findViewById(R.id.add_quote_btn);
        addQuoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the trimmed content is required; title and author may be empty and are
                // saved as empty strings.
                if (TextUtils.isEmpty(quoteContent.getText().toString().trim())) {
                   DialogFactory.hintDialog(AddQuoteActivity.this, "文字不能为空");
                    return;
                }

                // The login check comes after validation, so empty content shows the hint without
                // leaving the screen; with no user the login screen opens and nothing is saved.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(AddQuoteActivity.this, LoginActivity.class));
                    return;
                }

                if (quoteid != null) {
                    // createWithoutData refers to the stored object by id without fetching it, so
                    // the save writes the fields put below onto that object.
                    avObject = AVObject.createWithoutData("OriginalWork", quoteid);
                } else {
                    avObject = new AVObject("OriginalWork");
                }
                avObject.put("user", AVUser.getCurrentUser());
                avObject.put("title", quoteTitle.getText().toString().trim());
                avObject.put("content", quoteContent.getText().toString().trim());
                avObject.put("author", quoteAuthor.getText().toString().trim());
                avObject.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {

                        if (e == null) {
                            // The shared flag is set on every successful save, whether creating or
                            // editing.
                            Constant.hasEditQuote = true;
                            if (type == 1) {
                                Review review = new Review();
                                review.setTitle(avObject.getString("title"));
                                review.setQuote(avObject.getString("content"));
                                review.setAuthor(avObject.getString("author"));
                                Intent intent = new Intent();
                                intent.putExtra("review", review);
                                // Result code 102 carries a Review rebuilt from the saved fields,
                                // not the instance that was passed in.
                                setResult(102, intent);
                                finish();
                            } else {
                                Review review = new Review();
                                review.setTitle(avObject.getString("title"));
                                review.setQuote(avObject.getString("content"));
                                review.setAuthor(avObject.getString("author"));
                                Intent intent = new Intent(AddQuoteActivity.this, QuotesAct.class);
                                // The new Review is keyed by QuotesAct's simple name, and the
                                // quoteId extra carries the id the save assigned.
                                intent.putExtra(QuotesAct.class.getSimpleName(), review);
                                intent.putExtra("from", AddQuoteActivity.class.getSimpleName());
                                intent.putExtra("quoteId", avObject.getObjectId());
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            DialogFactory.hintDialog(AddQuoteActivity.this, "自由创作保存失败，请重试");
                        }
                    }
                });
            }
        });

    }
}
