/*
 * Binds a list of Couplet objects to recycled rows, one couplet per row, prefixing the two lines
 * with their labels and showing the author's name or nothing.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

import java.util.List;

/**
 * Rows of couplets: 横批, 上联, 下联 and who wrote it.
 */
public class SpringLianAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is held, not copied, so after changing it the caller must notify the adapter.
     */
    private List<Couplet> couplets;

    public SpringLianAdapter(Context context, List<Couplet> couplets) {
        this.context = context;
        this.couplets = couplets;
    }

    @Override
    public int getCount() {
        return couplets.size();
    }

    @Override
    public Object getItem(int position) {
        return couplets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; inflating with attachToRoot false lets the list
        // add the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spring_lian_adapter_item, parent, false);
        }
        Couplet couplet = couplets.get(position);
        ((TextView) convertView.findViewById(R.id.lian_horizontal)).setText(couplet.getHorizontal());
        ((TextView) convertView.findViewById(R.id.lian_upper)).setText("上联：" + couplet.getUpper());
        ((TextView) convertView.findViewById(R.id.lian_lower)).setText("下联：" + couplet.getLower());
        TextView user = (TextView) convertView.findViewById(R.id.lian_user);
        // Set every time, even to empty, because a recycled row may still show the previous
        // couplet's author.
        user.setText(couplet.getUser() == null ? "" : couplet.getUser().getUsername());
        return convertView;
    }
}
