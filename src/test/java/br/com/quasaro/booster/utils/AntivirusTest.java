/*
 * Installs four fake apps with Phone's helpers, gives two of them a store installer and turns on
 * two settings. It then drives AntivirusActivity's scan with paused frames, moving the clock 50 ms
 * per poll until the scan starts another activity. Along the way it collects each label and gauge
 * text it sees. It checks which labels appeared and that the gauge ends at 100 %. Finally it opens
 * AntivirusResultActivity from the started intent and checks the threat and risk counts, the
 * cards, and the uninstall request made by the first solve button.
 */
package br.com.quasaro.booster.utils;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.views.activities.AntivirusActivity;
import br.com.quasaro.booster.views.activities.AntivirusResultActivity;

import static br.com.quasaro.booster.utils.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AntivirusTest {

    @Before
    public void setUp() {
        // Frames run only as the test moves the clock, so each idle(50) below advances the scan by
        // a known step.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void scanStepsThroughEveryAppThenCardsShowUnknownSourcesRiskySettingsAndPrivacyApps() {
        install("com.quasar.sideload", "Sideload", false, 0, 1000, 0, 0, 0, Manifest.permission.CAMERA);
        install("com.quasar.social", "Social", false, 0, 1000, 0, 0, 0,
                Manifest.permission.INTERNET, Manifest.permission.READ_CONTACTS);
        install("com.quasar.calc", "Calc", false, 0, 1000, 0, 0, 0, Manifest.permission.INTERNET);
        // The true flag makes Messages a system app; its READ_SMS puts it in no privacy card
        // below.
        install("com.android.mms", "Messages", true, 0, 1000, 0, 0, 0, Manifest.permission.READ_SMS);
        // Social and Calc get the Play Store as installer; Sideload gets none, which makes it the
        // one threat counted.
        app().getPackageManager().setInstallerPackageName("com.quasar.social", "com.android.vending");
        app().getPackageManager().setInstallerPackageName("com.quasar.calc", "com.android.vending");
        // Where the app reads them (a phone redirects moved keys; Robolectric keeps the tables apart)
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
        // Together with unknown sources, this setting shows the USB debugging card, giving the two
        // risks checked below.
        Settings.Secure.putInt(app().getContentResolver(), "adb_enabled", 1);

        // Steps of 100 to 1000 ms: user apps by name, system apps by package, then privacy checks
        AntivirusActivity scan = Robolectric.buildActivity(AntivirusActivity.class).setup().get();
        // Holds one copy of each label, however many polls saw it.
        Set<String> shown = new LinkedHashSet<>();
        List<String> gauge = new ArrayList<>();
        Intent next = null;
        // At most 400 polls of 50 ms, 20 s of clock; the loop ends as soon as the scan starts
        // another activity.
        for (int i = 0; i < 400 && next == null; i++) {
            shown.add(text(scan, R.id.appName));
            gauge.add(gauge(scan.findViewById(R.id.scan)));
            idle(50);
            next = shadowOf(scan).getNextStartedActivity();
        }
        // Set equality ignores order, so this checks which labels appeared, not their sequence.
        assertEquals(new LinkedHashSet<>(Arrays.asList("Apps: Calc", "com.android.mms", "Apps: Sideload",
                "Apps: Social", "Checking privacy problems")), shown);
        // No gauge text drawn during the scan may pass 100 %.
        for (String drawn : gauge)
            assertTrue(drawn, Integer.parseInt(drawn.substring(0, drawn.indexOf('%'))) <= 100);
        assertEquals("100% arc 270.0", gauge(scan.findViewById(R.id.scan)));
        assertEquals(AntivirusResultActivity.class.getName(), next.getComponent().getClassName());

        AntivirusResultActivity result = open(next);
        LinearLayout cards = (LinearLayout) result.findViewById(R.id.cardsLayout);
        assertEquals("1 threats detected", text(result, R.id.ammountThreat));
        // Sideload's CAMERA and Social's READ_CONTACTS count as privacy permissions. Calc, with
        // only INTERNET, gets no card, which is why the title counts 2 apps.
        assertEquals(Arrays.asList("Sideload was installed from an unknown source",
                "Sideload asks for privacy permissions", "Social asks for privacy permissions"),
                texts(cards, R.id.appName));
        assertEquals("2 risks found", text(result, R.id.ammountRisks));
        assertEquals(View.VISIBLE, result.findViewById(R.id.unknowSourceLayout).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.debugUsbLayout).getVisibility());
        assertEquals("2 apps can access your private data", text(result, R.id.title));

        // findViewById returns the first solve button in the cards, the one on Sideload's
        // unknown-source card.
        cards.findViewById(R.id.solveButton).performClick();
        Intent uninstall = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.quasar.sideload", uninstall.getDataString());
    }
}
