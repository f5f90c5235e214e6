/*
 * Runs the results page after a workout on top of BaseResultFragment's hooks. initTimer loads the
 * current plan's duration and the stored profile into base fields, and getCalories passes them to
 * CalorieCalculator. The save button validates and stores the entered weight, then hands off to
 * OnNextClickListener. Unit and profile edits made through the base callbacks are written back to
 * AppPreferences. Tapping the Google Fit row either connects with write scopes or disables Fit
 * through the config API. Both paths put their client in the shared fitClient field and connect it
 * on a worker thread; a progress dialog shows during the wait and is dismissed by whichever
 * callback or thread finishes first.
 */
package com.dralavia.thirtydayfitnesschallenge.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.service.GoogleFitService;
import com.dralavia.thirtydayfitnesschallenge.utils.AppPreferences;
import com.dralavia.thirtydayfitnesschallenge.weight.WeightRecords;
import com.zj.ui.resultpage.utils.EventLogger;
import com.zj.ui.resultpage.frag.BaseResultFragment;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.model.PlanInfo;
import com.cylalor.thirtydaylib.support.CalorieCalculator;
import com.cylalor.thirtydaylib.support.Clock;
import com.cylalor.thirtydaylib.support.ErrorLogger;
import com.cylalor.thirtydaylib.support.FeedbackUtils;
import com.cylalor.thirtydaylib.support.SettingsStore;

import java.util.concurrent.TimeUnit;

public class FragmentResultWithLib extends BaseResultFragment implements
		View.OnClickListener {
	private OnNextClickListener nextListener;
	/**
	 * Holds whichever client was built last, by connectGoogleFit or showBmi. The callbacks read
	 * this field instead of a local copy, so they always act on the most recently built client.
	 */
	private GoogleApiClient fitClient = null;
	/**
	 * Set by setupViews and cleared to null by showInputDialog, so later dismiss calls find
	 * nothing and do nothing.
	 */
	private ProgressDialog progressDialog;
	private SwitchCompat fitSwitch;
	private CardView nextCard;
	private TextView titleView;
	/**
	 * The current plan from ThirtyDayManager. When it is null, durationSeconds keeps whatever
	 * value the base class gave it.
	 */
	private PlanInfo resultData;

	public void setOnNextListener(OnNextClickListener listener) {
		nextListener = listener;
	}

	@Override
	protected void initContent() {
		hidePauseViews();
		hideRepetitionViews();
		congratulationsLayout.setVisibility(View.GONE);
	}

	@Override
	protected void initTimer() {
		resultData = ThirtyDayManager.getInstance(getActivity().getApplicationContext()).getCurrentPlan();
		if (null != resultData) {
			// Integer division drops the fraction, so 95500 ms gives 95 seconds.
			durationSeconds = resultData.getDurationMillis() / 1000l;
			weight  = AppPreferences.getLastInputWeight(activity);
			profileAge = AppPreferences.getLongPref(activity, "user_birth_date", 0l);
		}
		EventLogger.setLogger(ErrorLogger.logger);
		// These reads run whether or not a plan exists, so they are what the base fields finally
		// hold, overwriting the values read inside the branch.
		weight  = AppPreferences.getLastInputWeight(activity);
		unitIndex = AppPreferences.getWeightUnit(activity);
		height = AppPreferences.getLastInputHeight(activity);
		heightUnit = AppPreferences.getHeightUnit(activity);
		// Gender defaults to 1 and birth date to 0 when nothing has been stored yet.
		profileGender = AppPreferences.getIntPref(activity, "user_gender", 1);
		profileAge = AppPreferences.getLongPref(activity, "user_birth_date", 0l);
	}

	@Override
	protected String getEventLabel() {
		return "运动结果输入界面";
	}

	@Override
	protected void updateWorkoutStats() {
		// The click handler and the switch state are set up only when Play services reports
		// SUCCESS; otherwise the Fit row gets no handler.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
			fitInfoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows the progress dialog before either path starts; each path's callbacks
					// or waitForConnection dismiss it.
					setupViews();
					// An unchecked switch means connect; a checked one means disable through
					// showBmi.
					if (!fitSwitch.isChecked()) {
						try {
							// Availability is checked again on every tap. Exceptions and Errors
							// from connecting are only printed, and the click event is logged
							// either way.
							if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity)== ConnectionResult.SUCCESS) {
								connectGoogleFit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Error e) {
							e.printStackTrace();
						}
						ErrorLogger.logEvent(activity, "运动结果输入界面",
								"点击绑定GOOGLE FIT", "");

					} else {
						showBmi();
					}

				}
			});
			// The switch mirrors the stored google_fit_option flag, which defaults to false.
			if (!SettingsStore.getBoolean(activity,
					"google_fit_option", false)) {
				Log.e("--setboolean", "--false--");
				fitSwitch.setChecked(false);

			} else {
				Log.e("--setboolean", "--true--");
				fitSwitch.setChecked(true);
			}
		}

	}

	@Override
	protected void bindViews(View v) {
		super.bindViews(v);
		fitSwitch = (SwitchCompat) v.findViewById(R.id.item_radio);
		nextCard = (CardView) v.findViewById(R.id.cardview_next);
		titleView = (TextView) v.findViewById(R.id.tv_result_title);
	}

	@Override
	protected double getCalories() {
		// profileAge holds the stored birth date in milliseconds, not an age in years.
		return CalorieCalculator.calculate(activity, durationSeconds, weight,
				profileAge);
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void refreshWorkoutData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// A weight that getCurrentWeight rejects keeps the page open so it can be corrected; an
			// empty field (0) saves nothing and still leaves. The listener is never null-checked,
			// so setOnNextListener must be called before the button can be tapped.
			if (getCurrentWeight() || Double.compare(getWeight(), 0) == 0) {
				nextListener.onNextClick();
			}
			break;
		}
	}

	/**
	 * Dismisses any dialog still open before showing a new one, so the field only ever refers to
	 * one dialog. The new dialog can be cancelled by the user, but the field stays set until
	 * showInputDialog runs.
	 */
	protected void setupViews() {
		showInputDialog();
		progressDialog = ProgressDialog.show(activity, null,
				getString(R.string.loading));
		progressDialog.setCancelable(true);

	}

	/**
	 * Dismisses the progress dialog if it is showing and clears the field. Any exception thrown
	 * while dismissing is only printed.
	 */
	protected void showInputDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for write access to activity and body data through the sessions and history APIs. On
	 * success, both stored flags are set, the client is disconnected at once, the switch is
	 * checked, and GoogleFitService is started.
	 */
	public void connectGoogleFit() {

		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
		builder.addApi(Fitness.SESSIONS_API);
		builder.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"));
		builder.addApi(Fitness.HISTORY_API);
		builder.addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"));
		builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

			@Override
			public void onConnected(Bundle connectionHint) {
				SettingsStore.putBoolean(activity,
						"google_fit_authed", true);
				fitClient.disconnect();
				SettingsStore.putBoolean(activity,
						"google_fit_option", true);
				fitSwitch.setChecked(true);
				showInputDialog();
				Toast.makeText(activity.getApplicationContext(),
						"Connect to Google Fit Success", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(activity, GoogleFitService.class);
				activity.startService(intent);

			}

			@Override
			public void onConnectionSuspended(int cause) {
				showInputDialog();
			}
		});
		builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

			@Override
			public void onConnectionFailed(ConnectionResult result) {
				// When a resolution exists, both flags are cleared first. The resolution then
				// starts, and its outcome is delivered to the activity under request code 3.
				if (result.hasResolution()) {
					SettingsStore.putBoolean(activity,
							"google_fit_authed", false);
					SettingsStore.putBoolean(activity,
							"google_fit_option", false);
					// The failure has a resolution. Resolve it.
					try {
						result.startResolutionForResult(activity,
								3);
					} catch (IntentSender.SendIntentException e) {
						e.printStackTrace();
					}

				} else {
					// When there is no resolution, the stored flags are left unchanged; only a
					// toast is shown and the dialog dismissed.
					Toast.makeText(activity.getApplicationContext(),
							"Connect to Google Fit Failed", Toast.LENGTH_SHORT)
							.show();
					showInputDialog();
				}
			}
		});
		fitClient = builder.build();
		waitForConnection(fitClient);
	}

	/**
	 * blockingConnect may not run on the main thread, so a worker thread waits up to 60 seconds.
	 * It then dismisses the dialog on the UI thread whatever the outcome, even if a callback has
	 * already done so.
	 */
	private void waitForConnection(final GoogleApiClient googleApiClient) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				googleApiClient.blockingConnect(60,
						TimeUnit.SECONDS);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showInputDialog();
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Disables Fit with a config-API client. disableFit receives fitClient, which is this new
	 * client because the field is reassigned before connecting. On success, both flags are cleared
	 * and the switch is unchecked; on failure, only a toast is shown.
	 */
	private void showBmi() {
		if (isAdded()) {
			try {
				GoogleApiClient.Builder builder = new GoogleApiClient.Builder(
						getActivity());
				builder.addApi(Fitness.CONFIG_API);
				builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle connectionHint) {
						try {
							Fitness.ConfigApi
									.disableFit(fitClient)
									.setResultCallback(
											new ResultCallback() {
												@Override
												public void onResult(
														Result arg0) {
													handleStatus((Status) arg0);
												}

												public void handleStatus(
														Status status) {
													// getActivity returns null once the fragment is
													// detached, so the UI and settings work happens only
													// while it is added.
													if (isAdded()) {
														showInputDialog();
														if (status
																.isSuccess()) {
															SettingsStore
																	.putBoolean(
																			getActivity(),
																			"google_fit_authed",
																			false);
															SettingsStore
																	.putBoolean(
																			getActivity(),
																			"google_fit_option",
																			false);

															Toast.makeText(
																	getActivity()
																			.getApplicationContext(),
																	"Disconnect from Google Fit Success",
																	Toast.LENGTH_SHORT)
																	.show();
															setFitChecked(false);
														} else {
															Toast.makeText(
																	getActivity()
																			.getApplicationContext(),
																	"Disconnect from Google Fit Failed",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}
													// Runs even when the fragment is detached, so the
													// client is always released after the result
													// arrives.
													fitClient
															.disconnect();
												}
											});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onConnectionSuspended(int cause) {

						showInputDialog();
					}
				});
				builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						if (isAdded()) {
							Toast.makeText(
									getActivity().getApplicationContext(),
									"Disconnect from Google Fit Failed",
									Toast.LENGTH_SHORT).show();
							showInputDialog();
						}
					}
				});
				fitClient = builder.build();
				waitForConnection(fitClient);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setFitChecked(boolean checked) {
		if (null != fitSwitch) {
			fitSwitch.setChecked(checked);
		}
	}



	// 保存设置
	@Override
	public void onWeightUnitChanged(int weightIndex) {
		super.onWeightUnitChanged(weightIndex);
		// The base class handles the change first; the new unit index is then persisted.
		AppPreferences.setWeightUnit(activity, weightIndex);
	}

	@Override
	public void onHeightUnitChanged(int heightIndex) {
		super.onHeightUnitChanged(heightIndex);
		AppPreferences.setHeightUnit(activity, heightIndex);
	}

	@Override
	public void onWeightHeightPicked(double newWeight, double newHeight) {
		super.onWeightHeightPicked(newWeight, newHeight);
		// Only positive values are stored, so a pick of 0 keeps the last saved weight or height.
		if (Double.compare(newWeight, 0) > 0){
			//更新保存的最后一次的体重
			AppPreferences.setLastInputWeight(activity, (float)newWeight);
		}
		if (Double.compare(newHeight, 0) > 0){
			//更新保存的最后一次的身高
			AppPreferences.setLastInputHeight(activity, (float)newHeight);
		}

	}

	@Override
	public void onProfileSelected(int gender, long birthDate) {
		super.onProfileSelected(gender, birthDate);
		//设置性别
		AppPreferences.setIntPref(activity, "user_gender", gender);
		//设置日期
		AppPreferences.setLongPref(activity, "user_birth_date", birthDate);
	}

	/**
	 * Called after a save that is accepted, or when the weight field is empty.
	 */
	public interface OnNextClickListener {
		void onNextClick();
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		// getResources and getString need an attached fragment, so the card colour, button and
		// title setup is skipped otherwise.
		if (isAdded()) {
			//颜色
			nextCard.setCardBackgroundColor(getResources().getColor(R.color.blue));
			nextButton.setOnClickListener(this);
			nextButton.setText(getString(R.string.save_and_exit));
			feedbackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ErrorLogger.logEvent(activity, getEventLabel(), "点击反馈", "");
					FeedbackUtils.sendFeedback(activity);
				}
			});
			titleView.setText(getString(R.string.calorie));
		}
	}

	/**
	 * Returns true only when a weight between 0 and 2200 that is strictly positive was written to
	 * today's record. For example, 70.5 updates the preference and returns the result of
	 * saveWeightWithHeight; 2300 shows a toast and returns false. The mood choice is logged after
	 * validation passes, whether or not anything was saved.
	 */
	public boolean getCurrentWeight() {
		double newWeight = getWeight();
		if (Double.compare(newWeight, 0) < 0
				|| Double.compare(newWeight, 2200) > 0) {
			Toast.makeText(activity.getApplicationContext(),
					R.string.weight_invalid, Toast.LENGTH_SHORT).show();
			return false;
		}
		double newHeight = getHeight();
		// compare returns exactly 1 here only for a strictly positive weight. A weight of 0 (empty
		// field) neither updates the preference nor overwrites today's record.
		if (Double.compare(newWeight, 0) == 1) {
			AppPreferences.setLastInputWeight(activity, (float) newWeight);
			weight = AppPreferences.getLastInputWeight(activity);
		}
		// Records are keyed by the start of today, so a second save on the same day uses the same
		// timestamp.
		long time = Clock.startOfDay(System.currentTimeMillis());
		boolean result = Double.compare(newWeight, 0) == 1 && WeightRecords.saveWeightWithHeight(activity, time,
				newWeight, newHeight);

		// -1 is RadioGroup's value when no button is checked.
		if (feelLevelGroup.getCheckedRadioButtonId() != -1) {
			int index = feelIndexFromId(feelLevelGroup.getCheckedRadioButtonId());
			ErrorLogger.logEvent(activity, "运动结果输入界面", "心情输入", "选择心情" + index);
		} else {
			ErrorLogger.logEvent(activity, "运动结果输入界面", "心情输入", "没有选择心情");
		}
		return result;
	}

}
