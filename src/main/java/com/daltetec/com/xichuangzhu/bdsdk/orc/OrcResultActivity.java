/*
 * Shows the saved photo, runs one of four recognitions on it, reduces the answer to one search
 * key, asks a cloud function for matching works, and lists them so the user can pick one to write
 * about. onCreate reads checkType, shows the loading dialog and starts one recognizer. Each
 * recognizer hands its key to senMsg, which posts it to the handler. The handler either calls
 * doSearch or shows the empty view. doSearch fills the shared works and checkStatus lists, which
 * the adapter and doCreate read by the same position.
 */
package com.daltetec.com.xichuangzhu.bdsdk.orc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.UploadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrcResultActivity extends XCZBaseFragmentActivity {

    private ImageView orcIv, orcCreate;
    /**
     * These codes serve both as the checkType values read from the intent and as Message.what
     * values; the handler treats all four the same way.
     */
    public static final int PLANT_CODE = 1;
    public static final int ANIMAL_CODE = 2;
    public static final int TEXT_CODE = 3;
    public static final int GENERAL_CODE = 4;
    /**
     * Posted as Message.what when recognition or JSON parsing fails, sending the handler to its
     * empty-view branch.
     */
    private final int ERROR = -1;
    private RecyclerView recyclerView;
    private TextView empty;
    /**
     * Replaced by the cloud search result in doSearch; positions here match positions in
     * checkStatus.
     */
    private List<Works> works = new ArrayList<>();
    /**
     * Holds one selection flag per work, where true marks the chosen work; the adapter reads it by
     * position, so it needs at least works.size() entries.
     */
    private List<Boolean> checkStatus = new ArrayList<>();
    private OrcAdapter orcAdapter;
    /**
     * 3 is TEXT_CODE, the same default used in onCreate.
     */
    private int checkType = 3;
    private UploadingDialog loadingDialog;
    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orc_result);
        //默认文本识别
        checkType = getIntent().getIntExtra("checkType", OrcResultActivity.TEXT_CODE);
        loadingDialog = new UploadingDialog(this, "识别中...");
        orcIv = (ImageView) findViewById(R.id.orc_iv);
        orcCreate = (ImageView) findViewById(R.id.orc_create);
        orcCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCreate();
            }
        });
        // Shown before recognition starts and dismissed either in the handler's error branch or in
        // doSearch once the search ends.
        loadingDialog.show();
        // Reads the image from the same saved-file path that every recognizer sends to the
        // service.
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getSaveFile(getApplicationContext()).getAbsolutePath());
        orcIv.setImageBitmap(bitmap);
        initRecy();
        // Created before any recognizer starts, because senMsg dereferences this field. The
        // no-argument Handler binds to the looper of the thread running onCreate, so handleMessage
        // and its view changes run there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PLANT_CODE:
                    case ANIMAL_CODE:
                    case TEXT_CODE:
                    case GENERAL_CODE:
                        // This is the key string that senMsg stored in obj.
                        String key = (String) msg.obj;


                        doSearch(key);
                        break;
                    // ERROR and any unknown what value skip the search, show the empty view and
                    // close the dialog.
                    case ERROR:
                    default:
                        recyclerView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                        loadingDialog.dismiss();
                        break;

                }

            }
        };
        if (checkType == TEXT_CODE) {
            doRecogn();
        } else if (checkType == PLANT_CODE) {
            recognPlant();
        } else if (checkType == ANIMAL_CODE) {
            recognAnimal();
        } else {
            recognGeneral();
        }
    }

    /**
     * Walks checkStatus and, for each true flag, starts the writing screen with the work at the
     * same index. The selection handler in OrcHolder leaves at most one flag true, and before any
     * tap all flags are false.
     */
    private void doCreate() {
        boolean hasCheck = false;
        for (int i = 0; i < checkStatus.size(); i++) {
            if (checkStatus.get(i)) {
                hasCheck = true;
                Intent normIntent = new Intent(this, NormalWriteActivity.class);
                normIntent.putExtra("channelId", "56f5f82a75c4cd4ccfc39ba3");
                normIntent.putExtra("work", works.get(i));
                normIntent.putExtra("showWork", true);
                normIntent.putExtra("showImg", false);
                normIntent.putExtra("needImg", false);
                normIntent.putExtra("needWork", true);
                startActivity(normIntent);
            }
        }
        // No flag is true, which includes an empty list, so the user is asked to pick a work.
        if(!hasCheck){
            ToastUtils.shortShowToast("请选择一首作品");
        }

    }

    /**
     * Also looks up the empty view, which the handler and doSearch toggle later, so this must run
     * before any result arrives.
     */
    private void initRecy() {
        empty = (TextView) findViewById(R.id.empty);
        recyclerView = (RecyclerView) findViewById(R.id.orc_rec);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        orcAdapter = new OrcAdapter();
        recyclerView.setAdapter(orcAdapter);

    }

    /**
     * Runs basic text recognition and joins the "words" field of every words_result entry in order
     * with no separator. For example, the lines "床前明月光" and "疑是地上霜" become the single key
     * "床前明月光疑是地上霜". Any parse failure posts ERROR.
     */
    private void doRecogn() {
        // 通用文字识别, 使用默认参数
        RecognizeService.recGeneralBasic(this,
                FileUtils.getSaveFile(getApplicationContext()).getAbsolutePath(),
                new RecognizeService.ServiceListener() {
                    @Override
                    public void onResult(String result) {
                        L.i("orc---" + result);

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray words = jsonObject.getJSONArray("words_result");
                            StringBuffer stringBuffer = new StringBuffer();
                            for (int i =0;i<words.length();i++){
                                JSONObject oj = words.getJSONObject(i);
                                stringBuffer.append(oj.getString("words"));
                            }
                            // An empty words_result gives an empty key, which doSearch reports as
                            // no match without calling the cloud.
                            senMsg(TEXT_CODE, stringBuffer.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            senMsg(ERROR, "");
                        }
                    }
                });
    }

    /**
     * The SDK call returns its JSON synchronously, so it runs on a new thread. Only the "name" of
     * the first result entry becomes the search key.
     */
    private void recognPlant() {

        new Thread() {
            @Override
            public void run() {
                // 传入可选参数调用接口
                HashMap<String, String> options = new HashMap<String, String>();
                options.put("baike_num", "5");
                // 参数为本地路径
                String imgPath = FileUtils.getSaveFile(getApplicationContext()).getAbsolutePath();
                JSONObject res = AipImageClient.getInstance().plantDetect(imgPath, options);


                try {
                    // A missing "result" array or an empty one makes these calls throw
                    // JSONException, which posts ERROR.
                    JSONArray jsonArray = res.getJSONArray("result");
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String key = jsonObject.getString("name");
                    L.i("res===" + res.toString());
                    senMsg(PLANT_CODE, key);
                } catch (JSONException e) {
                    e.printStackTrace();
                    senMsg(ERROR, "");
                }

            }
        }.start();
    }

    /**
     * Same flow as recognPlant, but it calls animalDetect and posts ANIMAL_CODE.
     */
    private void recognAnimal() {
        new Thread() {
            @Override
            public void run() {
                // 传入可选参数调用接口
                HashMap<String, String> options = new HashMap<String, String>();
                options.put("baike_num", "5");
                // 参数为本地路径
                String imgPath = FileUtils.getSaveFile(getApplicationContext()).getAbsolutePath();
                JSONObject res = AipImageClient.getInstance().animalDetect(imgPath, options);

                try {
                    JSONArray jsonArray = res.getJSONArray("result");
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String key = jsonObject.getString("name");
                    L.i("res===" + res.toString());
                    senMsg(ANIMAL_CODE, key);
                } catch (JSONException e) {
                    e.printStackTrace();
                    senMsg(ERROR, "");
                }

            }
        }.start();
    }


    /**
     * Same flow as the plant and animal recognizers, but it calls advancedGeneral and reads
     * "keyword" instead of "name" from the first entry.
     */
    private void recognGeneral() {
        new Thread() {
            @Override
            public void run() {
                // 传入可选参数调用接口
                HashMap<String, String> options = new HashMap<String, String>();
                options.put("baike_num", "5");
                // 参数为本地路径
                String imgPath = FileUtils.getSaveFile(getApplicationContext()).getAbsolutePath();
                JSONObject res = AipImageClient.getInstance().advancedGeneral(imgPath, options);

                try {
                    JSONArray jsonArray = res.getJSONArray("result");
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String key = jsonObject.getString("keyword");
                    L.i("res===" + res.toString());
                    senMsg(GENERAL_CODE, key);
                } catch (JSONException e) {
                    e.printStackTrace();
                    senMsg(ERROR, "");
                }

            }
        }.start();
    }

    /**
     * Lets the worker threads and the text callback hand results to the handler, so doSearch and
     * the view updates run on the handler's thread.
     */
    private void senMsg(int what, String key) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = key;
        handler.sendMessage(message);
    }


    /**
     * Sends the key to the searchWorksForOCR cloud function as parameter "q". An empty or null key
     * short-circuits to the no-match state without any remote call.
     */
    private void doSearch(String key) {

        if (TextUtils.isEmpty(key)) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ToastUtils.shortShowToast("未匹配到结果");
            recyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);

            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", key);
        AVCloud.rpcFunctionInBackground("searchWorksForOCR", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A Map or null reply counts as no match and is checked before the error value;
                // any other reply is cast to List<Works>.
                if (object instanceof Map || object == null) {
                    ToastUtils.shortShowToast("未匹配到结果");
                    recyclerView.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);

                } else {
                    if (e == null && object != null) {
                        works = (List<Works>) object;
                        if (works.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            empty.setVisibility(View.GONE);
                            // Appends one false flag per work, so checkStatus lines up with works
                            // before the adapter binds rows.
                            for (Works works : works) {
                                checkStatus.add(false);
                            }
                            orcAdapter.notifyDataSetChanged();

                        } else {
                            recyclerView.setVisibility(View.GONE);
                            empty.setVisibility(View.VISIBLE);
                        }
                    } else {

                        recyclerView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                        ToastUtils.shortShowToast("未匹配到结果");

                    }
                }

            }
        });
    }

    /**
     * Finishes the activity; it takes the clicked View as its argument.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any result messages still queued, so they are not handled after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads the outer works and checkStatus lists directly, so the row count always equals
     * works.size().
     */
    private class OrcAdapter extends RecyclerView.Adapter {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new OrcHolder(LayoutInflater.from(OrcResultActivity.this).
                    inflate(R.layout.poetry_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OrcHolder orcHolder = (OrcHolder) holder;
            orcHolder.initData(position);
        }

        @Override
        public int getItemCount() {
            return works.size();
        }

        private class OrcHolder extends RecyclerView.ViewHolder {
            private TextView ptitle, pContent;
            private ImageView checkBtn;
            private LinearLayout qzPoetry;

            public OrcHolder(View view) {
                super(view);
                ptitle = (TextView) view.findViewById(R.id.poetry_title);
                pContent = (TextView) view.findViewById(R.id.poetry_content);
                qzPoetry = (LinearLayout) view.findViewById(R.id.layout_poetry);
                checkBtn = (ImageView) view.findViewById(R.id.orc_sel);

            }

            /**
             * Binds the title and content, makes a row tap open the poem detail screen, and keeps
             * the check icon in step with checkStatus.
             */
            public void initData(final int position) {
                final Works work = works.get(position);
                if (work != null) {
                    ptitle.setText(work.getTitle());
                    pContent.setText(work.getContent());
                }
                qzPoetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // A stored value of 2 opens PoetryDetSecActivity; any other value opens
                        // PoetryDetailAct.
                        if (SharedParametersService.getIntValue(OrcResultActivity.this, "TRANS_LAYOUT") == 2)
                            intent = new Intent(OrcResultActivity.this, PoetryDetSecActivity.class);
                        else
                            intent = new Intent(OrcResultActivity.this, PoetryDetailAct.class);

                        // The extra key is the simple class name, "Works".
                        intent.putExtra(Works.class.getSimpleName(), work);
                        startActivity(intent);


                    }
                });

                // Sets the selected state both ways, because recycled holders still carry the
                // state of an earlier row.
                if (checkStatus.get(position)) {
                    checkBtn.setSelected(true);
                } else {
                    checkBtn.setSelected(false);
                }


                // Rebuilds checkStatus so that only this position is true; for example, tapping
                // row 1 of 3 gives [false, true, false]. The full refresh then clears the
                // previously checked icon.
                checkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkStatus.clear();
                        for (int i=0;i<works.size();i++){
                            if (i==position){
                                checkStatus.add(true);
                            }else {
                                checkStatus.add(false);
                            }

                        }
                        orcAdapter.notifyDataSetChanged();

                    }
                });

            }
        }
    }
}
