/*
 * A reward dialog for a post. It shows the author's avatar and name and a three-column grid of
 * fixed amounts. The grid allows one selection at a time. The reward button closes the dialog and
 * starts PayWayDialog with the chosen amount as an int and the post. The constructor builds all
 * views before onCreate, which only narrows the window. The item holder reads the dialog's own
 * list field, which is the same instance the adapter holds.
 */
package com.daltetec.com.xichuangzhu.vip.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.SpaceItemDecoration;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class ChooseMoneyDialog extends Dialog {
    private LikePost post;
    private AVUser avUser;
    private RecyclerView recyclerView;
    private List<MyModel> list;
    private Madapter adapter;
    private ImageView close;
    private TextView doreward;
    private Context context;
    private XCRoundRectImageView uIv;
    private TextView username;

    public ChooseMoneyDialog(Context context,LikePost post) {
        super(context);
        this.context=context;
        // The author must be read before initView, which uses it for the avatar and username.
        avUser=post.getAVUser("user");
        this.post=post;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window=getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();
        int padding=Utils.dip2px(context,25.0f);
        // Leaves a 25 dp margin on each side. For example, if the margin converts to 75 px on a
        // 1080 px screen, the width is 1080 - 150 = 930 px.
        lp.width=Utils.getScreenWidth(context)-padding*2;
        window.setAttributes(lp);
    }

    private void initView(){
        setContentView(R.layout.choose_money_dialog);
        close=findViewById(R.id.m_close);
        doreward=findViewById(R.id.m_reward);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        doreward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every selected model starts the next screen. The item click handler clears all
                // other selections, so normally one matches.
                for (MyModel model:list){
                    if (model.isSelected()){
                        dismiss();
                        // The amount is parsed from the display name, so each name must be an
                        // integer string, such as "20" giving 20.
                        context.startActivity(new Intent(context, PayWayDialog.class).putExtra("money",Integer.parseInt(model.getName())).putExtra("post",post));
                    }
                }
            }
        });
        uIv=(XCRoundRectImageView)findViewById(R.id.m_avater);
        username=findViewById(R.id.m_user);
        // Any exception while building the avatar URL or loading it, such as the user having no
        // avatar file, is caught, and the image view stays unchanged.
        try{
            ImageUtils.loadImage(Utils.getImgUrl(avUser.getAVFile("avatar").getUrl(),200),uIv);
        }catch (Exception e){

        }
        username.setText(avUser.getUsername());
        initRecyl();
    }

    private void initRecyl(){
        recyclerView=(RecyclerView)findViewById(R.id.m_recy);
        recyclerView.setLayoutManager(new GridLayoutManager(context,3));
        recyclerView.addItemDecoration(new SpaceItemDecoration(Utils.dip2px(context,5.0f),Utils.dip2px(context,10.0f)));
        list=new ArrayList<>();
        // "2" starts out selected, so tapping reward without choosing anything sends 2.
        list.add(new MyModel("1",false));
        list.add(new MyModel("2",true));
        list.add(new MyModel("5"));
        list.add(new MyModel("10"));
        list.add(new MyModel("20"));
        list.add(new MyModel("50"));
        adapter=new Madapter(list);
        recyclerView.setAdapter(adapter);
    }

    class Madapter extends RecyclerView.Adapter{
        private List<MyModel> list;
        public Madapter(List<MyModel> list){
            this.list=list;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the layout parameters from the item root are not applied
            // against the grid.
            return new MViewHolder(LayoutInflater.from(context).inflate(R.layout.m_money_item,null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MViewHolder viewHolder = (MViewHolder)holder;
            viewHolder.initData(position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    class MViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        public MViewHolder(View itemView) {
            super(itemView);
            // The item layout root must itself be a TextView, or this cast throws.
            textView=( TextView)itemView;
        }
        public void initData(int position){
            // Reads the dialog's list, not the adapter's field. Both refer to the same list built
            // in initRecyl.
            final MyModel myModel=list.get(position);
            textView.setText(myModel.getName()+"元");
            textView.setSelected(myModel.isSelected());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every model and then marks the tapped one, so exactly one amount
                    // stays selected. notifyDataSetChanged then rebinds all cells to redraw their
                    // selected state.
                    for (MyModel model:list){
                        model.setSelected(false);
                    }
                    myModel.setSelected(true);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
