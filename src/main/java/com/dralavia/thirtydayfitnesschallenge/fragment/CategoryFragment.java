/*
 * Builds the home tab: a list of workout categories under a weight card, a shortcut card for the
 * last-used category, and an optional native ad card. initData, and onResume when
 * ThirtyDayManager.needRefresh is set, refresh progress and then call buildCategoryList and
 * setupList. buildCategoryList reorders a copy of the manager's categories so the last-used one
 * comes first. setupList puts a placeholder weight row in front and binds the adapter; a tap on a
 * row maps the reordered list back to the manager's indices by name before it opens the level
 * screen. An ad goes from getNativeAd through a handler message to showAd, which fills in and
 * reveals adCard.
 */
package com.dralavia.thirtydayfitnesschallenge.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cc.promote.ads.AdCache;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.activity.WeightActivity;
import com.dralavia.thirtydayfitnesschallenge.base.BaseFragment;
import com.dralavia.thirtydayfitnesschallenge.common.AppConstant;
import com.dralavia.thirtydayfitnesschallenge.utils.AppPreferences;
import com.dralavia.thirtydayfitnesschallenge.utils.ProgressUtils;
import com.dralavia.thirtydayfitnesschallenge.views.RoundProgressBar;
import com.dralavia.thirtydayfitnesschallenge.weight.WeightRecords;
import com.zj.lib.tts.TtsManager;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.DayActivity;
import com.cylalor.thirtydaylib.activity.LevelActivity;
import com.cylalor.thirtydaylib.adapter.BaseListAdapter;
import com.cylalor.thirtydaylib.adapter.ViewHolder;
import com.cylalor.thirtydaylib.model.Level;
import com.cylalor.thirtydaylib.support.ErrorLogger;
import com.cylalor.thirtydaylib.support.SettingsStore;
import com.cylalor.thirtydaylib.support.ThirtyDayUtils;
import com.cylalor.thirtydaylib.support.UnitConverter;
import com.cylalor.thirtydaylib.support.ads.AdHelper;
import com.cylalor.thirtydaylib.views.LinearLayoutForListView;

import java.util.ArrayList;

public class CategoryFragment extends BaseFragment {

    private LinearLayoutForListView listView;

    /**
     * Rows the adapter shows. After setupList, index 0 is the placeholder weight row and the rest
     * follow buildCategoryList's order, so a position here is not the manager's category index.
     */
    private ArrayList<Level> categories = new ArrayList<>();
    private ArrayList<View> viewList = new ArrayList<>();
    private BaseListAdapter<Level> adapter;

    private TextView lastCategoryName, lastDay;
    private RoundProgressBar progressBar;
    private RelativeLayout starLayout;
    private CardView lastCard;
    private CardView adCard;
    private ImageView adIcon;
    private TextView adTitle;
    private TextView adBody;
    private TextView adButton;
    private ImageView choiceIcon;

    /**
     * Cached by buildCategoryList: the saved last category, the saved last level, and the day
     * stored under the current last-day key. A value of -1 means nothing was saved.
     */
    private int lastCategoryIndex, lastDayIndex, savedCategoryPos;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_category;
    }

    @Override
    public void initViews() {

        adCard = findView(R.id.cardview_ad);

        listView = (LinearLayoutForListView) findView(R.id.listview);
        lastCategoryName = (TextView) findView(R.id.tv_last_category_name);
        lastDay = (TextView) findView(R.id.tv_last_day);
        progressBar = (RoundProgressBar) findView(R.id.progressbar);
        starLayout = (RelativeLayout) findView(R.id.ly_star);
        lastCard = (CardView) findView(R.id.ly_last);

        adIcon = findView(R.id.iv_ad_icon);
        adTitle = findView(R.id.tv_ad_title);
        adBody = findView(R.id.tv_ad_body);
        adButton = findView(R.id.btn_ad);
        choiceIcon = findView(R.id.iv_choice);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle callbacks can arrive while the fragment is detached, and then getActivity()
        // may return null for the calls below.
        if (!isAdded()) {
            return;
        }
        // 先初始化实例，再检查是否需要刷新列表
        ThirtyDayManager.getInstance(getActivity().getApplicationContext());
        // needRefresh is a static flag. Clearing it before the rebuild makes the refresh run once
        // each time the flag is set.
        if (ThirtyDayManager.needRefresh) {
            ThirtyDayManager.getInstance(getActivity().getApplicationContext());
            ThirtyDayManager.needRefresh = false;
            ProgressUtils.updateProgress(getActivity());
            buildCategoryList();
            setupList();
        }
        try {
            // Ads are requested only after the text-to-speech engine reports ready. When
            // AppConstant.showAds is false, the request waits for MainTabActivity's tab-ready
            // callback. That path casts the host activity to MainTabActivity, and any exception it
            // throws is caught below.
            if (TtsManager.getInstance(getActivity()).isReady()) {
                Log.e("--Constant.show_ad==", AppConstant.showAds + "---");

                if (AppConstant.showAds) {
                    Log.e("-getNativeAd-", "=getNativeAd=");

                    getNativeAd();
                } else {
                    //ad 还没有加载出来，直接在这里拿到进行展示，要等到tab ready 以后才能显示
                    ((MainTabActivity) getActivity())
                            .setOnTabReadyListener(new MainTabActivity.OnTabReadyListener() {
                                @Override
                                public void onReady() {
                                    getNativeAd();
                                }
                            });
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the ad card first, so it stays hidden unless a cached ad is found. The ad is passed to
     * the handler in a message with what set to 0 and is not shown directly, so showAd runs on the
     * handler's thread. Any exception is printed and the card stays hidden.
     */
    private void getNativeAd() {
        if(!isAdded()){
            return;
        }
        try {
            adCard.setVisibility(View.GONE);
            ThirtyDayManager manager = ThirtyDayManager.getInstance(getActivity().getApplicationContext());

            if (manager.isEnabled) {
                nativeAd = AdCache.getInstance(AdHelper.getNativeIdProvider())
                        .obtainAd(getActivity());
                if (nativeAd != null) {
                    Message msg = new Message();
                    msg.what = 0;
                    // The message carries the inner Facebook NativeAd object, which handleMessage
                    // casts back.
                    msg.obj = nativeAd.nativeAd;
                    handler.sendMessage(msg);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {

        // Same refresh sequence as in onResume, so the list and shortcut card are built on first
        // display whatever needRefresh holds.
        ProgressUtils.updateProgress(getActivity());
        buildCategoryList();
        setupList();

        lastCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isAdded()){
                    return;
                }
                ErrorLogger.logEvent(getActivity(), "category页面", "点击第快捷入口", "");
                // The shortcut opens the day screen of the last workout's category and level.
                SettingsStore.putInt(getActivity(), "tag_category_pos", ProgressUtils.getLastCategoryPos(getActivity()));
                SettingsStore.putInt(getActivity(), "tag_level_pos", ProgressUtils.getLastLevelPos(getActivity()));
                Intent intent = new Intent(getActivity(), DayActivity.class);
                // show_complete carries the completed flag of the level found through
                // ProgressUtils.getCategoryPos and getLevelPos. Both are used as list indices, so
                // positions out of range would throw here.
                intent.putExtra("show_complete",
                        ThirtyDayManager.getInstance(getActivity().getApplicationContext()).categories.get(ProgressUtils.getCategoryPos(getActivity()))
                                .levels.get(ProgressUtils.getLevelPos(getActivity())).completed);
                startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the adapter on every call. The weight text is computed once here and captured by
     * bindView, so a new weight appears only after setupList runs again.
     */
    private void setupList() {

        if(!isAdded()){
            return;
        }

        final String weight;
        // With no weight records the text stays empty, and bindView turns that into the
        // enter-weight prompt in place of a value.
        if (WeightRecords.getAllWeights(getActivity()).size() != 0) {
            weight = formatWeight(WeightRecords.getLatestWeight(getActivity()));
        }else{
            weight = "";
        }

        // Placeholder row that bindView recognises by this name. It is never looked up in the
        // manager.
        Level weightObject = new Level();
        weightObject.name = "weight_item";

        // Reassigning the field keeps the click handler's categories.get(position) in step with
        // the rows the adapter binds. buildCategoryList also updates lastCard's visibility as it
        // runs.
        categories = buildCategoryList();
        categories.add(0, weightObject);

        adapter = new BaseListAdapter<Level>(getActivity(), categories, R.layout.item_category_list) {
            @Override
            public void bindView(ViewHolder viewHolder, Level item, int position) {

                if(!isAdded()){
                    return;
                }

                CardView cardview = (CardView) viewHolder.findView(R.id.cardview_normal);
                CardView weightCard = (CardView) viewHolder.findView(R.id.cardview_weight);
                // 设置data
                if (TextUtils.equals(item.name, "weight_item")) {
                    cardview.setVisibility(View.GONE);
                    weightCard.setVisibility(View.VISIBLE);

                    TextView weightView = viewHolder.findView(R.id.tv_weight);
                    TextView enterWeightView = viewHolder.findView(R.id.tv_enter_weight);

                    if (TextUtils.isEmpty(weight)) {
                        weightView.setVisibility(View.GONE);
                        enterWeightView.setVisibility(View.VISIBLE);
                    } else {
                        weightView.setVisibility(View.VISIBLE);
                        enterWeightView.setVisibility(View.GONE);

                        // The weight string ends with a unit label, for example a number, a space,
                        // then the lbs or kg string.
                        ProgressUtils.setTextOrEmpty(weightView, weight);
                    }


                } else {
                    cardview.setVisibility(View.VISIBLE);
                    weightCard.setVisibility(View.GONE);

                    TextView title = viewHolder.findView(R.id.tv_category_name);
                    TextView info = viewHolder.findView(R.id.tv_last_day);
                    View mask = viewHolder.findView(R.id.view_mask);
                    RoundProgressBar progressBar = viewHolder.findView(R.id.progressbar);
                    progressBar.setProgress(item.progress);
                    RelativeLayout startLayout = viewHolder.findView(R.id.ly_star);
                    showStars(startLayout, item);
                    ImageView imageView = viewHolder.findView(R.id.iv_icon);
                    // Glide loads the category icon resource asynchronously into the recycled
                    // image view.
                    Glide.with(getActivity()).load(item.iconRes).into(imageView);


                    // Progress 0 hides both the mask and the progress ring, so untouched
                    // categories show their plain icon.
                    if (item.progress == 0) {
                        mask.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        mask.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    // Position 1 is the first real category. When a last workout is saved,
                    // buildCategoryList has moved that category here, so only this row gets the
                    // last-day line.
                    if (position == 1) {
                        //第一个cardView，把最后记录的锻炼信息放上去
                        if (ProgressUtils.getLastLevelPos(getActivity()) == -1 || ProgressUtils.getLastCategoryPos(getActivity()) == -1) {
                            //-1表示没有保存信息，直接隐藏掉
                            info.setVisibility(View.GONE);
                            ProgressUtils.setTextOrEmpty(title, item.name);
                        } else {

                            ProgressUtils.setTextOrEmpty(title, item.name);
                            info.setVisibility(View.VISIBLE);
                            String tag = ThirtyDayUtils.buildDayKey(ThirtyDayUtils.getLastCategoryPos(getActivity()),
                                    ThirtyDayUtils.getLastLevelPos(getActivity()));
                            // The stored day is zero-based, and it is raised by one before
                            // display. The default -1 means no day has been recorded for that
                            // category and level.
                            int day = SettingsStore.getInt(getActivity(), tag, -1);

                            if (day == -1) {//-1表示这个分类里面还没有锻炼过，直接隐藏
                                info.setVisibility(View.GONE);
                            } else {
                                info.setVisibility(View.VISIBLE);
                                day = day + 1;
                                // Example: a stored 28 becomes day 29 and shows the day title. A
                                // stored 29 becomes 30 and shows the level name with the complete
                                // label.
                                if (day >= 30) {
                                    //练完了，显示完成
                                    ProgressUtils.setTextOrEmpty(info,
                                            item.levels.get(ProgressUtils.getLastLevelPos(getActivity())).name + " " +
                                                    getString(R.string.complete));

                                } else {
                                    //没有练完，显示天数
                                    ProgressUtils.setTextOrEmpty(info, item.levels.get(ProgressUtils.getLastLevelPos(getActivity())).name
                                            + " - "
                                            + ThirtyDayUtils.getDayTitle(getActivity(), day));
                                }
                            }
                        }
                    } else {
                        // Every other category row shows only its name, with no last-day line.
                        info.setVisibility(View.GONE);
                        ProgressUtils.setTextOrEmpty(title, item.name);
                    }
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int position) {
                if(!isAdded()){
                    return;
                }
                ErrorLogger.logEvent(getActivity(), "category页面", "点击第体重页面", "");
                // position counts the weight row, matching the list the adapter was built from.
                Level object = categories.get(position);
                // Position 0 is always the weight row because setupList inserts it at index 0.
                // Opening the weight screen also finishes the host activity.
                if (position == 0) {//跳转到weight页面
                    Intent intent = new Intent(getActivity(), WeightActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {//跳转到LevelActivity页面
                    // Row order differs from the manager's order, so the manager index is found by
                    // matching the name against getCategoryArray. That index is saved as
                    // tag_category_pos and passed as the page extra.
                    int index = findCategoryIndex(object.name);
                    SettingsStore.putInt(getActivity(), "tag_category_pos", index);
                    ErrorLogger.logEvent(getActivity(), "category页面", "点击第" + index + "项", "");
                    Intent intent = new Intent(getActivity(), LevelActivity.class);
                    intent.putExtra(LevelActivity.EXTRA_PAGE_NAME, index);
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * Converts a weight stored in pounds into the user's unit. Unit 0 gets the lbs label and any
     * other value gets the kg label. The number is formatted by UnitConverter.formatDecimal with 2
     * and followed by a space.
     */
    private String formatWeight(double pounds) {
        int weightUnit = AppPreferences.getWeightUnit(getActivity());
        double convertedWeight = UnitConverter.convertFromWeightUnit(pounds, weightUnit);

        String weight = UnitConverter.formatDecimal(2, convertedWeight) + " ";
        if (weightUnit == 0) {
            return weight += getString(R.string.lbs);
        } else {
            return weight += getString(R.string.kg_small);
        }
    }

    /**
     * Linear search by exact name. A detached fragment and an unmatched name both return 0, so an
     * unknown name opens the first category.
     */
    private int findCategoryIndex(String name) {

        if(!isAdded()){
            return 0;
        }

        String[] array = ThirtyDayManager.getInstance(getActivity().getApplicationContext()).getCategoryArray();

        for (int i = 0; i < array.length; i++) {
            if (TextUtils.equals(name, array[i])) {
                return i;
            }
        }

        return 0;
    }

    private ArrayList<Level> buildCategoryList() {
        if(!isAdded()){
           return new ArrayList<>();
        }
        // Shallow copy, so moving the last category to the front leaves the manager's own list
        // order untouched.
        ArrayList<Level> categories = new ArrayList<>(ThirtyDayManager.getInstance(getActivity().getApplicationContext()).categories);
        lastCategoryIndex = ProgressUtils.getLastCategoryPos(getActivity());
        lastDayIndex = ProgressUtils.getLastLevelPos(getActivity());
        savedCategoryPos = SettingsStore.getInt(getActivity(), ProgressUtils.currentLastDayKey(getActivity()), -1);

        // If either saved position is -1, the shortcut card is hidden and the order is kept.
        // Example: categories [A, B, C] with last category index 2 become [C, A, B].
        if (lastCategoryIndex == -1 || lastDayIndex == -1) {
            lastCard.setVisibility(View.GONE);
        } else {
            lastCard.setVisibility(View.VISIBLE);
            Level category = ThirtyDayManager.getInstance(getActivity().getApplicationContext()).categories.get(lastCategoryIndex);
            // Removing by index and reinserting at 0 requires lastCategoryIndex to lie within the
            // manager's list.
            categories.remove(lastCategoryIndex);
            categories.add(0, category);
        }
        return categories;
    }

    /**
     * With no finished runs the whole star block is hidden. With one, only the icon shows, and the
     * count label is INVISIBLE so it keeps its space. With two or more, the count is written
     * beside the icon.
     */
    private void showStars(RelativeLayout starLayout, Level item) {
        ImageView starView = (ImageView) starLayout.findViewById(R.id.iv_start);
        TextView richTextView = (TextView) starLayout.findViewById(R.id.tv_start);
        RelativeLayout starTextLayout = (RelativeLayout) starLayout.findViewById(R.id.ly_star_text);
        if (item.finishedCount > 0) {
            starLayout.setVisibility(View.VISIBLE);
            // maxFinishedIndex is an index into STAR_ICONS and must lie within its bounds.
            starView.setImageResource(AppConstant.STAR_ICONS[item.maxFinishedIndex]);
            starTextLayout.setVisibility(View.INVISIBLE);
            if (item.finishedCount > 1) {
                starTextLayout.setVisibility(View.VISIBLE);
                ProgressUtils.setTextOrEmpty(richTextView, item.finishedCount + "");
            }
        } else {
            starLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Created with the no-argument Handler constructor when the field is initialised, so it is
     * bound to the looper of the thread that constructs the fragment. Messages whose obj is null
     * are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            com.facebook.ads.NativeAd ad = (com.facebook.ads.NativeAd) msg.obj;
            if (ad != null) {
                showAd(ad);
            }
        }
    };


    /**
     * Reveals adCard before filling it in. If any call on the ad throws, the exception is printed
     * and the card stays visible with whatever was filled so far.
     */
    private void showAd(com.facebook.ads.NativeAd ad) {
        if (ad != null) {
            try {

                adCard.setVisibility(View.VISIBLE);
                // The cover image is loaded only when its URL is non-empty, so adIcon otherwise
                // keeps its previous content.
                if (!TextUtils.isEmpty(ad.getAdCoverImage().getUrl())) {
                    Glide.with(getActivity()).load(ad.getAdCoverImage().getUrl()).into(adIcon);
                }

                ProgressUtils.setTextOrEmpty(adTitle, ad.getAdTitle());

                ProgressUtils.setTextOrEmpty(adBody, ad.getAdBody());

                choiceIcon.setImageResource(R.mipmap.icon_adchoice);

                adButton.setText(ad.getAdCallToAction());

                // Registering adCard hands click handling for the whole card to the ad SDK, which
                // is why there is no click listener of its own.
                ad.registerViewForInteraction(adCard);

                ad.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The list view reference is dropped before the superclass tears down the view.
        listView = null;
        super.onDestroyView();
    }
}
