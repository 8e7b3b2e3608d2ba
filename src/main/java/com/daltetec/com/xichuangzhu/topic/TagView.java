/*
 * Inflates tag_view into a single tag chip. Type 1 shows a grey add-topic label and hides the
 * divider and close icon. Any other type shows the name prefixed with "# ", and a tap on the close
 * icon calls the DeleteTagListener if one is set.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class TagView extends LinearLayout{
    /**
     * 1-添加标签
     * 其他-显示标签名
     */
    private int type;
    private Context context;
    private TextView tagNmae;
    private View divider;
    private ImageView close;
    private String name;
    /**
     * Set through setTagListener; while it is null, close clicks do nothing.
     */
    private DeleteTagListener listener;
    public TagView(Context context,String name,int type) {
        super(context);
        this.context = context;
        this.name = name;
        this.type = type;
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout's children to this LinearLayout,
        // which is why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.tag_view,this);
        tagNmae = (TextView) findViewById(R.id.tag_name);
        divider = findViewById(R.id.tag_div);
        close = (ImageView) findViewById(R.id.tag_close);
        if (type==1){
            divider.setVisibility(GONE);
            close.setVisibility(GONE);
            tagNmae.setText("+ 添加话题");
            tagNmae.setTextColor(getResources().getColor(R.color.color_8b));
        }else {
            tagNmae.setText("# "+name);
        }
        // The click handler is registered for every type, but with type 1 the close icon is GONE
        // and so cannot be tapped.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null){
                    listener.delete();
                }
            }
        });
    }

    public void setTagListener(DeleteTagListener listener){
        this.listener = listener;
    }
    public interface DeleteTagListener{
        void delete();
    }
}
