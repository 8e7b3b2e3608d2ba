/*
 * Shows a dialog for choosing a text font and applies the choice, either for poetry or for other
 * text. The singleton fetches the font groups once from a cloud function and keeps them in the
 * static fontMap, keyed by group id. changeFont opens the menu right away when that cache has
 * entries. A click is routed by the code from fontChoose to one of three paths: select a
 * downloaded font, download the font and then select it, or open a payment dialog. A selection
 * saves the font id, the group id and the group's string form under keys that depend on isPoetry.
 * Afterwards the DownLoadCompleteLisention is told through checkComplete for a downloaded font, or
 * through loadComplete after a download.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.widget.FontPayDialog;
import com.daltetec.com.xichuangzhu.widget.TextFontDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TextFontDownloader {

    public static final String SIYUAN = "5bfff9a344d904005f8eaf50";
    public static final String SYSTEMID = "5c0b87a9303f39005f7233e5";
    public static final String WENYUEID = "5c00a330808ca400729ac8d9";
    /**
     * Filled only by getFonts, which replaces the whole map on each non-empty result. Insertion
     * order keeps the menu in server order.
     */
    public static LinkedHashMap<String, FontGroup> fontMap;
    public static List<String> tagList;
    /**
     * When tagIndex is a valid index into tagList, each group offers its font for that tag.
     * Otherwise each group offers its default font.
     */
    public static int tagIndex;
    /**
     * Created eagerly, so every caller shares one listener slot and one cache.
     */
    private static TextFontDownloader downloader = new TextFontDownloader();
    private DownLoadCompleteLisention loadCompleteLisention;

    public static TextFontDownloader getInstance() {
        return downloader;
    }

    public void changeFont(final Context context, final boolean isPoetry) {

        // The server is asked only while the cache is null or empty.
        if (fontMap != null && fontMap.size() > 0) {
            showFontMenu(context, isPoetry);
        } else {
            getFonts(context, isPoetry);
        }
    }

    public List<Font> initFontData() {
        ArrayList<Font> list = new ArrayList<>();
        // Assumes fontMap is filled; the menu is only built after the cache has entries.
        List<FontGroup> fontGroupList = new ArrayList<>(fontMap.values());
        for (FontGroup f : fontGroupList) {
            if (tagList != null && (tagIndex < tagList.size())) {
                // Groups that have no font for the current tag are left out of the menu.
                Font font = f.getFontByTag(tagList.get(tagIndex));
                if (font != null) {
                    list.add(font);
                }
            } else {
                // An out-of-range index is reset to 0. The default font is used for this and every
                // later group in this pass.
                tagIndex = 0;
                if (f.getFont() != null)
                    list.add(f.getFont());
            }
        }
        return list;
    }

    private void showFontMenu(final Context context, final boolean isPoetry) {

        final List<Font> menus = initFontData();
        final TextFontDialog.Builder builder = new TextFontDialog.Builder(context, isPoetry);
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Font fontModel = menus.get(position);
                int flag = fontChoose(fontModel);
                // Codes 0, 3 and 6 mean the font is already downloaded and usable: a VIP font for
                // a VIP user, a free font, or a bought paid font.
                if (flag == 0 || flag == 3 || flag == 6) {
                    // Clicking the current font does nothing, and the menu stays open.
                    if(fontModel.isChecked(context,isPoetry)){
                        return;
                    }
                    if (isPoetry) {
                        SharedParametersService.saveStringValue(context, "FONT_ID_POETRY", fontModel.getObjectId());
                        SharedParametersService.saveStringValue(context, "FONT_GROUP_POETRY", fontModel.getGroupId());
                        FontGroup useGroup = fontMap.get(fontModel.getGroupId());
                        // The whole group is saved as a string next to the ids, under a key that
                        // depends on isPoetry.
                        SharedPreferenceUtils.save(context, useGroup.toString(), "FONT_GROUP_MODEL_POETRY");
                    } else {
                        SharedParametersService.saveStringValue(context, "FONT_ID", fontModel.getObjectId());
                        SharedParametersService.saveStringValue(context, "FONT_GROUP", fontModel.getGroupId());
                        FontGroup useGroup = fontMap.get(fontModel.getGroupId());
                        SharedPreferenceUtils.save(context, useGroup.toString(), "FONT_GROUP_MODEL");
                    }
                    if (loadCompleteLisention != null) {
                        loadCompleteLisention.checkComplete();
                    }
                    builder.dismiss();
                } else if (flag == 1 || flag == 4 || flag == 7) {
                    loadFont(FileUtils.getXczDbPath() + fontModel.getObjectId(), fontModel.getUrl(), context, isPoetry, fontModel);
                    builder.dismiss();
                } else if (flag == 2) {
                    // Code 2 is a VIP font for a non-VIP user. The payment dialog opens with no
                    // pay listener, so the menu stays open.
                    new FontPayDialog(context, fontModel).show();
                } else if (flag == 5) {
                    // Code 5 is a paid font not yet bought. After payment the download starts and
                    // the menu closes.
                    FontPayDialog fontPayDialog = new FontPayDialog(context, fontModel);
                    fontPayDialog.setPayListener(new FontPayDialog.PayInterface() {
                        @Override
                        public void doPay() {
                            loadFont(FileUtils.getXczDbPath() + fontModel.getObjectId(), fontModel.getUrl(), context, isPoetry, fontModel);
                            builder.dismiss();//购买后关掉菜单窗口
                        }
                    });
                    fontPayDialog.show();
                }
            }
        });
    }

    public void loadFont(final String downPath, String url, final Context context, final boolean isPoetry, final Font font) {
        final UploadingDialog dialog = new UploadingDialog(context, "下载中...");
        // The progress dialog cannot be cancelled, so the user waits for success or failure.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        DownloadUtil.get().download(url, downPath, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ToastUtils.shortShowToast("下载完成");
                        L.i("succ---");
                        // Saves the choice the same way as selecting a font that is already
                        // downloaded, and then calls loadComplete instead of checkComplete.
                        if (isPoetry) {
                            SharedParametersService.saveStringValue(context, "FONT_ID_POETRY", font.getObjectId());
                            SharedParametersService.saveStringValue(context, "FONT_GROUP_POETRY", font.getGroupId());
                            FontGroup useGroup = fontMap.get(font.getGroupId());
                            SharedPreferenceUtils.save(context, useGroup.toString(), "FONT_GROUP_MODEL_POETRY");
                        } else {
                            SharedParametersService.saveStringValue(context, "FONT_ID", font.getObjectId());
                            SharedParametersService.saveStringValue(context, "FONT_GROUP", font.getGroupId());
                            FontGroup useGroup = fontMap.get(font.getGroupId());
                            SharedPreferenceUtils.save(context, useGroup.toString(), "FONT_GROUP_MODEL");
                        }
                        if (loadCompleteLisention != null) {
                            loadCompleteLisention.loadComplete();
                        }
                    }
                });
            }

            @Override
            public void onDownloading(final int progress) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setText("下载中...    " + progress + " %");
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ToastUtils.shortShowToast("下载失败");
                        L.i("fail---");
                        // After a failure, whatever was written at downPath is deleted, and no
                        // choice is saved.
                        FileUtils.deleteFile(downPath);
                    }
                });

            }
        });

    }

    public void setComplete(DownLoadCompleteLisention completeListenner) {
        this.loadCompleteLisention = completeListenner;
    }

    /**
     * Returns the action code for a font: VIP 0 or 1 for a VIP user, otherwise 2; paid 6 or 7 if
     * bought, otherwise 5; free 3 or 4. The VIP test comes first, so a font flagged both VIP and
     * paid follows the VIP rules. For example, a bought paid font that is not yet downloaded gives
     * 7, which starts a download.
     */
    public int fontChoose(Font model) {
        if (model.isVip()) {
            if (Utils.isVip(AVUser.getCurrentUser())) {
                if (!model.isLoad()) {
                    return 1;
                }
                return 0;
            } else {
                return 2;
            }
        } else if (model.isPay()) {
            if (model.isBought()) {
                if (model.isLoad()) {
                    return 6;
                }
                return 7;
            }
            return 5;
        } else {
            if (model.isLoad()) {
                return 3;
            }
            return 4;
        }
    }

    private void getFonts(final Context context, final boolean isPoetry) {
        AVCloud.rpcFunctionInBackground("getAllFontGroupsWithBoughtStatus", null, new FunctionCallback<List<FontGroup>>() {
            @Override
            public void done(List<FontGroup> object, AVException e) {
                // A null or empty result does nothing: no menu opens, and the error in e is not
                // shown.
                if (object != null && object.size() > 0) {
                    fontMap = new LinkedHashMap<>();
                    for (FontGroup f : object) {
                        fontMap.put(f.getObjectId(), f);
                    }
                    showFontMenu(context, isPoetry);
                }

            }
        });
    }

    /**
     * Callbacks for when a font choice has been applied.
     */
    public interface DownLoadCompleteLisention {
        void loadComplete();

        void checkComplete();
    }
}
