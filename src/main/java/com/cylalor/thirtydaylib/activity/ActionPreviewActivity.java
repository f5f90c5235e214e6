/*
 * Previews exercise actions one at a time: the title, the description text, an optional video link
 * and a looping animation built from image frames in the app's assets. A Timer ticks on its own
 * thread and only posts messages to a main-thread Handler, which loads the next frame through a
 * bitmap cache and shows it. Swipes on the image and the left and right buttons move a position
 * through the list passed in, and each move restarts the animation for the new action. The
 * position is saved and restored when the activity is recreated, and onDestroy stops the timer and
 * recycles the cached bitmaps.
 */
package com.cylalor.thirtydaylib.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.common.ExerciseData;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.support.ErrorLogger;
import com.cylalor.thirtydaylib.support.ThirtyDayUtils;
import com.cylalor.thirtydaylib.support.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ActionPreviewActivity extends BaseActivity {


    private TextView titleView;
    private TextView contentView;
    private ImageView previewImage;
    private LinearLayout videoLayout;
    private ScrollView scrollView;

    private ActionInfo currentAction;

    /**
     * Checked by the frame handler so messages still queued after onDestroy do nothing.
     */
    private boolean isDestroyed = false;
    /**
     * Index of the next frame to show; reset per action and wrapped when it passes the last frame.
     */
    private int frameIndex = 0;
    private Timer timer;

    /**
     * Asset paths of the current action's frames, replaced each time an action is shown.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ArrayList<ActionInfo> actionList = new ArrayList<>();
    /**
     * Keyed by asset path; only emptied in onDestroy, so frames of actions already viewed stay
     * loaded while browsing.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Period in ms between frames for the current action, set before each slideshow starts.
     */
    private int frameDelay = 1000;
    private GestureDetector gestureDetector;
    private int position;
    private boolean restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved position is kept here; initData then skips the intent's position, so
        // recreation returns to the same action.
        if(savedInstanceState != null) {
            restored = true;
            position = savedInstanceState.getInt("pos");
        }
        super.onCreate(savedInstanceState);
    }

    public class PreviewTimerTask extends TimerTask {

        /**
         * Runs on the Timer's thread, so it only posts a message and leaves all view work to
         * frameHandler.
         */
        @Override
        public void run() {
            frameHandler.sendEmptyMessage(0);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.td_activity_action_preview;
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.tv_introduce_title);
        contentView = findViewById(R.id.tv_introduce_content);
        previewImage = findViewById(R.id.iv_action_imgs);
        videoLayout = findViewById(R.id.ly_video);
        scrollView = findViewById(R.id.scroll);
    }

    @Override
    public void initData() {
        // The list and position must both be present and valid, since the item at position is read
        // without a bounds check.
        actionList = (ArrayList<ActionInfo>) getIntent().getSerializableExtra("action_list");
        if(!restored) {
            position = getIntent().getIntExtra("pos", 0);
        }

        // The detector has to exist before the touch listener set below passes events to it.
        initGestureDetector();
        currentAction = actionList.get(position);
        showCurrentAction();

        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentAction != null) {
                    ErrorLogger.logEvent(ActionPreviewActivity.this,"ActionPreviewActivity", "点击看视频", "" + currentAction.name);
                    // The video link is looked up by action id in the same array that decides
                    // whether the video row is shown.
                    String videoUrl = ExerciseData.videoUrls[currentAction.id];
                    ThirtyDayUtils.openVideo(ActionPreviewActivity.this, videoUrl);
                }
            }
        });

        previewImage.setOnTouchListener(new ImageTouchListener());

        findViewById(R.id.ly_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorLogger.logEvent(ActionPreviewActivity.this,"ActionPreviewActivity", "点击上一个", "" );
                showPrevious();
            }
        });
        findViewById(R.id.ly_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorLogger.logEvent(ActionPreviewActivity.this,"ActionPreviewActivity", "点击下一个", "" );
                showNext();
            }
        });
    }

    /**
     * 显示当前动作
     */
    private void showCurrentAction() {
        if(currentAction != null) {
            updateFrameDelay(currentAction);
            // Frames are the assets listed in the folder derived from the action's image folder
            // name; the slideshow reads this list as it plays.
            imagePaths = ThirtyDayUtils.listAssets(this, ThirtyDayUtils.toKey(currentAction.imageDir));
            startSlideshow();

            ThirtyDayUtils.setTextOrEmpty(titleView, currentAction.name);
            // Description text is taken from a string array indexed by action id, so ids must stay
            // within that array.
            String introduce = getResources().getStringArray(R.array.td_action_introduce)[currentAction.id];
            ThirtyDayUtils.setTextOrEmpty(contentView, introduce);

            if(TextUtils.isEmpty(ExerciseData.videoUrls[currentAction.id])) {
                videoLayout.setVisibility(View.GONE);
            }else {
                videoLayout.setVisibility(View.VISIBLE);
            }
            // Called again on every change so the action bar title follows the action shown.
            initListeners();
        }
    }

    /**
     * 此动作在前进或者后退时，更新播放速度
     */
    private void updateFrameDelay(ActionInfo model) {
        //部分动作在此处加快播放
        if (model.id == 15 || model.id == 33) {
            // Actions 15 and 33 advance a frame every 200 ms, all others every 1000 ms.
            frameDelay = 200;
        } else {
            frameDelay = 1000;
        }
    }

    /**
     * 初始化手势监听
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

            private float velocityThreshold = 50f;
            private float maxVerticalDistance = 100f;

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
                boolean result;
                // A fling that moves more than 100 dp up or down is ignored as a horizontal swipe;
                // the limit is converted to pixels for the screen's density.
                if (Math.abs(e1.getY() - e2.getY()) > ThirtyDayUtils.dpToPx(ActionPreviewActivity.this, maxVerticalDistance)) {
                    result = false;
                } else {
                    //向左滑动
                    boolean toLeft = (e1.getX() > e2.getX())
                            && Math.abs(velocityX) > velocityThreshold;
                    //向右滑动
                    boolean toRight = (e1.getX() < e2.getX())
                            && Math.abs(velocityX) > velocityThreshold;
                    // A finger moving right to left faster than 50 px/s shows the next action,
                    // left to right shows the previous one.
                    if (toLeft) {
                        showNext();
                    }
                    if (toRight) {
                        showPrevious();
                    }
                    // Returns true for any mostly horizontal fling, even one too slow to change
                    // action.
                    result = true;
                }
                return result;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to follow the gesture.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }
        });
    }

    /**
     * 显示下一个动作
     */
    private void showNext() {
        position ++;
        // At the end the position is clamped back and a toast is shown without reloading; for 5
        // actions at position 4 it goes to 5, is set back to 4, and the same action keeps playing.
        if(position > actionList.size()-1) {
            position = actionList.size()-1;
            ToastHelper.show(ActionPreviewActivity.this, getString(R.string.td_no_more_action));
        }else {
            currentAction = actionList.get(position);
            showCurrentAction();
        }
    }

    /**
     * 显示上一个动作
     */
    private void showPrevious() {
        //上一个
        position--;
        // Same clamping at the start: from 0 it goes to -1, is set back to 0, and only the toast
        // appears.
        if(position < 0) {
            position = 0;
            ToastHelper.show(ActionPreviewActivity.this, getString(R.string.td_no_more_action));
        }else {
            currentAction = actionList.get(position);
            showCurrentAction();
        }
    }

    class ImageTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ActionPreviewActivity.this.gestureDetector.onTouchEvent(event);
            // Always consuming the touch keeps move and up events coming to the image, which the
            // detector needs to see a fling.
            return true;
        }
    }

    @Override
    public void initListeners() {
        String title = currentAction.name;
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Set before the timer stops so any frame message already queued is ignored.
        isDestroyed = true;
        stopTimer();
        // Glide's cache is cleared along with this screen's own bitmap cache.
        Glide.get(this).clearMemory();
        recycleBitmaps();
        super.onDestroy();
    }

    /**
     * 开始动画
     */
    public void startSlideshow() {
        //开启定时器进行播放
        if (timer == null) {
            timer = new Timer();
        }else {
            // A cancelled Timer cannot schedule new tasks, so a fresh one replaces it for each
            // action.
            timer.cancel();
            timer = new Timer();
        }
        // Drops frame messages already posted by the old timer so no frame of the previous action
        // shows after the switch.
        frameHandler.removeMessages(0);
        previewImage.setImageResource(android.R.color.transparent);
        frameIndex = 0;
        // Starts at once and repeats every frameDelay ms, so the first frame comes right away.
        timer.schedule(new PreviewTimerTask(), 0, frameDelay);
        previewImage.setImageResource(android.R.color.transparent);
    }

    /**
     * 停止定时器
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    private Handler frameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isDestroyed) {
                // Wraps back to the first frame after the last one, so 3 frames play 0, 1, 2, 0.
                // With no frames, index 0 still fails the lookup, and the exception is caught
                // below.
                if(frameIndex > imagePaths.size()-1) {
                    frameIndex = 0;
                }
                try {
                    Bitmap bitmap = loadBitmap(frameIndex);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        previewImage.setImageBitmap(bitmap);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    ErrorLogger.logError(ActionPreviewActivity.this,"actionPreview页面", e, false);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // Advances even when loading failed, so one bad frame does not stop the loop.
                frameIndex++;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under "pos", the same key onCreate reads back.
        outState.putInt("pos", position);
        super.onSaveInstanceState(outState);
    }

    /**
     * Synchronized together with recycleBitmaps so the cache is not filled while it is being
     * emptied.
     */
    private synchronized Bitmap loadBitmap(int frameIndex) {
        String path = imagePaths.get(frameIndex);
        Bitmap bitmap = bitmapCache.get(path);
        // A recycled bitmap is decoded again and replaces the cache entry, so a cleared cache
        // still yields a drawable frame.
        if(bitmap == null || bitmap.isRecycled()) {
            bitmap = ThirtyDayUtils.loadBitmap(this, path);
            bitmapCache.put(path, bitmap);
        }
        return bitmap;
    }

    /**
     * 清空bitmap
     */
    private synchronized void recycleBitmaps() {
        try {
            Set<String> keys = bitmapCache.keySet();
            for (String key :keys) {
                Bitmap bitmap = bitmapCache.get(key);
                if(bitmap!=null){
                    bitmap.recycle();
                }
            }
            // The map is emptied after recycling so no recycled bitmap can be served from it
            // later.
            bitmapCache.clear();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
