package com.dralavia.thirtydayfitnesschallenge.adapter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.model.SettingItem;

import java.util.ArrayList;

/**
 * Shows SettingItem rows: type 5 as a section header, type 2 with a switch, type 0 with its
 * summary. The list is shared with the screen, which refills it and calls notifyDataSetChanged.
 */
public class SettingListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SettingItem> items;

    public SettingListAdapter(Context context, ArrayList<SettingItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType() == 5 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingItem item = items.get(position);
        if (item.getType() == 5) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_setting_header, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
            return convertView;
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false);
        }
        ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView titleView = (TextView) convertView.findViewById(R.id.tv_title);
        TextView summaryView = (TextView) convertView.findViewById(R.id.tv_summary);
        SwitchCompat switchView = (SwitchCompat) convertView.findViewById(R.id.sw_checked);
        View divider = convertView.findViewById(R.id.divider);

        if (item.getIcon() != 0) {
            iconView.setImageResource(item.getIcon());
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        titleView.setText(item.getTitle());
        summaryView.setText(item.getSummary());
        summaryView.setVisibility(TextUtils.isEmpty(item.getSummary()) ? View.GONE : View.VISIBLE);
        // The switch only shows the state; the row click changes it.
        switchView.setVisibility(item.getType() == 2 ? View.VISIBLE : View.GONE);
        switchView.setChecked(item.isChecked());
        divider.setVisibility(item.isShowDivider() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
