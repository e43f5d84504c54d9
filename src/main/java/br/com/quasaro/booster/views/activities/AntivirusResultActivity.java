/*
 * Builds the scan result as a column of cards in cardsLayout. addThreatCards runs the whole build
 * in a fixed order. First come a count and one uninstall card for each app from
 * getUnknownSourceApps. Then comes one card for the two system settings checked by countRisks,
 * followed by a titled section with a card for each app from getPrivacyRiskApps. Card buttons open
 * system settings screens or app details, and when the user comes back, onResume re-reads the two
 * settings and updates or removes the risk card. Back and the up arrow both go through goBack.
 */
package br.com.quasaro.booster.views.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.models.AppInfo;
import br.com.quasaro.booster.utils.AppCacheScanner;
import br.com.quasaro.booster.utils.SettingsUtils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AntivirusResultActivity extends BaseActivity {

    /**
     * Found in onCreate before addThreatCards, which appends every card to it.
     */
    private LinearLayout cardsLayout;
    /**
     * These risk card fields stay null unless addRiskCards inflated the card, and onResume reads
     * them each time it runs.
     */
    private LinearLayout unknownSourceLayout;
    private LinearLayout debugUsbLayout;
    private View risksCard;
    private TextView risksText;

    /**
     * The card is added only when at least one setting is on. Inside it, each setting's row is
     * shown only when that setting is on.
     */
    private void addRiskCards() {
        if (countRisks() > 0) {

            risksCard = getLayoutInflater().inflate(R.layout.risks_found_cards, null);
            cardsLayout.addView(risksCard);

            unknownSourceLayout = (LinearLayout) risksCard.findViewById(R.id.unknowSourceLayout);
            debugUsbLayout = (LinearLayout) risksCard.findViewById(R.id.debugUsbLayout);

            unknownSourceLayout.setVisibility(SettingsUtils.isUnknownSourcesAllowed(this) ? View.VISIBLE : View.GONE);
            debugUsbLayout.setVisibility(SettingsUtils.isAdbEnabled(this) ? View.VISIBLE : View.GONE);
            // These views are looked up through the activity, so the card must already be in
            // cardsLayout, which the addView above ensures.
            TextView unknowSourceaButton = (TextView) findViewById(R.id.openSettingsUnknownSource);
            TextView debugButton = (TextView) findViewById(R.id.openSettingsDebug);
            risksText = (TextView) findViewById(R.id.ammountRisks);
            // With both settings on, the text reads 2 followed by the found risks label.
            risksText.setText(countRisks() + " " + getString(R.string.found_risks));

            unknowSourceaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    startActivity(intent);
                }
            });

            debugButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Counts from 0 to 2 and reads both settings again on every call, so the result changes when
     * the user edits them.
     */
    private int countRisks() {
        int res = 0;
        if (SettingsUtils.isUnknownSourcesAllowed(this))
            res++;
        if (SettingsUtils.isAdbEnabled(this))
            res++;
        return res;
    }

    private void addThreatCards() {
        ArrayList<AppInfo> apps = AppCacheScanner.getUnknownSourceApps(this);

        TextView threats = (TextView) findViewById(R.id.ammountThreat);

        // With no apps, the count text is hidden and the loop below adds no cards, but the risk
        // and privacy sections are still built.
        if(apps.size() > 0){
            threats.setText(apps.size() + " " +  getString(R.string.threat_detected));
        }else {
            threats.setVisibility(View.GONE);
        }

        for (final AppInfo app : apps) {
            View appCard = getLayoutInflater().inflate(R.layout.virus_found_card, null);
            cardsLayout.addView(appCard);

            TextView appName = (TextView) appCard.findViewById(R.id.appName);
            ImageView appIcon = (ImageView) appCard.findViewById(R.id.appIcon);
            Button appUninstall = (Button) appCard.findViewById(R.id.solveButton);


            appName.setText(app.getAppname() + " " + getString(R.string.installed_from_unknown_source));

            // Picasso loads each icon off the UI thread and sets it on the view when it is ready.
            Picasso.with(this)
                    .load(app.getIconUri())
                    .into(appIcon);

            appUninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the uninstall request is started here; the card stays in the layout
                    // whatever the user decides.
                    AppCacheScanner.uninstallApp(AntivirusResultActivity.this, app.getPackageName());
                }
            });

        }


        // These calls fix the order on screen: threat cards first, then the risk card, then the
        // privacy section.
        addRiskCards();

        addPrivacyCards();
    }

    private void addPrivacyCards() {
        ArrayList<AppInfo> apps = AppCacheScanner.getPrivacyRiskApps(this);

        // The section title is added only when some app is listed. Its text view is found through
        // the activity after the separator is added.
        if(apps.size() > 0) {
            View separador = getLayoutInflater().inflate(R.layout.title_center, null);
            cardsLayout.addView(separador);

            TextView title = (TextView) findViewById(R.id.title);

            title.setText(apps.size() + " " + getString(R.string.threat_privacity));
        }

        for (final AppInfo app : apps) {
            View card = getLayoutInflater().inflate(R.layout.privacity_found_card, null);
            cardsLayout.addView(card);

            TextView appName = (TextView) card.findViewById(R.id.appName);
            ImageView appIcon = (ImageView) card.findViewById(R.id.appIcon);
            Button appAct = (Button) card.findViewById(R.id.solveButton);


            appName.setText(app.getAppname() + " " + getString(R.string.permission_require));

            Picasso.with(this)
                    .load(app.getIconUri())
                    .into(appIcon);

            appAct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button opens the system details screen for that app's package, in a new
                    // task.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.getPackageName()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antivirus_result);

        //configuracoes da action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.blue_dark));
        }


        cardsLayout = (LinearLayout) findViewById(R.id.cardsLayout);

        addThreatCards();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through goBack, and returning false leaves the rest of the key handling
        // to the system.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Also runs right after onCreate, and again on return from the settings screens. Once neither
     * setting is on, the risk card is removed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            unknownSourceLayout.setVisibility(SettingsUtils.isUnknownSourcesAllowed(this) ? View.VISIBLE : View.GONE);
            debugUsbLayout.setVisibility(SettingsUtils.isAdbEnabled(this) ? View.VISIBLE : View.GONE);
            risksText.setText(countRisks() + " " + getString(R.string.found_risks));
            if (risksCard != null && countRisks() == 0)
                cardsLayout.removeView(risksCard);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
