/*
 * Lists the category names from ThirtyDayManager and opens a category's exercises when one is
 * tapped. initViews detects a two-pane layout by checking whether ly_detail exists. On a tap, the
 * list either swaps an ExerciseListFragment into that panel or starts ExerciseListActivity. List
 * positions match the manager's category indices because the adapter uses the manager's list
 * unchanged.
 */
package com.dralavia.thirtydayfitnesschallenge.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.base.BaseFragment;
import com.dralavia.thirtydayfitnesschallenge.utils.ProgressUtils;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.ExerciseListActivity;
import com.cylalor.thirtydaylib.adapter.BaseListAdapter;
import com.cylalor.thirtydaylib.adapter.ViewHolder;
import com.cylalor.thirtydaylib.common.DebouncedItemClickListener;
import com.cylalor.thirtydaylib.fragment.ExerciseListFragment;
import com.cylalor.thirtydaylib.model.Level;
import com.cylalor.thirtydaylib.support.ErrorLogger;

public class ExerciseFragment extends BaseFragment {
    private ListView listView;
    private BaseListAdapter<Level> adapter;

    private LinearLayout detailLayout;

    /**
     * True only when the inflated layout contains the ly_detail container. It is set in initViews,
     * which has to run before any click is handled.
     */
    private boolean hasDetailPanel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_exercises;
    }

    @Override
    public void initViews() {
        listView = (ListView) findView(R.id.listview_menu);
        detailLayout = (LinearLayout) findView(R.id.ly_detail);

        if (detailLayout == null) {
            hasDetailPanel = false;
        } else {
            hasDetailPanel = true;
        }
    }

    @Override
    public void initData() {
        setupList();
    }

    private void setupList() {
        if (!isAdded()) {
            return;
        }

        // The adapter reads the manager's categories list directly, so a row position equals the
        // category index.
        adapter = new BaseListAdapter<Level>(getActivity(), ThirtyDayManager.getInstance(getActivity().getApplicationContext()).categories,
                R.layout.item_exercise_list) {
            @Override
            public void bindView(ViewHolder viewHolder, Level item, int position) {
                TextView title = (TextView) viewHolder.findView(R.id.tv_category_name);
                ProgressUtils.setTextOrEmpty(title, item.name);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long itemId) {

                // The event is logged before the isAdded check, so the log call runs even for a
                // detached fragment.
                ErrorLogger.logEvent(getActivity(), "exerciseTab", "点击第" + position + "项", "");

                if (!isAdded()) {
                    return;
                }
                {
                    //布局里有详情面板时，直接在当前页面显示
                    if (hasDetailPanel) {
                        detailLayout.setVisibility(View.VISIBLE);
                        ExerciseListFragment fragment = new ExerciseListFragment();
                        fragment.setCategoryIndex(position);
                        // replace drops whatever fragment the panel held. commitAllowingStateLoss
                        // lets the commit go through after the activity's state is saved, but the
                        // change can then be lost on restore.
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.ly_detail, fragment);
                        transaction.commitAllowingStateLoss();

                    } else {
                        Intent intent;
                        intent = new Intent(getActivity(), ExerciseListActivity.class);
                        // Without the panel, the same position is sent as EXTRA_CATEGORY_INDEX.
                        intent.putExtra(ExerciseListActivity.EXTRA_CATEGORY_INDEX, position);
                        startActivity(intent);
                    }
                }
            }
        });
    }


}
