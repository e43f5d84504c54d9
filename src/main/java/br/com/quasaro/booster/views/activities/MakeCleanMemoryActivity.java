/*
 * Runs the memory-cleaning screen in one of two modes, chosen by the "showResult" boolean extra.
 * One mode shows the stored result straight away; the other plays an animation first. In the
 * animated mode, startCleaningAnimation fills a container with floating app icons, slides it up
 * the screen and bounces a vacuum image. When the bounce ends, showShineAnimation plays a shine
 * effect, and when that finishes it calls showResult. showResult hides the animation layout, shows
 * the app bar and the last cleaned size, and adds the result card fragment. The view fields are
 * shared by these methods and are set before any of them runs.
 */
package br.com.quasaro.booster.views.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.models.AppInfo;
import br.com.quasaro.booster.preferences.CleanMemoryPrefs;
import br.com.quasaro.booster.utils.AppCacheScanner;
import br.com.quasaro.booster.utils.SizeFormatter;
import br.com.quasaro.booster.utils.DisplayUtils;
import br.com.quasaro.booster.views.fragments.BoostResultFragment;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Random;

public class MakeCleanMemoryActivity extends BaseActivity{

    /**
     * Created in startCleaningAnimation and read later by showShineAnimation, so the shine step
     * depends on the cleaning animation having run first.
     */
    private ImageView vacuumView, shineView;
    private AppBarLayout appBar;
    private View resultLayout;
    private View makeCleanLayout;
    /**
     * Holds the floating icons. It is created anew by each startCleaningAnimation call and must
     * exist before loadAppIcons or addFloatingIcon run.
     */
    private ViewGroup particleContainer;

    /**
     * Turns the screen into the result view. It gives the toolbar and status bar orange colours,
     * swaps which layouts are visible, and shows the size read back from CleanMemoryPrefs.
     */
    private void showResult(){

        // Any exception while building the result closes the activity instead of leaving a
        // half-built screen.
        try {

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.orange));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.orange_dark));
            }

            appBar.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.VISIBLE);
            makeCleanLayout.setVisibility(View.GONE);

            ((TextView) findViewById(R.id.result_clean_size)).setText(SizeFormatter.formatSize(CleanMemoryPrefs.getInstance().getLastCleanSize(this), 0));

            // The argument tells the shared result fragment which card set to show.
            Fragment fragment = new BoostResultFragment();

            Bundle args = new Bundle();
            args.putInt(BoostResultFragment.FUNCTION_ARG_KEY, BoostResultFragment.CARD_CLEAN_MEMORY);
            fragment.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.functionsList, fragment);
            transaction.commit();

        }catch(Exception e){
            e.printStackTrace();
            finish();
        }

    }

    /**
     * Adds one 96x96 icon at a random spot inside particleContainer. Picasso loads the image
     * asynchronously and shows ic_android until the load completes.
     */
    private void addFloatingIcon(Uri uri){

        final ImageView icon = new ImageView(this);
        Picasso.with(this).load(uri).fit().placeholder(R.drawable.ic_android).into(icon);

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(96 , 96);
        icon.setLayoutParams(layoutParam);

        // Adding a view must happen on the UI thread. runOnUiThread runs the step at once when
        // already there, and queues it otherwise.
        runOnUiThread(new Runnable() {

            public void run() {
                particleContainer.addView(icon);
            }
        });

        Random r = new Random();

        // X is drawn from [96, width - 192). For a 1080 px wide screen, maxX is 888, nextInt(792)
        // + 96 gives 96..887. A screen 288 px wide or less makes the bound non-positive, so
        // nextInt throws, and loadAppIcons catches that per icon.
        int minX = 96;
        int maxX = DisplayUtils.getScreenWidth(this) - 96 * 2;
        icon.setX(r.nextInt(maxX - minX) + minX);
        int minY = 0;
        // Y is drawn from [0, height - 128). For a 1920 px tall screen, that gives 0..1791.
        int maxY = DisplayUtils.getScreenHeight(this) - 128 - minY;
        icon.setY(r.nextInt(maxY - minY) + minY);

    }

    /**
     * Switches to the animation layout and builds the particle container, vacuum and shine views
     * in code rather than in the layout XML.
     */
    private void startCleaningAnimation(){

        appBar.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        makeCleanLayout.setVisibility(View.VISIBLE);

        particleContainer = new RelativeLayout(this);
        particleContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        vacuumView = new ImageView(this);
        shineView = new ImageView(this);

        ((ViewGroup)makeCleanLayout).addView(particleContainer);
        // This runs after particleContainer exists because the icons are added to it. The vacuum
        // and shine views are added after the container, so they draw above the icons.
        loadAppIcons();

        ((ViewGroup)makeCleanLayout).addView(vacuumView);
        ((ViewGroup)makeCleanLayout).addView(shineView);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        vacuumView.setLayoutParams(layoutParams);
        vacuumView.setBackgroundResource(R.drawable.aspirador);
        // The vacuum starts 100 px above its centred spot, and the animator then moves its
        // translationY toward -1000 with accelerate-decelerate easing.
        vacuumView.setY(-100);
        shineView.setBackgroundResource(R.drawable.brilho);
        shineView.setVisibility(View.GONE);

        ObjectAnimator animation = ObjectAnimator.ofFloat(vacuumView, "translationY", -1000);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(1000);
        animation.start();

        animation.setRepeatMode(ValueAnimator.REVERSE);
        animation.setRepeatCount(5);

        // The shine step only begins after the vacuum animation reports its end.
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showShineAnimation();
            }
        });


    }

    /**
     * Fades and scales the shine image from 0 to 1 over 500 ms. A 550 ms spin follows after a 500
     * ms delay, so the result screen appears roughly 1050 ms after this call.
     */
    private void showShineAnimation(){

        shineView.setVisibility(View.VISIBLE);
        shineView.setAlpha(0);
        shineView.setScaleX(0);
        shineView.setScaleY(0);
        shineView.animate().alpha(1).setDuration(500).start();
        shineView.animate().scaleX(1).setDuration(500).start();
        shineView.animate().scaleY(1).setDuration(500).start();
        shineView.animate().rotation(360).setDuration(550).setStartDelay(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only the end of the rotation step leads to the result screen
                if(animation.getDuration() == 550)
                showResult();
            }
        }).start();


    }

    /**
     * Uses recently used apps when usage access is granted and running apps otherwise. It adds one
     * floating icon per app, then sends the whole container up the screen.
     */
    private void loadAppIcons(){

        List<AppInfo> list;

        if(AppCacheScanner.hasUsageAccess(this)) {

            list = AppCacheScanner.getRecentApps(this);

        } else{
            list = AppCacheScanner.getRunningApps(this);
        }

        for(AppInfo info : list) {

            // A failure on one icon is printed and skipped, so the remaining apps still get icons.
            try {

                addFloatingIcon(info.getIconUri());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The container starts two screen heights down and animates over 8 s to one height above.
        // On a 1920 px screen, that goes from y 3840 to translationY -1920, so the icons sweep
        // upward through the view.
        particleContainer.setY(DisplayUtils.getScreenHeight(this) * 2);

        ObjectAnimator animation = ObjectAnimator.ofFloat(particleContainer, "translationY", -DisplayUtils.getScreenHeight(this));
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(8000);
        animation.start();

    }

    /**
     * Binds the three layouts before choosing a mode, because both showResult and
     * startCleaningAnimation change their visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_clean);

        appBar = (AppBarLayout) findViewById(R.id.appBar);
        resultLayout = findViewById(R.id.resultLayout);
        makeCleanLayout = findViewById(R.id.makeCleanLayout);

        // A missing "showResult" key reads as false from the Bundle, which selects the animated
        // path.
        if(getIntent().getExtras().getBoolean("showResult")){
            showResult();
        } else{
            startCleaningAnimation();
        }

    }

    /**
     * The toolbar's up arrow goes through goBack, the same path as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is routed to goBack, and the method returns false without calling super, so
        // the default back handling is not started here.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            goBack();
            return false;
        }

        return super.onKeyDown(keyCode, event);

    }

}
