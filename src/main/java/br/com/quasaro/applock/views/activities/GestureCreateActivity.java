/*
 * Records a new gesture pattern in two rounds, draw and confirm, and then saves it. Each Stage
 * names the header text, the mode of both footer buttons and whether drawing is allowed; setStage
 * applies these and then runs the stage's own step. A drawing of at least four cells is kept in
 * chosenPattern, and the screen moves straight on to confirmation. A matching second drawing saves
 * the pattern and opens the unlock screen, while a mismatch or a too-short drawing sends the user
 * back to draw anew. The stage and chosen pattern survive recreation through the saved instance
 * state.
 */
package br.com.quasaro.applock.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.quasaro.applock.util.ToastUtils;
import br.com.quasaro.applock.views.widget.LockPatternView;
import br.com.quasaro.applock.views.widget.PatternStore;
import br.com.quasaro.booster.R;
import br.com.quasaro.booster.views.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码设置Activity
 * 创建密码值
 * 
 */
public class GestureCreateActivity extends BaseActivity implements View.OnClickListener{

	private LockPatternView patternView;
	private Button rightButton, leftButton;
	private boolean fromSettings;

	/**
	 * @see #setStage(Stage)
	 */
	protected enum Stage {

		/**
		 * Introduction/
		 */
		Introduction(
				R.string.lockpattern_recording_intro_header,
				LeftButtonMode.Cancel, RightButtonMode.ContinueDisabled, -1, true),
		/**
		 * Help screen.
		 */
		HelpScreen(
				R.string.lockpattern_settings_help_how_to_record,
				LeftButtonMode.Gone, RightButtonMode.Ok, -1, false),
		/**
		 * Choice too short.
		 */
		ChoiceTooShort(
				R.string.lockpattern_recording_incorrect_too_short,
				LeftButtonMode.Retry, RightButtonMode.ContinueDisabled, -1, true),
		/**
		 * First choice valid.
		 */
		FirstChoiceValid(
				R.string.lockpattern_pattern_entered_header,
				LeftButtonMode.Retry, RightButtonMode.Continue, -1, false),
		/**
		 * Needs confirmation.
		 */
		NeedToConfirm(R.string.lockpattern_need_to_confirm, LeftButtonMode.Cancel,
				RightButtonMode.ConfirmDisabled, -1, true),
		/**
		 * Confirmation didn't match.
		 */
		ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong, LeftButtonMode.Cancel,
				RightButtonMode.ConfirmDisabled, -1, true),
		/**
         * Choice confirmed.
         */
		ChoiceConfirmed(
				R.string.lockpattern_pattern_confirmed_header,
				LeftButtonMode.Cancel, RightButtonMode.Confirm, -1, false);

		/**
		 * @param headerMessage
		 *            The message displayed at the top.
		 * @param leftMode
		 *            The mode of the left button.
		 * @param rightMode
		 *            The mode of the right button.
		 */
		Stage(int headerMessage, LeftButtonMode leftMode,
			  RightButtonMode rightMode, int iconRes,  boolean clearable) {
			this.headerRes = headerMessage;
			this.leftMode = leftMode;
			this.rightMode = rightMode;
			this.iconRes = iconRes;
			this.clearable = clearable;
		}

		/**
		 * Header string resource. For ChoiceTooShort it is a format string, filled with the
		 * minimum length 4.
		 */
		final int headerRes ;
		final LeftButtonMode leftMode;
		final RightButtonMode rightMode;
		final int iconRes;
		/**
		 * When true, setStage enables pattern input; when false, it disables it.
		 */
		final boolean clearable;
		
	}
	

	protected TextView headerText;
	protected List<LockPatternView.Cell> chosenPattern = null;
	private Stage stage = Stage.Introduction;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The stage is saved by ordinal, so reordering the Stage constants would restore the wrong
		// stage from an older saved state.
		outState.putInt("uiStage", stage.ordinal());
		if (chosenPattern != null) {
			outState.putString("chosenPattern", PatternStore.serializePattern(chosenPattern));
		}
	}
	
	enum LeftButtonMode{
		Cancel(android.R.string.cancel, true),
		CancelDisabled(android.R.string.cancel, false),    	
		Retry(R.string.lockpattern_retry_button_text, true),
		RetryDisabled(R.string.lockpattern_retry_button_text, false),
		/**
		 * Its -1 label is never applied, since setStage hides the button instead of setting its
		 * text.
		 */
		Gone(-1, false);
		
		LeftButtonMode(int text,  boolean enable){
			this.labelRes = text;
			this.enabled = enable;
		}
		final int labelRes;
		final boolean enabled;
	}
	enum RightButtonMode{
		Continue(R.string.lockpattern_continue_button_text, true),
		ContinueDisabled(R.string.lockpattern_continue_button_text, false),
		Confirm(R.string.lockpattern_confirm_button_text, true),
		ConfirmDisabled(R.string.lockpattern_confirm_button_text, false),
		Ok(android.R.string.ok, true);
		
		RightButtonMode(int text, boolean enable){
			this.labelRes = text;
			this.enabled = enable;
		}
		final int labelRes;
		final boolean enabled;
	}
	
	private void initPreviewViews(){
		// Preview cells are placed row by row: the view with suffix n sits at row n / 3, column n
		// % 3, e.g. preview_5 is [1][2].
		previewViews[0][0] = findViewById(R.id.gesturepwd_setting_preview_0);
		previewViews[0][1] = findViewById(R.id.gesturepwd_setting_preview_1);
		previewViews[0][2] = findViewById(R.id.gesturepwd_setting_preview_2);
		previewViews[1][0] = findViewById(R.id.gesturepwd_setting_preview_3);
		previewViews[1][1] = findViewById(R.id.gesturepwd_setting_preview_4);
		previewViews[1][2] = findViewById(R.id.gesturepwd_setting_preview_5);
		previewViews[2][0] = findViewById(R.id.gesturepwd_setting_preview_6);
		previewViews[2][1] = findViewById(R.id.gesturepwd_setting_preview_7);
		previewViews[2][2] = findViewById(R.id.gesturepwd_setting_preview_8);
		
	}
	
	private View[][] previewViews = new View[3][3];
	/**
	 * 界面流程转换状态
	 * @param newStage
	 */
	private void setStage(Stage newStage){
		stage = newStage;
		if (stage == Stage.ChoiceTooShort) {
			headerText
					.setText(getResources().getString(
							stage.headerRes, 4));
		} else {
			headerText.setText(stage.headerRes);
		}
		if(stage.leftMode == LeftButtonMode.Gone){
			leftButton.setVisibility(View.GONE);
		}else{
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setText(stage.leftMode.labelRes);
			leftButton.setEnabled(stage.leftMode.enabled);			
		}
		rightButton.setText(stage.rightMode.labelRes);
		rightButton.setEnabled(stage.rightMode.enabled);
		if(stage.clearable){
			patternView.enableInput();
		}else{
			patternView.disableInput();
		}
		// Every stage starts in Correct display mode; ChoiceTooShort switches to Wrong below.
		patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
		switch(stage){
		case Introduction:
			patternView.clearPattern();
			break;
		case HelpScreen:
			patternView.setPattern(LockPatternView.DisplayMode.Animate,
					demoPattern);
			break;
		case ChoiceTooShort:
			patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			resetPatternDelayed();
			break;
		case FirstChoiceValid:
			// FirstChoiceValid is only passed through. setStage recurses at once into
			// NeedToConfirm, whose ConfirmDisabled mode replaces the Continue button just set.
			setStage(Stage.NeedToConfirm);
			break;
		case NeedToConfirm:
			patternView.clearPattern();
			break;
		case ConfirmWrong:
			// Dropping the first choice means the next drawing is taken as a new first choice, not
			// as another confirmation try.
			chosenPattern = null;
			patternView.clearPattern();
			break;
		case ChoiceConfirmed:
			// Reaching ChoiceConfirmed saves right away and finishes, without waiting for the
			// Confirm button.
			completeSetup();
			break;
		default:
		}
	}

	private Runnable clearPatternTask = new Runnable() {
		public void run() {
			patternView.clearPattern();
		}
	};
	private void resetPatternDelayed(){
		// Removing any pending clear first keeps one clear queued, so the pattern disappears 2
		// seconds after the latest call.
		patternView.removeCallbacks(clearPatternTask);
		patternView.postDelayed(clearPatternTask, 2000);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_create);
		
		// demoPattern must be filled before any setStage call below, since a restored HelpScreen
		// stage animates it at once.
		demoPattern.add(LockPatternView.Cell.of(0, 0));
		demoPattern.add(LockPatternView.Cell.of(0, 1));
		demoPattern.add(LockPatternView.Cell.of(1, 1));
		demoPattern.add(LockPatternView.Cell.of(2, 1));
		demoPattern.add(LockPatternView.Cell.of(2, 2));
			
		patternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		headerText = (TextView) findViewById(R.id.gesturepwd_create_text);
		patternView.setOnPatternListener(patternListener);
		patternView.setTactileFeedbackEnabled(true);
		
		rightButton = (Button)findViewById(R.id.right_btn);
		leftButton = (Button)findViewById(R.id.reset_btn);
		
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		initPreviewViews();
		if(savedInstanceState == null){
			setStage(Stage.Introduction);
		}else{
			final String patternString = savedInstanceState.getString(
                    "chosenPattern");
            if (patternString != null) {
                // The pattern is restored before the stage, so a restored ChoiceConfirmed, which
                // saves at once, and a later confirmation both find it.
                chosenPattern = PatternStore.parsePattern(patternString);
            }
            Stage newStage = Stage.values()[savedInstanceState.getInt("uiStage")];
            setStage(newStage);
		}
		// change password flag
		Intent intent=getIntent();
		fromSettings=intent.getBooleanExtra("change_flag", false);
		if(fromSettings==true){  //隐藏头部信息
				findViewById(R.id.gesturecreate_ll_top).setVisibility(View.GONE);
		}		
	}
	private void completeSetup() {		
		// Stores chosenPattern through PatternStore, shows a success toast, then replaces this
		// screen with the unlock screen.
		new PatternStore(this).savePattern(chosenPattern);
		ToastUtils.showToastRes(this, R.string.password_set_success);
		startActivity(new Intent(GestureCreateActivity.this, GestureUnlockActivity.class));
		finish();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reset_btn:
			// The left button acts on its current mode. Retry forgets the first choice and starts
			// over, and Cancel closes the screen. Gone falls through to the exception, though the
			// hidden button receives no clicks.
			if (stage.leftMode == LeftButtonMode.Retry) {
				chosenPattern = null;
				patternView.clearPattern();
				setStage(Stage.Introduction);
			}else if (stage.leftMode == LeftButtonMode.Cancel) {
				finish();
			}else {
                throw new IllegalStateException("left footer button pressed, " +
                        "but stage of " + stage + " doesn't make sense");
            }
			break;
		case R.id.right_btn:
			// Each right-button mode is valid in only one stage; any other pairing throws
			// IllegalStateException.
			if (stage.rightMode == RightButtonMode.Continue) {
				if (stage != Stage.FirstChoiceValid) {
                    throw new IllegalStateException("expected ui stage "
                            + Stage.FirstChoiceValid + " when button is "
                            + RightButtonMode.Continue);
                }
                setStage(Stage.NeedToConfirm);
			}else if (stage.rightMode == RightButtonMode.Confirm) {
				if (stage != Stage.ChoiceConfirmed) {
                    throw new IllegalStateException("expected ui stage "
                            + Stage.ChoiceConfirmed + " when button is "
                            + RightButtonMode.Confirm);
                }
                completeSetup();
			}else if (stage.rightMode == RightButtonMode.Ok) {
				if (stage != Stage.HelpScreen) {
                    throw new IllegalStateException(
                            "Help screen is only mode with ok button, but " +
                            "stage is " + stage);
                }
                patternView.clearPattern();
                patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                setStage(Stage.Introduction);
			}
			break;
		default:
			break;
		}
	}
	
	private final List<LockPatternView.Cell> demoPattern = new ArrayList<LockPatternView.Cell>();
	
	protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			patternView.removeCallbacks(clearPatternTask);
			showRecordingInProgress();
		}

		@Override
		public void onPatternCleared() {
			patternView.removeCallbacks(clearPatternTask);
		} 

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {			
			if (pattern == null)
                return;
      
            if (stage == Stage.NeedToConfirm) {
                if (chosenPattern == null) throw new IllegalStateException(
                        "null chosen pattern in stage 'need to confirm");
                // List.equals compares the cells pairwise in order, so the same cells drawn in a
                // different order do not match.
                if (chosenPattern.equals(pattern)) {
                    setStage(Stage.ChoiceConfirmed);
                } else {
                    setStage(Stage.ConfirmWrong);
                }
            } else if (stage == Stage.Introduction || stage == Stage.ChoiceTooShort || stage == Stage.ConfirmWrong) {
                // Example: a 3-cell drawing goes to ChoiceTooShort and is cleared after 2 seconds,
                // while a 5-cell one is copied and moves on to confirmation.
                if (pattern.size() < 4) {
                    setStage(Stage.ChoiceTooShort);
                } else {
                    // Copied so chosenPattern does not share the list object the view passed in.
                    chosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
                    setStage(Stage.FirstChoiceValid);
                }
            } else {
                // HelpScreen, FirstChoiceValid and ChoiceConfirmed all disable input, so reaching
                // here means a drawing arrived in a stage that should not accept one.
                throw new IllegalStateException("Unexpected stage " + stage + " when "
                        + "entering the pattern.");
            }
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			
		}
		
		private void showRecordingInProgress() {
            headerText.setText(R.string.lockpattern_recording_inprogress);
            // Both buttons stay disabled while drawing; the next setStage sets them again from the
            // new stage.
            leftButton.setEnabled(false);
            rightButton.setEnabled(false);
        }
	};	
}
