/*
 * Lists the levels of one exercise category, showing each level's icon, completion mark and
 * next-day title. The category index arrives as EXTRA_PAGE_NAME and is saved under
 * "tag_category_pos" before loadLevels reads it back through ThirtyDayUtils. Tapping a level saves
 * its index under "tag_level_pos" and opens DayActivity, which reads both positions. Back and home
 * go to the manager's targetClass when it is set.
 */
package com.cylalor.thirtydaylib.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.common.ExerciseData;
import com.cylalor.thirtydaylib.adapter.BaseListAdapter;
import com.cylalor.thirtydaylib.adapter.ViewHolder;
import com.cylalor.thirtydaylib.model.Day;
import com.cylalor.thirtydaylib.support.ErrorLogger;
import com.cylalor.thirtydaylib.support.LocaleUtil;
import com.cylalor.thirtydaylib.support.SettingsStore;
import com.cylalor.thirtydaylib.support.ThirtyDayUtils;

import java.util.ArrayList;

/**
 * This activity show the difficulties of the exercise category
 */

public class LevelActivity extends BaseActivity {

	private BaseListAdapter<Day> levelAdapter;
	private ListView levelList;
	private final int maxProgress = 100;

	/**
	 * Points at the manager's own level list after loadLevels runs, so flags written here change
	 * the shared Day objects.
	 */
	private ArrayList<Day> levels = new ArrayList<>();

	public static int MODE_NEW = 0;
	public static int MODE_CONTINUE = 1;
	public static int MODE_REVIEW = 2;
	public static int MODE_DONE = 3;

	public static String EXTRA_PAGE_NAME = "page_name";

	@Override
	public int getLayoutId() {
		return R.layout.td_activity_main;
	}

	@Override
	public void initViews() {
		levelList = findViewById(R.id.listview);
	}

	@Override
	public void initData() {
		// The category defaults to 0 when the extra is missing. It must be stored before
		// loadLevels, which reads it from settings.
		int categoryPos = getIntent().getIntExtra(EXTRA_PAGE_NAME, 0);
		SettingsStore.putInt(LevelActivity.this, "tag_category_pos", categoryPos);

		loadLevels();
		setupList();
	}

	@Override
	public void initListeners() {
		getSupportActionBar().setTitle(ThirtyDayManager.getInstance(getApplicationContext()).categories.get(ThirtyDayUtils.getCategoryPos(this)).name);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the manager's categories are null or empty, they are loaded again before anything
		// indexes into them.
		if(ThirtyDayManager.getInstance(getApplicationContext()).categories==null || ThirtyDayManager.getInstance(getApplicationContext()).categories.size()==0){
			ThirtyDayManager.getInstance(getApplicationContext()).loadCategories();
		}
		// The purchase flag is cleared once, and the levels are rebuilt and pushed to the adapter.
		if (ThirtyDayManager.isPurchased) {
			ThirtyDayManager.isPurchased = false;
			loadLevels();
            if (levelAdapter != null) {
                levelAdapter.setItems(levels);
            }
		}
	}

	/**
	 * Setup list view
	 */
	private void setupList() {
		final int layoutId=LocaleUtil.isRtl(this)?R.layout.td_item_main_list_rtl:R.layout.td_item_main_list;
		levelAdapter = new BaseListAdapter<Day>(this,levels,layoutId) {
			@Override
			public void bindView(ViewHolder holder, Day obj, int pos) {
				ThirtyDayUtils.setTextOrEmpty(
						holder
								.findView(R.id.tv_level_name), obj.name);

				TextView lastDayText = holder.findView(R.id.tv_last_day);
				ImageView completeImg = holder.findView(R.id.iv_complete);
				// The next day is lastDay + 1, capped at 29. For example, lastDay 5 gives 6, -1
				// gives 0, and 29 stays 29.
				int nextDay = obj.lastDay + 1;
				if(nextDay<29){
					nextDay = obj.lastDay + 1;
				}else {
					nextDay = 29;
				}
				ThirtyDayUtils.setTextOrEmpty(lastDayText,ThirtyDayUtils.getDayTitle(LevelActivity.this,nextDay));
				holder.setImageResource(R.id.iv_icon,obj.iconRes);
				if(obj.completed){
					completeImg.setVisibility(View.VISIBLE);
					lastDayText.setVisibility(View.GONE);
				}else {
					completeImg.setVisibility(View.GONE);
					lastDayText.setVisibility(View.VISIBLE);
				}
				// This overrides the visibility set just above. The day text shows only when some
				// day is done and the level is not complete.
				if (obj.lastDay != -1 && !obj.completed) {
					lastDayText.setVisibility(View.VISIBLE);
				} else {
					lastDayText.setVisibility(View.GONE);
				}
			}
		};
		levelList.setAdapter(levelAdapter);
		levelList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
			{
				ErrorLogger.logEvent(LevelActivity.this, "level页面", "点击第"+pos+"项", "");
				SettingsStore.putInt(LevelActivity.this, "tag_level_pos", pos);
				Day day = levels.get(pos);
				Intent intent = new Intent(LevelActivity.this,
						DayActivity.class);
				// The level's completed flag is passed under "show_complete".
				intent.putExtra("show_complete", day.completed);
				startActivity(intent);
				finish();
			}
		});
	}

	private void loadLevels() {
		levels = ThirtyDayManager
				.getInstance(getApplicationContext()).categories
				.get(ThirtyDayUtils.getCategoryPos(this)).levels;

		for (int i = 0; i < levels.size(); i++) {
			// Each level's last finished day is read under the key built from the category and
			// level index, with -1 when absent. Only 29 counts as complete.
			int lastDay = SettingsStore.getInt(
					this,
					ThirtyDayUtils.buildDayKey(ThirtyDayUtils.getCategoryPos(this), i),-1);
			Day day = levels.get(i);
			day.lastDay = lastDay;
			if (lastDay == 29) {
				day.completed = true;
			} else {
				day.completed = false;
			}
			// Icons are picked by level index, so levelIcons needs an entry for every level in the
			// category.
			day.iconRes = ExerciseData.levelIcons[i];
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
        // Back opens the manager's targetClass and finishes when it is set. Otherwise the
        // superclass handles the key.
        if (ThirtyDayManager
                .getInstance(getApplicationContext()).targetClass != null && keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(this, ThirtyDayManager
                    .getInstance(getApplicationContext()).targetClass);
			startActivity(intent);
			finish();
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case android.R.id.home:
                // Home goes to targetClass when it is set, and otherwise simply finishes.
                if (ThirtyDayManager
                        .getInstance(getApplicationContext()).targetClass != null) {
                    Intent intent = new Intent(this, ThirtyDayManager
                            .getInstance(getApplicationContext()).targetClass);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                break;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
