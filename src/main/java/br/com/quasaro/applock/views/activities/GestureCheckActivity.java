/*
 * Checks a drawn gesture against the stored pattern and either lets the user through or counts the
 * failure toward a timed lockout. A match marks the screen unlocked and finishes it, opening the
 * pattern creator first when the intent asked to change the password. A non-matching pattern of
 * four or more cells raises errorCount. The fifth such failure schedules lockoutTask, which
 * disables input for the current entry of lockoutDurations and moves to the next entry when it
 * ends. Leaving the screen while still locked sends the user home.
 */
package br.com.quasaro.applock.views.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import br.com.quasaro.applock.util.PrefsHelper;
import br.com.quasaro.applock.util.ToastUtils;
import br.com.quasaro.applock.util.Tracker;
import br.com.quasaro.applock.views.widget.LockPatternView;
import br.com.quasaro.applock.views.widget.PatternStore;
import br.com.quasaro.booster.R;
import br.com.quasaro.booster.views.activities.BaseActivity;

import java.util.List;

public class GestureCheckActivity extends BaseActivity{

	private LockPatternView patternView;
	private TextView messageView;
	private Animation shakeAnimation;
	private SurfaceView pictureSurface;
	private boolean changePassword; //是否是更改密码
	private int errorCount = 0;
	private CountDownTimer lockoutTimer = null;
	private Handler handler = new Handler();
	/**
	 * Lockout lengths in milliseconds, used in order by lockoutIndex: 1, 2, 3, 10 and 30 minutes,
	 * after which the index wraps back to the first.
	 */
	private int[] lockoutDurations = new int[]{
			1 * 60 * 1000,
			2 * 60 * 1000,
			3 * 60 * 1000,
			10 * 60 * 1000,
			30 * 60 * 1000
	};
	private int lockoutIndex = 0;
	private boolean lastPatternValid = true;
	private boolean skipNextLockout = false;
	private int remainingSeconds = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_check);
		
		pictureSurface = (SurfaceView) findViewById(R.id.picSurfaceView);

		patternView=(LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		patternView.setOnPatternListener(patternListener);
		patternView.setTactileFeedbackEnabled(true);
		messageView=(TextView) findViewById(R.id.gesturepwd_unlock_text);
	
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		
		Intent intent = getIntent();
		changePassword = intent.getBooleanExtra("change_password", false);
		// When changing the password, the screen counts as unlocked from the start, so onStop will
		// not send the user home.
		unlocked = changePassword;
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(lockoutTimer != null)
			lockoutTimer.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	/**
	 * UI Runnable task: clear pattern
	 */
	private Runnable clearPatternTask = new Runnable() {
		public void run() {
			patternView.clearPattern();
		}
	};
	
	protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

		

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			
		}

		@Override
		public void onPatternStart() {
			// clear the wrong pattern
			patternView.removeCallbacks(clearPatternTask);
			resetState();
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null)
				return;
			if(new PatternStore(GestureCheckActivity.this).matches(pattern)){
				patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				unlocked = true;
				setResult(RESULT_OK);
				lastPatternValid = true;
				if(changePassword){
					//change password flag 
					Intent intent = new Intent(GestureCheckActivity.this,GestureCreateActivity.class);
					intent.putExtra("change_flag", true); 
					startActivity(intent);
				}else{
					if(getVisitorState()){
						if(PrefsHelper.isUnlockByEnter(GestureCheckActivity.this))
							setVisitorState(false);
					}
					setVisitorEnabled(true);
				}
				finish();
			}else{
				lastPatternValid = false;
				patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);				
				// Patterns shorter than four cells only show a hint and never count as an attempt.
				if(pattern.size() >= 4){
					errorCount++;
					// Example: the third counted failure gives 5 - 3 = 2 tries left. The fifth
					// gives 0, which also toasts the wait of the current lockout, e.g. 1 minute at
					// lockoutIndex 0.
					int triesLeft = 5 - errorCount;
					if(triesLeft >= 0){
						if(triesLeft == 0){
							ToastUtils.showToast(GestureCheckActivity.this,
									String.format(
											getResources().getString(R.string.password_error_wait),
											lockoutDurations[lockoutIndex]/1000/60));
						}

						String text = String.format(getResources().getString(R.string.password_error_count), triesLeft);
						messageView.setText(text);
						messageView.setTextColor(getResources().getColor(R.color.text_red));
						messageView.startAnimation(shakeAnimation);
					}
				} else {
					ToastUtils.showToastRes(GestureCheckActivity.this, R.string.password_short);
				}
				// After the fifth counted failure, the wrong pattern stays visible for 2 seconds
				// and then the lockout starts instead of a plain clear.
				if(errorCount >= 5)
					handler.postDelayed(lockoutTask, 2000);
				else
					patternView.postDelayed(clearPatternTask, 2000);
			}
		}

		@Override
		public void onPatternCleared() {
			patternView.removeCallbacks(clearPatternTask);
		}

		private void resetState() {

		}
	};

	Runnable lockoutTask = new Runnable() {
		@Override
		public void run() {
			patternView.clearPattern();
			patternView.setEnabled(false);
			long millis = 0;
			if(skipNextLockout)
				skipNextLockout = false;
			else
				millis = lockoutDurations[lockoutIndex] + 1;
			Tracker.logError("jdoe", "attemptLockout处理:" + millis);
			lockoutTimer = new CountDownTimer(millis, 1000) {
				@Override
				public void onFinish() {
					patternView.setEnabled(true);
					// Ending the lockout restores all five tries and moves to the next duration,
					// wrapping after 30 minutes back to 1 minute.
					errorCount = 0;
					lockoutIndex++;
					if(lockoutIndex > 4)
						lockoutIndex = 0;
				}

				@Override
				public void onTick(long millisUntilFinished) {
					// The shown count is one below the whole seconds left, e.g. 59999 ms shows 58.
					// At zero or below, the normal hint returns in white.
					int seconds = (int) (millisUntilFinished / 1000) - 1;
					remainingSeconds = seconds;
					if (seconds > 0) {
						String time = String.format(
								getResources().getString(R.string.password_time), seconds);
						messageView.setText(time);
					} else {
						messageView.setText(R.string.password_gestrue_tips);
						messageView.setTextColor(Color.WHITE);
					}
				}
			}.start();
		}
	};

	boolean unlocked = false;
	@Override
	protected void onResume(){
		super.onResume();
		try {
			// With no stored pattern there is nothing to check, so the screen hands over to the
			// pattern creator and closes. Marking it unlocked keeps onStop from sending the user
			// home.
			if (!(new PatternStore(this).hasPattern())) {
				unlocked = true;
				setResult(RESULT_OK);
				startActivity(new Intent(this, GestureCreateActivity.class));
				finish();
			}
		}catch(Exception e )
		{
			Tracker.logScreen("demo3", e.toString());
		}
	}

	@Override
	protected void onStop() {
		// Stopping without a successful unlock, such as by switching away, calls goHome.
		if(!unlocked){
			goHome(this);
		}
		super.onStop();
	}
}
