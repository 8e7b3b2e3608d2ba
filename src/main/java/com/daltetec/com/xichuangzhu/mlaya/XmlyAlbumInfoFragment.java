/*
 * Shows the details of one XTAlbum taken from the "xtAlbum" parcelable argument: an announcer
 * section, an intro section, an outline image, a comment image and a purchase section. initView
 * fills each section once, hiding it or setting placeholder text when its fields are empty. Tall
 * images are shown as a first piece plus extra ImageViews, each loaded from a URL that
 * Utils.getCropByHeight builds from the image URL, an offset and a height of 1000. For the
 * announcer and intro images, the container of extra pieces starts hidden when the image is at
 * least 1000 tall. onClick shows these containers when their expand controls are tapped.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.Utils;

public class XmlyAlbumInfoFragment extends Fragment implements View.OnClickListener {
    private View view;
    private TextView annouIntro;
    private ImageView annouIv;
    private RelativeLayout annoLine;
    private LinearLayout annoMore;
    private LinearLayout annoExpand;

    private TextView xmlyInto;
    private ImageView introIv;
    private RelativeLayout introLine;
    private LinearLayout introMore;
    private LinearLayout introExpand;
    private TextView buyIntro;
    private ImageView buyIv;
    private LinearLayout buyTitleLine;
    private LinearLayout comTitleLine;

    private LinearLayout outTitleLine;
    private LinearLayout expandLine;
    private ImageView outIv;
    private ImageView xmcomIv;
    private XTAlbum xtAlbum;
    private LinearLayout outMoreLine;

    private RelativeLayout imgSpan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_xmly_album_info, container, false);
        if (getArguments() != null) {
            xtAlbum = getArguments().getParcelable("xtAlbum");
        }
        L.i("xtAlbum--"+xtAlbum);
        initView();
        return view;
    }

    private void initView() {
        // Without an album nothing is looked up or bound: the view fields stay null and no click
        // listener is attached, so the inflated layout is shown as it is.
        if(xtAlbum==null){
            return;
        }
        annouIntro = view.findViewById(R.id.annouIntro);
        annouIv = view.findViewById(R.id.annouIv);
        annoLine = view.findViewById(R.id.annoLine);
        annoMore = view.findViewById(R.id.annoMore);
        annoExpand = view.findViewById(R.id.annoexpand);

        xmlyInto = view.findViewById(R.id.xmlyIntro);
        introIv = view.findViewById(R.id.introIv);
        introLine = view.findViewById(R.id.introline);
        introMore = view.findViewById(R.id.introMore);
        introExpand = view.findViewById(R.id.introexpand);
        buyIntro = view.findViewById(R.id.buyIntro);
        buyIv = view.findViewById(R.id.buyIv);

        outTitleLine = view.findViewById(R.id.xmlyoutLine);
        comTitleLine = view.findViewById(R.id.xmlycomLine);
        buyTitleLine = view.findViewById(R.id.xmlybuyLine);

        expandLine = view.findViewById(R.id.xmlyexpand);
        outIv = view.findViewById(R.id.xmlyoutIv);
        xmcomIv = view.findViewById(R.id.xmcomIv);
        outMoreLine = view.findViewById(R.id.xmoutMore);
        imgSpan = view.findViewById(R.id.xmlyOutImg);
        // The outline image and its expand row both show outMoreLine. The announcer and intro
        // expand rows each show their own container.
        outIv.setOnClickListener(this);
        expandLine.setOnClickListener(this);
        annoExpand.setOnClickListener(this);
        introExpand.setOnClickListener(this);

        // The placeholder is used only when both the intro text and the cover are empty. Otherwise
        // the section line is shown and each part is filled if present.
        if (TextUtils.isEmpty(xtAlbum.getAnnouncerIntro()) && TextUtils.isEmpty(xtAlbum.getAnnouncerCover())) {
            annouIntro.setText("暂无内容");
        } else {
            annoLine.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(xtAlbum.getAnnouncerIntro())) {
                annouIntro.setText(xtAlbum.getAnnouncerIntro());
            }
            if (!TextUtils.isEmpty(xtAlbum.getAnnouncerCover())) {
                L.i("anno--"+xtAlbum.getAnnouncerCover());
                annouIv.setVisibility(View.VISIBLE);
                annoMore.setVisibility(View.VISIBLE);
                // Heights are compared against this piece size. The piece at offset 0 goes into
                // annouIv.
                int maxheight = 1000;
                String url = Utils.getCropByHeight(xtAlbum.getAnnouncerCover(), 0, maxheight);
                int annouHeight = xtAlbum.getAnnouHeight();
                L.i("getAnnouHeight===="+annouHeight);
                ImageUtils.loadImage(url, annouIv);
                // A cover shorter than 1000 adds no extra pieces, so annoMore is shown at once and
                // the expand row is hidden. Taller covers keep annoMore hidden behind annoExpand
                // until it is tapped.
                if (annouHeight < maxheight){
                    annoExpand.setVisibility(View.GONE);
                    annoMore.setVisibility(View.VISIBLE);
                }
                else {
                    annoExpand.setVisibility(View.VISIBLE);
                    annoMore.setVisibility(View.GONE);
                }
                // Adds one ImageView for each further 1000 of height. For annouHeight 2500 the
                // loop runs with i = 1000 and 2000 and adds two views. For 2000 it runs only with
                // i = 1000, since 2000 is not below the height.
                for (int i = maxheight; i < annouHeight; i += maxheight) {
                    String outUrl = Utils.getCropByHeight(xtAlbum.getAnnouncerCover(), i, maxheight);
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setAdjustViewBounds(true);
                    ImageUtils.loadImage(outUrl, imageView);
                    annoMore.addView(imageView);
                }
            }else {
                annouIv.setVisibility(View.GONE);
                annoMore.setVisibility(View.GONE);
            }
        }

        if (TextUtils.isEmpty(xtAlbum.getXmlyIntro()) && TextUtils.isEmpty(xtAlbum.getIntroCover())) {
            xmlyInto.setText("暂无内容");
        } else {
            introLine.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(xtAlbum.getXmlyIntro())) {
                xmlyInto.setText(xtAlbum.getXmlyIntro());
                // Toggles between 10 lines and unlimited. getLayout is null before the text is
                // laid out, so taps before then do nothing. A line count of exactly 10 is read as
                // collapsed; any other count, including a short text under 10 lines, sets the
                // limit back to 10.
                xmlyInto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (xmlyInto.getLayout()!=null){
                            if(xmlyInto.getLayout().getLineCount()==10){
                                xmlyInto.setMaxLines(Integer.MAX_VALUE);
                            }else {
                                xmlyInto.setMaxLines(10);
                            }
                        }
                    }
                });
            }
            if (!TextUtils.isEmpty(xtAlbum.getIntroCover())) {
                introIv.setVisibility(View.VISIBLE);
                introMore.setVisibility(View.VISIBLE);
                // Same piece scheme as the announcer cover, using introHeight and introMore.
                int maxheight = 1000;
                String url = Utils.getCropByHeight(xtAlbum.getIntroCover(), 0, maxheight);
                int introHeight = xtAlbum.getIntroHeight();
                L.i("getIntroHeight===="+introHeight);
                ImageUtils.loadImage(url, introIv);
                if (introHeight < maxheight){
                    introExpand.setVisibility(View.GONE);
                    introMore.setVisibility(View.VISIBLE);
                }
                else{
                    introExpand.setVisibility(View.VISIBLE);
                    introMore.setVisibility(View.GONE);
                }
                for (int i = maxheight; i < introHeight; i += maxheight) {
                    String outUrl = Utils.getCropByHeight(xtAlbum.getIntroCover(), i, maxheight);
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setAdjustViewBounds(true);
                    ImageUtils.loadImage(outUrl, imageView);
                    introMore.addView(imageView);
                }
            }else {
                introIv.setVisibility(View.GONE);
                introMore.setVisibility(View.GONE);
            }
        }

        L.i("annouttttt--"+xtAlbum.getOutLineUrl());
        // The outline uses the same 1000-high pieces but has no height check. expandLine and
        // outMoreLine keep their layout visibility until onClick.
        int maxheight = 1000;
        String outurl = Utils.getCropByHeight(xtAlbum.getOutLineUrl(), 0, maxheight);
        int outHeight = xtAlbum.getOutHeight();
        L.i("getOutHeight===="+outHeight);
        if (TextUtils.isEmpty(xtAlbum.getOutLineUrl())) {
            outTitleLine.setVisibility(View.GONE);
            imgSpan.setVisibility(View.GONE);
        } else {
            ImageUtils.loadImage(outurl, outIv);
            // When outHeight is below 1000, including 0, the loop adds nothing and only the first
            // piece in outIv appears.
            for (int i = maxheight; i < outHeight; i += maxheight) {
                String outUrl = Utils.getCropByHeight(xtAlbum.getOutLineUrl(), i, maxheight);
                ImageView imageView = new ImageView(getActivity());
                imageView.setAdjustViewBounds(true);
                ImageUtils.loadImage(outUrl, imageView);
                outMoreLine.addView(imageView);
            }
        }
        // The comment image is loaded whole, not in pieces. An empty URL hides both its title row
        // and the image.
        if (TextUtils.isEmpty(xtAlbum.getCommentIvUrl())) {
            comTitleLine.setVisibility(View.GONE);
            xmcomIv.setVisibility(View.GONE);
        } else {
            ImageUtils.loadImage(xtAlbum.getCommentIvUrl(), xmcomIv);
        }

        // The section is hidden only when both text and cover are empty. With text alone, buyIv is
        // hidden; with a cover alone, buyIntro is left unset.
        if (TextUtils.isEmpty(xtAlbum.getBuyIntro()) && TextUtils.isEmpty(xtAlbum.getBuyCover())) {
            buyTitleLine.setVisibility(View.GONE);
            buyIntro.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(xtAlbum.getBuyIntro())) {
                buyIntro.setText(xtAlbum.getBuyIntro());
            }
            if (!TextUtils.isEmpty(xtAlbum.getBuyCover())) {
                ImageUtils.loadImage(xtAlbum.getBuyCover(), buyIv);
            } else {
                buyIv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each case shows its container and hides the control that opened it. The outline case
        // hides expandLine whether outIv or expandLine was tapped. Nothing in this code hides
        // these containers again.
        switch (view.getId()) {
            case R.id.annoexpand:
                annoMore.setVisibility(View.VISIBLE);
                annoExpand.setVisibility(View.GONE);
                break;
            case R.id.introexpand:
                introMore.setVisibility(View.VISIBLE);
                introExpand.setVisibility(View.GONE);
                break;
            case R.id.xmlyoutIv:
            case R.id.xmlyexpand:
                expandLine.setVisibility(View.GONE);
                outMoreLine.setVisibility(View.VISIBLE);
                break;
        }
    }
}
