/*
 * Builds the post-composing screen for a channel, where the user enters a title and text, may pick
 * a work, one topic tag, up to nine images and @-mentioned users, and then submits. onCreate reads
 * the intent extras and sets up each section. The work search, brush, user search, tag square and
 * image picker each return through onActivityResult and update the lists that the submit path
 * reads. Submitting validates the input and clears the draft. It then uploads images one at a time
 * through OssManager, saves each as an AVFile, and calls the createPost cloud function with the
 * collected ids.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.GridImageAdapter;
import com.daltetec.com.xichuangzhu.brush.BrushActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.SearchUserActivity;
import com.daltetec.com.xichuangzhu.poetry.SearchActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.topic.TagSquareActivity;
import com.daltetec.com.xichuangzhu.topic.TagView;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.OssManager;
import com.daltetec.com.xichuangzhu.utils.RxMatisseUtil;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SoftKeyBoardListener;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.UploadingDialog;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.zhihu.matisse.OnImageSelectListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户创作
 */
public class NormalWriteActivity extends XCZBaseFragmentActivity {
    /**
     * Selected work, set from the "work" extra or from the search result with request code 11. It
     * is required only when needWork is true.
     */
    private Works work;
    private PostTag postTag;
    /**
     * Object ids of the chosen topic tags, sent as tagIds. Duplicates are rejected in
     * onActivityResult before anything is added.
     */
    private List<String> tagIds = new ArrayList<>();
    private List<String> pendingTagIds = new ArrayList<>();
    private EditText quoteTitle;
    private EditText commentContent;
    private TextView title_text, postText;
    private String channelId;
    private String noteContent;

    private RecyclerView gridview;
    private FlowLayout tagFlow;
    private GridImageAdapter adapter;
    private RxMatisseUtil rxMatisseUtil;
    /**
     * Grid entries: local image paths or brush urls, followed by an empty string that the adapter
     * shows as the add cell. The empty string stays last so that new images can be inserted at
     * list.size() - 1.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Only the real image paths, in the same order as list without the placeholder, so an index
     * into one matches the other. These are the entries that get uploaded.
     */
    private List<String> urlList = new ArrayList<>();
    private UploadingDialog dialog;
    private TagView addTagView;
    private int tag_code = 113;

    /**
     * Visibility and requirement flags read from the intent. The show flags hide the work row or
     * the image grid, and the need flags are checked at submit.
     */
    private boolean showWork = true;
    private boolean showImg = true;
    private boolean needWork = false;
    private boolean needImg = false;

    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window resize rather than pan when the soft keyboard opens, so the bottom rows
        // stay reachable above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_normal_write);
        rxMatisseUtil = new RxMatisseUtil(this);
        rxMatisseUtil.setOnImageSelectListener(onImageSelectListener);
        dialog = new UploadingDialog(this, "正在上传...");
        work = getIntent().getParcelableExtra("work");
        postTag = getIntent().getParcelableExtra("postTag");
        channelId = getIntent().getStringExtra("channelId");
        noteContent = getIntent().getStringExtra("content");
        showWork = getIntent().getBooleanExtra("showWork", true);
        showImg = getIntent().getBooleanExtra("showImg", true);
        needWork = getIntent().getBooleanExtra("needWork", false);
        needImg = getIntent().getBooleanExtra("needImg", false);
        // The setup order matters: initCanvasView creates commentContent, and initAtLine later
        // attaches a key listener to it.
        initCanvasView();
        initTag();
        initGrid();
        initAtLine();
    }


    private void initCanvasView() {
        quoteTitle = (EditText) findViewById(R.id.tv_quote_title);
        commentContent = (EditText) findViewById(R.id.tv_quote_content);
        // A saved title draft is restored only when it is non-empty. clearDraft stores empty
        // strings, so a cleared draft restores nothing.
        if (!SharedParametersService.getStringValue(this, SharedParametersService.POST_TITLE_DRAFT).isEmpty()) {
            quoteTitle.setText(SharedParametersService.getStringValue(this, SharedParametersService.POST_TITLE_DRAFT));
        }
        // Content passed in the "content" extra takes priority over any saved content draft.
        if (!TextUtils.isEmpty(noteContent)) {
            commentContent.setText(noteContent);
        } else if (!SharedParametersService.getStringValue(this, SharedParametersService.POST_CREATE_DRAFT).isEmpty()) {
            commentContent.setText(SharedParametersService.getStringValue(this, SharedParametersService.POST_CREATE_DRAFT));
        }
        // Puts the cursor after any restored text so that typing continues at the end.
        commentContent.setSelection(commentContent.getText().length());
        title_text = (TextView) findViewById(R.id.title_text);
        // The header uses the channel's name plus a suffix when LikePost knows the id, and a
        // generic title otherwise.
        String cname = LikePost.getNameById(channelId);
        if (TextUtils.isEmpty(cname)) {
            title_text.setText("发布帖子");
        } else {
            title_text.setText(cname + "创作");
        }
        postText = (TextView) findViewById(R.id.post_text);
        RelativeLayout post_layout = (RelativeLayout) findViewById(R.id.poetry_detail_layout);
        post_layout.setVisibility(showWork ? View.VISIBLE : View.GONE);
        initPoetry();
        post_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the work search with request code 11. The chosen work comes back in
                // onActivityResult.
                Intent intent = new Intent(NormalWriteActivity.this, SearchActivity.class);
                intent.putExtra("type", "writework");
                startActivityForResult(intent, 11);
            }
        });
    }


    /**
     * Shows the selected work as author《title》, left-aligned with a 20dp margin, or, when no work
     * is set, shows the prompt string centred with a 50dp margin.
     */
    private void initPoetry() {
        if (work != null) {
            postText.setText(work.getAuthor() + "《" + work.getTitle() + "》");
            // The layout params are changed in place, so a later call needs requestLayout for the
            // new margin to take effect.
            RelativeLayout.LayoutParams postParams = (RelativeLayout.LayoutParams) postText.getLayoutParams();
            postParams.leftMargin = Utils.dip2px(NormalWriteActivity.this, 20);
            postText.setGravity(Gravity.LEFT);
        } else {
            postText.setText(getString(R.string.cr_choosework));
            RelativeLayout.LayoutParams postParams = (RelativeLayout.LayoutParams) postText.getLayoutParams();
            postParams.leftMargin = Utils.dip2px(NormalWriteActivity.this, 50);
            postText.setGravity(Gravity.CENTER);
        }
    }

    private void initTag() {
        tagFlow = (FlowLayout) findViewById(R.id.tag_line);
        // A tag passed in the intent is chosen from the start: its id is recorded here and addTag
        // shows its chip.
        if (postTag != null) {
            tagIds.add(postTag.getObjectId());
        }
        // Chip that opens the tag square. It stays the last child of tagFlow because addTag
        // inserts before it.
        addTagView = new TagView(this, "", 1);
        addTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(NormalWriteActivity.this, TagSquareActivity.class).putExtra("from", "create"), tag_code);

            }
        });
        tagFlow.addView(addTagView);
        addTag(postTag);
    }


    /**
     * Adds a chip for newTag just before the add chip and hides the add chip, so only one tag can
     * be shown at a time. The caller records the tag id, and the chip's delete handler undoes both
     * changes. Null input does nothing.
     */
    private void addTag(final AVObject newTag) {
        if (newTag != null) {
            addTagView.setVisibility(View.GONE);
            final TagView tagView = new TagView(this, newTag.getString("name"), 0);
            // getChildCount() - 1 is the add chip's index, so the new chip is inserted in front of
            // it.
            tagFlow.addView(tagView, tagFlow.getChildCount() - 1);
            tagView.setTagListener(new TagView.DeleteTagListener() {
                @Override
                public void delete() {
                    tagFlow.removeView(tagView);
                    addTagView.setVisibility(View.VISIBLE);
                    String id = newTag.getObjectId();
                    tagIds.remove(id);
                    pendingTagIds.remove(id);//待审核列表
                }
            });
        }
    }

    /**
     * 初始化图片展示
     */
    private void initGrid() {
        gridview = (RecyclerView) findViewById(R.id.gridview);
        if (!showImg) {
            gridview.setVisibility(View.GONE);//不显示图片
            return;
        }
        // Shows images three per row. list starts with only the placeholder, so the grid first
        // shows just the add cell.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridview.setLayoutManager(gridLayoutManager);
        list.add("");
        adapter = new GridImageAdapter(list, this);
        gridview.setAdapter(adapter);
        adapter.setListener(new GridImageAdapter.GridAdapterListener() {
            @Override
            public void add() {
                // A toast replaces the picker when list already holds 10 entries.
                if (list.size() == 10) {
                    ToastUtils.shortShowToast("最多可上传9张图片");
                } else {
                    selectWritingImage();
                }
            }

            // Removes the tapped entry and puts the add cell back when fewer than 9 entries remain
            // and no placeholder exists. For example, with nine images and no placeholder,
            // deleting one leaves 8 entries and an empty string is appended, giving 9. The same
            // index is then removed from urlList, which stays aligned because the placeholder is
            // always last.
            @Override
            public void delete(int position) {
                list.remove(position);
                adapter.notifyItemRemoved(position);
                if (list.size() < 9 && !list.contains("")) {
                    list.add("");
                    adapter.notifyItemInserted(list.size() - 1);
                }
                // Rebinds the shifted cells so that their positions, used by the delete callback,
                // stay current.
                adapter.notifyItemRangeChanged(position, list.size());
                urlList.remove(position);
            }
        });
        // Allows dragging in all four directions and disables swiping, because the swipe flags are
        // 0.
        ItemTouchHelper.Callback mCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // The add cell can neither be moved nor be a drop target, which keeps it at the
                // end of list.
                if (list.get(fromPosition).equals("")) return false;
                if (list.get(toPosition).equals("")) return false;
                // Moves the item by adjacent swaps, applied to both lists so they stay aligned.
                // Moving from 0 to 2 swaps (0,1) and then (1,2): the item ends at index 2 and the
                // two items between shift up by one.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(list, i, i + 1);
                        Collections.swap(urlList, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(list, i, i - 1);
                        Collections.swap(urlList, i, i - 1);
                    }
                }
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };
        itemTouchHelper = new ItemTouchHelper(mCallback);
        itemTouchHelper.attachToRecyclerView(gridview);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 11 is the work search, 12 the brush, req_cod (101) the user search, and
        // tag_code (113) the tag square. Any other result is passed to rxMatisseUtil for camera
        // and album results.
        if (requestCode == 11) {
            if (data == null) return;
            work = data.getParcelableExtra("work");
            if (work != null) {
                initPoetry();
                // Needed because initPoetry changed postText's margin directly on its layout
                // params.
                postText.requestLayout();
            }
        } else if (requestCode == 12) {
            if (data == null) return;
            String brushUrl = data.getStringExtra("brushUrl");
            // Inserts the brush image before the placeholder. If that makes 10 entries, the
            // placeholder at index 9 is dropped, so nine images fill the grid with no add cell.
            list.add(list.size() - 1, brushUrl);
            if (list.size() == 10) {
                list.remove(9);
            }
            adapter.notifyDataSetChanged();
            urlList.add(brushUrl);
        } else if (requestCode == req_cod && data != null) {
            AVUser av = data.getParcelableExtra("user");
            L.i("av==" + av);
            if (av != null) {
                // Appends "@name" at the end of the text and moves the cursor after it.
                commentContent.append("@" + av.getUsername());
                int position = commentContent.getText().length();
                commentContent.setSelection(position);
                // The user id and the mention text are added at the same index so that the delete
                // handler in initAtLine can remove them together.
                usIds.add(av.getObjectId());
                mList.add("@" + av.getUsername());
            }
        } else if (requestCode == tag_code && data != null) {
            PostTag tag = data.getParcelableExtra("postTag");
            if (tag != null) {
                // A tag whose id is already in tagIds only shows a toast. Otherwise the chip is
                // added and the id recorded.
                if (tagIds.contains(tag.getObjectId())) {
                    showToastInfo("话题已添加");
                } else {
                    addTag(tag);
                    tagIds.add(tag.getObjectId());
                }
            }
        } else {
            rxMatisseUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Receives picked or captured image paths. pickPhonto limits the count to the free slots, so
     * for example 3 images plus the placeholder (4 entries) allows 6 more, reaching 10 entries,
     * after which the placeholder at index 9 is removed.
     */
    private OnImageSelectListener onImageSelectListener = new OnImageSelectListener() {
        @Override
        public void onImageLoaded(List<String> fileList) {
            if (fileList != null && fileList.size() > 0) {
                list.addAll(list.size() - 1, fileList);
                if (list.size() == 10) {
                    list.remove(9);
                }
                adapter.notifyDataSetChanged();
                // Paths are appended to urlList in the same order they were inserted into list.
                urlList.addAll(fileList);
            }
        }
    };

    /**
     * 取消
     */
    public void cancelWriteNote(View v) {
        showSaveAlert();
    }

    /**
     * The checks run in order: login, non-empty text, the work if needWork, at least one image if
     * needImg, and no upload in progress. Each failed check shows a message or opens login, then
     * returns.
     */
    public void onSubmitWritingToServer(View v) {
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (TextUtils.isEmpty(commentContent.getText().toString().trim())) {
            DialogFactory.hintDialog(this, "文字不能为空");
            return;
        }
        if (needWork && work == null) {
            showToastInfo("请选择作品");
            return;
        }
        if (needImg && urlList.size() < 1) {
            showToastInfo("请选择图片");
            return;
        }
        // count is non-zero only while an image upload chain is running, so this blocks a second
        // submission during it.
        if (count != 0) {
            showToastInfo("正在上传，请勿重复操作");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认上传吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The draft is cleared as soon as the user confirms, before the upload
                        // begins.
                        clearDraft();
                        commitPost();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Shows the progress dialog and starts the chain with the first image, or creates the post
     * directly when there are no images. avFileList is emptied first so ids from an earlier
     * attempt are not sent.
     */
    private void commitPost() {
        dialog.show();
        avFileList.clear();
        if (urlList != null && urlList.size() > 0) {
            upLoadImg(urlList.get(0));
        } else {
            upPost(null);
        }
    }

    /**
     * Uploads one image. On success it saves an AVFile for the returned url, records its id and
     * increments count, then either uploads urlList.get(count) or, once count equals
     * urlList.size(), creates the post and resets count. With three images the uploads run in
     * order for indices 0, 1 and 2, and the third success calls upPost with three ids.
     */
    private void upLoadImg(final String uri) {
        final OssManager ossManager = OssManager.getInstance();
        // The listener is set before upload, and later uploads in the chain reuse the same
        // ossManager and listener.
        ossManager.init();
        ossManager.setOssListener(new OssManager.OssUpListener() {
            @Override
            public void upSucess(String url) {
                // The AVFile name gets ".gif" when the local path ends in "gif", and ".png"
                // otherwise.
                String head = uri.endsWith("gif") ? ".gif" : ".png";
                final AVFile avFile = new AVFile("android_writing" + head, url, null);
                avFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            avFileList.add(avFile.getObjectId());
                            count += 1;
                            if (count == urlList.size()) {
                                upPost(avFileList);
                                count = 0;
                            } else {
                                ossManager.upload(urlList.get(count));
                            }
                        } else {
                            ToastUtils.shortShowToast("上传失败，请重新上传");
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            count = 0;
                            avFileList.clear();
                        }
                    }
                });
            }

            @Override
            public void upFail() {
                ToastUtils.shortShowToast("上传失败，请重新上传");
                if (dialog != null) {
                    dialog.dismiss();
                }
                count = 0;
                avFileList.clear();
            }
        });
        ossManager.upload(uri);
    }

    /**
     * Number of images fully uploaded in the current chain. It is also the index of the next image
     * to upload.
     */
    private int count = 0;
    /**
     * AVFile object ids collected in upload order and passed to upPost.
     */
    private List<String> avFileList = new ArrayList<>();

    /**
     * Sends the post to the createPost cloud function. Only the channel, title and text are always
     * included. workId, the image fields, mentioned user ids, tag ids and pending tag ids are
     * added only when present.
     */
    private void upPost(List<String> imgIds) {

        Map<String, Object> params = new HashMap<>();
        params.put("channelId", channelId);
        if (work != null) {
            params.put("workId", work.getObjectId());
        }
        params.put("title", quoteTitle.getText().toString().trim());
        // The title is trimmed here but the text is sent as typed.
        params.put("text", commentContent.getText().toString());
        if (imgIds != null && imgIds.size() > 0) {
            params.put("imageIds", imgIds);
            // The image size sent is that of the first grid entry decoded as a local file. If
            // decoding yields no bitmap or throws, both dimensions default to 100.
            Bitmap map = null;
            try {
                map = BitmapFactory.decodeFile(list.get(0));
            } catch (Exception e) {
            }
            params.put("imageWidth", map == null ? 100 : map.getWidth());
            params.put("imageHeight", map == null ? 100 : map.getHeight());
        }
        if (usIds != null && usIds.size() > 0) {
            params.put("includeUserIds", usIds);
        }
        if (tagIds != null && tagIds.size() > 0) {
            params.put("tagIds", tagIds);
        }
        if (pendingTagIds != null && pendingTagIds.size() > 0) {
            params.put("pendingTagIds", pendingTagIds);
        }
        AVCloud.rpcFunctionInBackground("createPost", params, new FunctionCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException avError) {
                // The dialog is dismissed whatever the outcome, so a failed call leaves the screen
                // editable.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (avError == null && avObject != null) {
                    showToastInfo("发布成功");
                    // The new post's id is stored in Constant.staticPostID before the screen
                    // closes.
                    Constant.staticPostID = avObject.getObjectId();
                    finish();
                } else if (avError != null) {
                    showToastInfo(avError.getMessage());
                }
            }
        });

    }

    /**
     * 上传图片
     */
    public void selectWritingImage() {
        // Camera and album are always offered. A third option is added only on tablets, and only
        // when channelId equals one of two fixed ids, each with its own label.
        List<String> selectBtns = new ArrayList<>();
        selectBtns.add("拍照");
        selectBtns.add(getString(R.string.pernalinfomation_album));
        if (ScreenUtils.isTabletDevice(this)) {
            if ("56ebd9b4816dfa0052dc3618".equals(channelId)) {
                selectBtns.add(getString(R.string.shouxie));
            } else if ("56ebdd3f731956005d0d557f".equals(channelId)) {
                selectBtns.add(getString(R.string.shouhui));
            }
        }
        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(selectBtns, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Menu positions match the order of selectBtns, so position 2 exists only when the
                // third option was added. It opens BrushActivity with request code 12.
                switch (position) {
                    case 0: //拍照
                        rxMatisseUtil.takePhoto();
                        break;
                    case 1: //从相册中选择
                        // 10 minus the list size counts the placeholder in the size, so this is
                        // the number of free image slots out of nine.
                        rxMatisseUtil.pickPhonto(10 - list.size());
                        break;
                    case 2: //手写或手绘
                        Intent intent = new Intent(NormalWriteActivity.this, BrushActivity.class);
                        startActivityForResult(intent, 12);
                        break;
                }
                builder.dismiss();
            }
        });
    }

    private RelativeLayout atLine;

    /**
     * Request code for the user search. mList holds the inserted mention strings and usIds the
     * matching user ids, at the same indices.
     */
    private int req_cod = 101;
    private List<String> mList = new ArrayList<>();
    private List<String> usIds = new ArrayList<>();

    /**
     * @ 行
     */
    private void initAtLine() {
        atLine = (RelativeLayout) findViewById(R.id.at_line);
        atLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(NormalWriteActivity.this, SearchUserActivity.class).putExtra("type", "at"), req_cod);
            }
        });
        // The @ row is visible only while the soft keyboard is shown.
        new SoftKeyBoardListener(this).setOnSoftKeyBoardChangeListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                L.i("soh==show" + height);
                atLine.setVisibility(View.VISIBLE);
            }

            @Override
            public void keyBoardHide(int height) {
                L.i("soh==hide" + height);
                atLine.setVisibility(View.GONE);
            }
        });
        commentContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On key code 67 going down, looks for a mention that contains the cursor and
                // deletes all of it instead of one character.
                if (keyCode == 67 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int startposition = commentContent.getSelectionStart();//光标
                    try {
                        int index = 0;
                        // Each mention is searched from the position of the previous match. A
                        // cursor with start < cursor <= start + length counts as inside. For
                        // example, with "hi @bob" the mention "@bob" starts at 3 with length 4, so
                        // a cursor at 7 removes it, leaving "hi " with the cursor at 3.
                        for (int i = 0; i < mList.size(); i++) {

                            index = commentContent.getText().toString().indexOf(mList.get(i), index);
                            if (index != -1) {
                                if (startposition > index && startposition <= index + mList.get(i).length()) {
                                    String ct = commentContent.getText().toString();
                                    String text = ct.substring(0, index) + ct.substring(index + mList.get(i).length());
                                    commentContent.setText(text);
                                    // Removing index i from both lists keeps the mention texts and
                                    // user ids paired.
                                    mList.remove(i);
                                    usIds.remove(i);
                                    commentContent.setSelection(index);
                                    // Returning true consumes the key, so no extra character is
                                    // deleted after the mention is removed.
                                    return true;
                                }
                            } else {
                                index += mList.get(i).length();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same draft prompt as the cancel button instead of closing
        // the screen at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSaveAlert();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When the trimmed text is empty, clears the drafts and closes without asking. Otherwise it
     * asks whether to save. Saving stores the current title and text as drafts, and cancelling
     * clears them, and both choices close the screen.
     */
    private void showSaveAlert() {
        if (TextUtils.isEmpty(commentContent.getText().toString().trim())) {
            clearDraft();
            finish();
        } else {
            AlertDialog alert = new AlertDialog.Builder(NormalWriteActivity.this)
                    .setMessage("需要保存草稿吗？")
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SharedParametersService.saveStringValue(NormalWriteActivity.this, SharedParametersService.POST_TITLE_DRAFT, quoteTitle.getText().toString());
                            SharedParametersService.saveStringValue(NormalWriteActivity.this, SharedParametersService.POST_CREATE_DRAFT, commentContent.getText().toString());
                            showToastInfo("保存成功");
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            clearDraft();
                            finish();
                        }
                    })
                    .show();
            // On tablets the dialog is widened to 90% of the screen width after show(), once its
            // window exists.
            if (ScreenUtils.isTabletDevice(this) && (alert.getWindow() != null)) {
                alert.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(NormalWriteActivity.this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Stores empty strings rather than removing the keys. initCanvasView treats empty values as no
     * draft.
     */
    private void clearDraft() {
        SharedParametersService.saveStringValue(this, SharedParametersService.POST_TITLE_DRAFT, "");
        SharedParametersService.saveStringValue(this, SharedParametersService.POST_CREATE_DRAFT, "");
    }

}
