package br.com.quasaro.applock.views.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import br.com.quasaro.applock.views.widget.LockPatternView;
import br.com.quasaro.applock.views.widget.PatternStore;
import br.com.quasaro.booster.R;
import br.com.quasaro.booster.views.activities.BaseActivity;

import java.util.List;

/**
 * Shown over a locked app. The saved pattern lets that app through (its package is remembered as
 * the last unlocked one); back leaves to the home screen instead.
 */
public class GestureUnlockActivity extends BaseActivity {

	private LockPatternView patternView;
	private TextView messageView;
	private Animation shakeAnimation;
	/**
	 * Null when opened right after a pattern is created.
	 */
	private String packageName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_unlock);

		patternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		patternView.setOnPatternListener(patternListener);
		patternView.setTactileFeedbackEnabled(true);
		messageView = (TextView) findViewById(R.id.gesturepwd_unlock_text);

		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);

		packageName = getIntent().getStringExtra("lock_package_name");
	}

	@Override
	public void onBackPressed() {
		goHome(this);
	}

	/**
	 * Clears a wrong pattern and brings back the white hint.
	 */
	private Runnable clearPatternTask = new Runnable() {
		public void run() {
			patternView.clearPattern();
			messageView.setText(R.string.password_gestrue_tips);
			messageView.setTextColor(Color.WHITE);
		}
	};

	protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			patternView.removeCallbacks(clearPatternTask);
		}

		@Override
		public void onPatternCleared() {
			patternView.removeCallbacks(clearPatternTask);
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (new PatternStore(GestureUnlockActivity.this).matches(pattern)) {
				patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				saveLastUnlockPackage(packageName);
				finish();
			} else {
				// The wrong pattern stays shown for 2 s, unless a new one is started first.
				patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				messageView.setText(R.string.lockpattern_need_to_unlock_wrong);
				messageView.setTextColor(getResources().getColor(R.color.text_red));
				messageView.startAnimation(shakeAnimation);
				patternView.postDelayed(clearPatternTask, 2000);
			}
		}
	};
}
