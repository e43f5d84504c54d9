/*
 * Shows the result of a boost, either at once or after a rocket animation. onCreate looks up the
 * app bar, the result layout and the rocket view, then reads the "showResult" extra: when it is
 * true the result shows straight away; otherwise the result and app bar are hidden while the
 * rocket flies, and the animation's end calls showResult. showResult sets up the toolbar and
 * status bar colour, writes the last boost size from BoostPrefs and adds a BoostResultFragment for
 * the boost card. Both the up arrow and the back key lead to goBack.
 */
package br.com.quasaro.booster.views.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.preferences.BoostPrefs;
import br.com.quasaro.booster.utils.SizeFormatter;
import br.com.quasaro.booster.views.fragments.BoostResultFragment;

/**
 * Boost result, the sibling of MakeCleanMemoryActivity: with "showResult" false a short rocket
 * animation plays first, then the freed size and the cards of the other functions show.
 */
public class MakeBoostActivity extends BaseActivity {

    /**
     * These three views are looked up in onCreate before either path runs; showResult and
     * startBoostAnimation both need them set.
     */
    private AppBarLayout appBar;
    private View resultLayout;
    private View rocketView;

    private void showResult() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.cyano));

        // setStatusBarColor exists only from API 21. The FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag is
        // needed for the window to paint that colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.cyano_dark));
        }

        // Reverses the visibilities set in startBoostAnimation, so the same method works whether
        // the animation ran or not.
        appBar.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
        rocketView.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.result_boost_size)).setText(SizeFormatter.formatSize(BoostPrefs.getInstance().getLastBoostSize(this), 0));

        // add rather than replace into functionsList, with commit, so the fragment is attached
        // when the transaction runs on the main thread after this call.
        Fragment fragment = new BoostResultFragment();
        Bundle args = new Bundle();
        args.putInt(BoostResultFragment.FUNCTION_ARG_KEY, BoostResultFragment.CARD_BOOST);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.functionsList, fragment).commit();
    }

    /**
     * The rocket rises off the screen in 1.5 s, then the result shows.
     */
    private void startBoostAnimation() {
        appBar.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        rocketView.setVisibility(View.VISIBLE);
        // Moves the view 2000 pixels up from its laid-out position, a fixed distance not derived
        // from the screen height.
        rocketView.animate().translationY(-2000).setDuration(1500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showResult();
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_boost);

        appBar = (AppBarLayout) findViewById(R.id.appBar);
        resultLayout = findViewById(R.id.resultLayout);
        rocketView = findViewById(R.id.logo);

        // Defaults to false, so an intent without the extra plays the animation first.
        if (getIntent().getBooleanExtra("showResult", false)) {
            showResult();
        } else {
            startBoostAnimation();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in showResult.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is skipped for the back key, so goBack alone decides where back leads.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
