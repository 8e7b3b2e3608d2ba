/*
 * Turns one mixed list of objects into a feed with three row kinds: a fixed tag-grid row at
 * position 0, header rows for tag objects, and album rows for XTAlbum entries. getItemViewType
 * picks the kind from the position and the element's runtime type. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder hands off to that holder's own bind method, which reads
 * the shared tagAlbums list by position. The list is the caller's own instance, so the caller must
 * call a notify method after changing it. Tapping a header or grid tag opens AlbumMoreActivity
 * with an AVObject under "tag"; tapping an album opens XmlyTrackActivity or shows a toast.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

public class XmlyTagAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Same instance the caller passed in. Position 0 always renders as the grid row, and that
     * element is never read for display.
     */
    private List<Object> tagAlbums;

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; they only
     * need to be distinct.
     */
    private final int TOP=2;
    private final int HEAD = 0;
    private final int ITEM = 1;

    public XmlyTagAdapter(Context context, List<Object> tagAlbums){
        this.context = context;
        this.tagAlbums = tagAlbums;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the tag grid, whatever object sits there; the fragment puts an
        // empty string in that slot.
        if (position == 0) {
            return TOP;
        } else {
            if (tagAlbums.get(position) instanceof XTAlbum) {
                return ITEM;
            }else if (tagAlbums.get(position) instanceof XTAlbumTag) {
                return HEAD;
            }
        }
        // Objects that are neither type also become header rows, and AlbumHeadHolder then casts
        // them to AVObject.
        return HEAD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEAD) {
            return new AlbumHeadHolder(LayoutInflater.from(context).inflate(R.layout.xmly_album_head, parent, false));
        } else if (viewType == ITEM){
            return new AlbumHolder(LayoutInflater.from(context).inflate(R.layout.xmly_album_item,parent,false));
        }else {
            return new AlbumTopHolder(LayoutInflater.from(context).inflate(R.layout.xmly_album_more,parent,false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, so the else branch only receives AlbumTopHolder, the one
        // other holder onCreateViewHolder creates.
        if (holder instanceof AlbumHolder) {
            ((AlbumHolder) holder).bindData(position);
        } else if (holder instanceof AlbumHeadHolder){
            ((AlbumHeadHolder) holder).initData(position);
        }else {
            ((AlbumTopHolder)holder).initData(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty feed instead of failing.
        return tagAlbums == null ? 0 : tagAlbums.size();
    }

    class AlbumHolder extends RecyclerView.ViewHolder{
        private TextView title, desc, count, ab_paid;
        private ImageView albumIv;
        private View root;
        public AlbumHolder(View itemView) {
            super(itemView);
            albumIv = itemView.findViewById(R.id.ab_cover);
            title = itemView.findViewById(R.id.ab_title);
            desc = itemView.findViewById(R.id.ab_desc);
            count = itemView.findViewById(R.id.ab_count);
            ab_paid = itemView.findViewById(R.id.ab_paid);
            root = itemView;
        }

        /**
         * Looks the element up by position on every bind, so a rebind after a notify shows current
         * data. A non-album element leaves the recycled views as they were.
         */
        public void bindData(int pos) {
            Object object = tagAlbums.get(pos);
            if (object instanceof XTAlbum) {
                XTAlbum album = (XTAlbum) object;
                //加载封面
                ImageUtils.loadImage(album.getCoverUrl(),albumIv);
                title.setText(album.getTitle());
                // A null or empty description falls back to the title, so the title then appears
                // twice in the row.
                if (TextUtils.isEmpty(album.getDesc())) {
                    desc.setText(album.getTitle());
                } else {
                    desc.setText(album.getDesc());
                }
                // For example, a track count of 12 displays as "12 " followed by the xmji string.
                count.setText(album.getTrackCount()+" "+context.getString(R.string.xmji));
                //是否购买
                if (album.isBought()) {
                    ab_paid.setText(context.getString(R.string.xmhasbuy));
                    ab_paid.setVisibility(View.VISIBLE);
                } else {
                    //喜马拉雅付费
                    if (album.isXMPaid()) {
                        ab_paid.setVisibility(View.VISIBLE);
                        ab_paid.setText(context.getString(R.string.xmpay));
                    }else {
                        if (album.getPayKind() == 1) {
                            ab_paid.setVisibility(View.VISIBLE);
                            ab_paid.setText(context.getString(R.string.xmvip));
                        }else {
                            ab_paid.setVisibility(View.GONE);
                        }
                    }
                }
                // A new listener on each bind replaces the one left by the album previously bound
                // to this recycled view. Only kind 1 opens the track screen, with the album under
                // "xtAlbum"; other kinds show a toast.
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (album.getKind() == 1) {
                            context.startActivity(new Intent(context, XmlyTrackActivity.class).putExtra("xtAlbum", album));
                        }else {
                            ToastUtils.shortShowToast("敬请期待");
                        }
                    }
                });
            }
        }
    }

    class AlbumHeadHolder extends RecyclerView.ViewHolder{
        private TextView name;
        private View root;
        public AlbumHeadHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.a_title);
            root = itemView;
        }

        /**
         * Reads the name field, then passes the same object to AlbumMoreActivity under "tag", the
         * key the grid cells also use.
         */
        public void initData(int position) {
            AVObject object = (AVObject) tagAlbums.get(position);
            name.setText(object.getString("name"));
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, AlbumMoreActivity.class).putExtra("tag", object));
                }
            });
        }
    }

    class AlbumTopHolder extends RecyclerView.ViewHolder{
        /**
         * Parallel to names: tags[i] is the id paired with names[i]. Both hold 12 entries, laid
         * out as 10 on the first pager page and 2 on the second. Index 0 has an empty id.
         */
        final String tags[] = {"", "5b1b429dfb4ffe0031345778", "5b1b441f67f356003191f352", "5b1b4424a22b9d0034acff35",
                "5b1b46acd50eee0031e9af9d", "5b1a62df9f5454003b06faba", "5b1b431d9f5454003d83356c",
                "5b1b448e17d009005ba0272d", "5b1dde5917d009003b14b61f", "5b1b42e0fe88c200367d108d", "5b1b446ba22b9d0034ad012e", "5b1b45099f54540035fe9bd0"};

        final String names[] = {"精品", "诗歌", "国学", "文学", "教育", "语文", "儿童", "文化", "戏曲", "音乐", "生活", "佛学"};

        private View tagDot, tagDot0, tagDot1;
        private ViewPager viewPager;
        public AlbumTopHolder(View itemView) {
            super(itemView);
            tagDot = itemView.findViewById(R.id.tag_dot);
            tagDot0 = itemView.findViewById(R.id.tag_dot0);
            tagDot1 = itemView.findViewById(R.id.tag_dot1);
            viewPager = itemView.findViewById(R.id.tag_vp);
            // The two-page grid is built in the constructor, so it is made once per holder and not
            // on every bind.
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View view =  LayoutInflater.from(context).inflate(R.layout.xttag_parlayout, null);
                    LinearLayout fl = view.findViewById(R.id.tag_firstLine);
                    LinearLayout sl = view.findViewById(R.id.tag_secLine);
                    // Page 0 fills two rows of five, indices 0–4 and then 5–9. Page 1 puts indices
                    // 10 and 11 in its first row.
                    if (position == 0) {
                        for (int i = 0; i < 5; i++) {
                            // Built locally from the id with only a name set, matching the shape
                            // of the object a header row passes, with name as the field
                            // AlbumMoreActivity receives.
                            final AVObject object = AVObject.createWithoutData("XTAlbumTag", tags[i]);
                            object.put("name", names[i]);
                            View tagView = LayoutInflater.from(context).inflate(R.layout.xttag_layout, null);
                            ImageView imageView = tagView.findViewById(R.id.tag_iv);
                            TextView textView = tagView.findViewById(R.id.tag_tv);
                            imageView.setImageResource(XTAlbumTag.getTagIcon(tags[i]));
                            textView.setText(names[i]);
                            // Each cell is a fifth of the screen width, so five cells fill one
                            // row; on a 1080 px screen each cell is 216 px.
                            fl.addView(tagView, new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(context) / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
                            tagView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, AlbumMoreActivity.class).putExtra("tag", object));
                                }
                            });
                        }

                        for (int i = 5; i < 10; i++) {
                            final AVObject object = AVObject.createWithoutData("XTAlbumTag", tags[i]);
                            object.put("name", names[i]);
                            View tagView = LayoutInflater.from(context).inflate(R.layout.xttag_layout, null);
                            ImageView imageView = tagView.findViewById(R.id.tag_iv);
                            TextView textView = tagView.findViewById(R.id.tag_tv);
                            imageView.setImageResource(XTAlbumTag.getTagIcon(tags[i]));
                            textView.setText(names[i]);
                            sl.addView(tagView, new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(context) / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
                            tagView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, AlbumMoreActivity.class).putExtra("tag", object));
                                }
                            });
                        }
                        // Deferred with post so the row height is read after inflation. The pager
                        // is then sized to twice that height to fit both rows of page 0, and page
                        // 1 shares the same height.
                        fl.post(new Runnable() {
                            @Override
                            public void run() {
                                fl.measure(0, 0);
                                viewPager.getLayoutParams().height = fl.getHeight() * 2;
                                viewPager.requestLayout();
                            }
                        });
                    }else {
                        for (int i = 10; i < 12; i++) {
                            final AVObject object = AVObject.createWithoutData("XTAlbumTag", tags[i]);
                            object.put("name", names[i]);
                            View tagView = LayoutInflater.from(context).inflate(R.layout.xttag_layout, null);
                            ImageView imageView = tagView.findViewById(R.id.tag_iv);
                            TextView textView = tagView.findViewById(R.id.tag_tv);
                            imageView.setImageResource(XTAlbumTag.getTagIcon(tags[i]));
                            textView.setText(names[i]);
                            fl.addView(tagView, new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(context) / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
                            tagView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, AlbumMoreActivity.class).putExtra("tag", object));
                                }
                            });
                        }
                    }
                    // The page view itself serves as the key object, which is why isViewFromObject
                    // compares by identity and destroyItem casts it back to a View.
                    container.addView(view);
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View)object);
                }

                @Override
                public int getCount() {
                    return 2;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                    L.i("off--"+v+"=="+i1);
                    // i is the left page, v the offset fraction and i1 the offset in pixels. When
                    // both offsets are zero the pager is at rest, so the dot snaps to 0 for page 0
                    // or to 15dp for page 1.
                    if (v == 0 && i1 == 0) {
                        if (i == 0) {
                            tagDot.setTranslationX(0);
                        }else {
                            tagDot.setTranslationX(Utils.dip2px(context, 15));
                        }
                    }else {
                        // Mid-swipe the dot follows the offset fraction. Halfway from page 0 to
                        // page 1, v is 0.5 and the dot sits at 7.5dp converted to pixels.
                        tagDot.setTranslationX(v * Utils.dip2px(context,15));
                    }
                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }

        public void initData(int position) {

        }
    }
}
