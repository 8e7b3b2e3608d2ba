/*
 * Holds the picture handling shared by the share-card templates: subclasses assign imageView and
 * chosepic, call chosePicture when the card is tapped, and receive the result through setPicture.
 * How a picture is obtained depends on the host activity, since chosePicture only forwards to
 * ExcerptShareActivity or PoetryShareActivity. Subclasses also supply the view to share and a font
 * refresh, and may tighten canShare.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTemplate extends LinearLayout {
    private Context context;
    protected TextView chosepic;
    protected ImageView imageView;
    public boolean isAddPicture = false;

    private boolean needCrop = false;

    public BaseTemplate(Context context) {
        super(context);
        this.context = context;
    }

    abstract public View getShareView();

    abstract public void changeFont();

    /**
     * Returns a visibility constant, GONE for a VIP current user and VISIBLE otherwise, for
     * subclasses to apply to their upgrade prompt.
     */
    protected int showOpen() {
        return Utils.isVip(AVUser.getCurrentUser())?View.GONE : View.VISIBLE;
    }

    /**
     * The first menu entry opens ExcerptPictureActivity for a result, with request code 103 from
     * an ExcerptShareActivity host and 104 from a PoetryShareActivity host. The second asks the
     * host's choosePic to pick a local image with the given crop flag. With any other host
     * context, both entries only close the dialog.
     */
    protected void chosePicture(boolean needCrop) {
        this.needCrop = needCrop;
        List<String> list = new ArrayList<>();
        list.add("图库");
        list.add("相册");
        final MenuDialog.Builder builder = new MenuDialog.Builder(context);
        builder.showItem(list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        if (context instanceof ExcerptShareActivity) {
                            ((ExcerptShareActivity) context).startActivityForResult(new Intent(context, ExcerptPictureActivity.class), 103);
                        } else if (context instanceof PoetryShareActivity) {
                            ((PoetryShareActivity) context).startActivityForResult(new Intent(context, ExcerptPictureActivity.class), 104);
                        }
                        break;
                    case 1:
                        if (context instanceof ExcerptShareActivity) {
                            ((ExcerptShareActivity) context).choosePic(needCrop);
                        } else if (context instanceof PoetryShareActivity) {
                            ((PoetryShareActivity) context).choosePic(needCrop);
                        }
                        break;
                    default:
                        break;
                }
                builder.dismiss();
            }
        });
    }
    /**
     * A path starting with http, so https too, is loaded as is; anything else is treated as a
     * local file and wrapped in a file scheme URI for the image loader. path must be non-null, and
     * templates that never assign imageView ignore the call.
     */
    public void setPicture(String path) {
        L.i("path--" + path);
        if (imageView == null) {
            return;
        }
        if (path.startsWith("http")) {
            ImageUtils.loadImage(path, imageView);
            chosepic.setVisibility(GONE);
        } else {
            ImageUtils.loadImage(ImageDownloader.Scheme.FILE.wrap(path), imageView);
            chosepic.setVisibility(GONE);
        }
    }

    /**
     * Default gate for templates with no extra requirement; subclasses add their checks before
     * deferring here.
     */
    public boolean canShare() {
        return true;
    }
}
