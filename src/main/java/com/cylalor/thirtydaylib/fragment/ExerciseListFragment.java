/*
 * Lists one category's exercises by merging the action ids of all its level files into a TreeMap,
 * so each id appears once and in ascending order. The ids are then mapped to ActionInfo objects
 * through the manager's action map. setCategoryIndex must be called before initData runs, or
 * category 0 is shown. Tapping a row opens ActionPreviewActivity with the whole list and the
 * tapped position.
 */
package com.cylalor.thirtydaylib.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.ActionPreviewActivity;
import com.cylalor.thirtydaylib.adapter.BaseListAdapter;
import com.cylalor.thirtydaylib.adapter.ViewHolder;
import com.cylalor.thirtydaylib.base.BaseFragment;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.support.ThirtyDayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Lists the exercises of one category, the distinct actions of its level files in id order, and
 * opens ActionPreviewActivity at the tapped one.
 */
public class ExerciseListFragment extends BaseFragment {

    private int categoryIndex = 0;
    private ListView listView;
    /**
     * initData appends to this list, and the same list is sent to the preview screen.
     */
    private ArrayList<ActionInfo> actionList = new ArrayList<>();

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    @Override
    public int getLayoutId() {
        return R.layout.td_fragment_exercise_list;
    }

    @Override
    public void initViews() {
        listView = (ListView) findView(R.id.listview);
    }

    @Override
    public void initData() {
        ThirtyDayManager manager = ThirtyDayManager.getInstance(getActivity().getApplicationContext());
        // The ids of all level files of the category, each once and sorted.
        TreeMap<Integer, Integer> ids = new TreeMap<>();
        // actionFiles holds the level file names of each category, indexed by category.
        for (String file : manager.actionFiles[categoryIndex]) {
            // putAll merges keys, so files with ids {3, 1} and {1, 7} give the keys 1, 3 and 7;
            // only the keys are used.
            ids.putAll(manager.getActionIds(file));
        }
        HashMap<Integer, ActionInfo> actionMap = manager.getActionMap();
        for (Integer id : ids.keySet()) {
            // An id absent from the action map adds null.
            actionList.add(actionMap.get(id));
        }

        listView.setAdapter(new BaseListAdapter<ActionInfo>(getActivity(), actionList, R.layout.td_item_exercise_list) {
            @Override
            public void bindView(ViewHolder holder, ActionInfo item, int position) {
                holder.setText(R.id.tv_action_name, item.name);
                ImageView icon = holder.findView(R.id.iv_icon);
                // The icon URI is built from the action's imageDir through ThirtyDayUtils.
                Glide.with(context).load(ThirtyDayUtils.getIconUri(ThirtyDayUtils.toKey(item.imageDir))).into(icon);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActionPreviewActivity.class);
                // The list can be put in the intent because ActionInfo is Serializable, and
                // position matches its index because the adapter shows actionList in order.
                intent.putExtra("action_list", actionList);
                intent.putExtra("pos", position);
                startActivity(intent);
            }
        });
    }
}
