/*
 * Builds the result screen shown after a function runs: battery percentage, battery temperature in
 * the user's chosen unit, a device-info block that depends on READ_PHONE_STATE, a native ad, a
 * rate button and cards for the other functions. The caller passes the function that just ran as
 * an int under FUNCTION_ARG_KEY, and onCreateView hides that function's card. Most card buttons
 * finish the hosting activity and then ask it, cast to BaseActivity, to open another function, so
 * the host must be a BaseActivity. Device info is filled in onCreateView and checked again on
 * every onResume, so the block follows permission changes. A rating chosen in the five-star dialog
 * comes back through onReview.
 */
package br.com.quasaro.booster.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import angtrim.com.fivestarslibrary.FiveStarsDialog;
import angtrim.com.fivestarslibrary.ReviewListener;
import br.com.quasaro.booster.R;
import br.com.quasaro.booster.preferences.AppPrefs;
import br.com.quasaro.booster.utils.BatteryLevel;
import br.com.quasaro.booster.views.activities.BaseActivity;
import br.com.quasaro.booster.views.activities.MainActivity;
import br.com.quasaro.booster.views.activities.SettingsActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import static android.Manifest.permission.READ_PHONE_STATE;

/**
 * Result screen shown after a function runs. It shows battery level and temperature, device info
 * when READ_PHONE_STATE is granted, an ad, and cards for the other functions.
 */
public class BoostResultFragment extends Fragment implements ReviewListener {

    /**
     * The caller stores one of the CARD_ constants under this key. It is read with getInt, so a
     * missing key yields 0, which matches no card and hides nothing.
     */
    public static String FUNCTION_ARG_KEY = "function";

    /**
     * Card identifiers compared with the argument in onCreateView. Only the values 1 to 5 have a
     * branch there that hides a card.
     */
    public static int CARD_CPU_TEMPERATURE = 1;
    public static int CARD_CLEAN_MEMORY = 2;
    public static int CARD_MORE_BATTERY = 3;
    public static int CARD_BOOST = 4;
    public static int CARD_ANTIVIRUS = 5;
    public static int CARD_APPLOCK = 6;

    private View rootView;
    /**
     * Bound in onCreateView and written both there and by updateDeviceInfo. They must be bound
     * before onResume runs.
     */
    private TextView osVersionText;
    private TextView imeiText;
    private TextView deviceModelText;
    private TextView screenSizeText;
    private TextView resolutionText;

    /**
     * updateDeviceInfo toggles these. After it runs, exactly one of permissionLayout and
     * deviceInfoLayout is visible.
     */
    private Button givePermissionButton;
    private LinearLayout deviceInfoLayout;
    private LinearLayout permissionLayout;

    /**
     * Reads the raw battery temperature from BatteryLevel and converts it by the unit preference.
     * A value with no conversion is shown with the ºC suffix. Example: 30.0 becomes 303.0 for
     * Kelvin (integer offset 273) or 86.0 for Fahrenheit (30 × 1.8 + 32).
     */
    private float getTemperature(){

        float temp = BatteryLevel.getBatteryTemperature(getActivity());

        // The preference is read again for each comparison. This must test the same constants in
        // the same order as getTemperatureUnit, so that the number and its suffix agree.
        if(AppPrefs.getInstance().getTemperatureUnit(getActivity()) == SettingsActivity.KELVIN){
            temp = temp + 273;
        }else if(AppPrefs.getInstance().getTemperatureUnit(getActivity()) == SettingsActivity.FAHRENHEIT){
            temp =  temp * 1.8F + 32.0F;
        }

        return temp;
    }

    /**
     * Checks READ_PHONE_STATE again on every call, so the screen follows a grant or revoke made
     * while the fragment was paused. Without the permission it shows the prompt layout and wires
     * its button. With the permission it shows and fills the info fields.
     */
    private void updateDeviceInfo() {

        int permissionPhoneStatus = ContextCompat.checkSelfPermission(getActivity(), READ_PHONE_STATE);

        if (permissionPhoneStatus != PackageManager.PERMISSION_GRANTED) {

            permissionLayout.setVisibility(View.VISIBLE);
            deviceInfoLayout.setVisibility(View.GONE);

            // setOnClickListener replaces any earlier listener, so repeated resumes without the
            // permission do not stack handlers.
            givePermissionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) getActivity()).requestPhoneStatePermission();
                }
            });
        } else {
            permissionLayout.setVisibility(View.GONE);
            deviceInfoLayout.setVisibility(View.VISIBLE);

            // getDeviceId needs READ_PHONE_STATE, which is why it is called only in the granted
            // branch.
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            imeiText.setText(telephonyManager.getDeviceId());
            osVersionText.setText(String.valueOf(Build.VERSION.RELEASE));

            String screenSize = BatteryLevel.getScreenSize(getActivity());
            String resolution = BatteryLevel.getResolution(getActivity());


            screenSizeText.setText(screenSize);
            resolutionText.setText(resolution);


            String deviceModel = BatteryLevel.getDeviceModel();
            deviceModelText.setText(deviceModel);

        }
    }

    /**
     * Suffix for getTemperature's number. It uses the same preference and the same order of
     * comparisons, and falls back to ºC for any value other than Kelvin or Fahrenheit.
     */
    private String getTemperatureUnit(){

        if(AppPrefs.getInstance().getTemperatureUnit(getActivity()) == SettingsActivity.KELVIN){
            return "K";
        }else if(AppPrefs.getInstance().getTemperatureUnit(getActivity()) == SettingsActivity.FAHRENHEIT){
            return "ºF";
        }else{
            return "ºC";
        }
    }

    /**
     * Called by the five-star dialog with the chosen rating. Only a rating of 5 opens the store
     * listing, built from this app's own package name with the market scheme. Lower ratings do
     * nothing here.
     */
    @Override
    public void onReview(int stars) {
        if (stars == 5) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getApplicationInfo().packageName)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container; the framework attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_functions_list, container, false);

        LinearLayout linearLayoutCPUTemperature = (LinearLayout) rootView.findViewById(R.id.cpu_temperature_card);
        LinearLayout linearLayoutCleanMemory = (LinearLayout) rootView.findViewById(R.id.clean_memory_card);
        LinearLayout linearLayoutMoreBattery = (LinearLayout) rootView.findViewById(R.id.more_battery_card);
        LinearLayout linearLayoutBoost = (LinearLayout) rootView.findViewById(R.id.boost_card);
        LinearLayout linearLayoutAntivirus = (LinearLayout) rootView.findViewById(R.id.antivirus_card);
        LinearLayout linearLayoutAppLock = (LinearLayout) rootView.findViewById(R.id.applock_card);

        TextView coolDownButton = (TextView) rootView.findViewById(R.id.coolDownButton);
        TextView boostButton = (TextView) rootView.findViewById(R.id.boostButton);
        TextView moreBatteryButton = (TextView) rootView.findViewById(R.id.optmizeBatteryButton);
        TextView cleanMemoryButton = (TextView) rootView.findViewById(R.id.cleanMemoryButton);
        TextView antivirusButton = (TextView) rootView.findViewById(R.id.antivirusButton);

        TextView temperatureTextView = (TextView) rootView.findViewById(R.id.temperature);
        TextView appLockButton = (TextView) rootView.findViewById(R.id.appLockButton);

        Button rateNow = (Button) rootView.findViewById(R.id.rateNowButton);
        TextView shareButton = (TextView) rootView.findViewById(R.id.shareButton);

        TextView percentTextView = (TextView) rootView.findViewById(R.id.batteryPercent);
        // The percentage is concatenated with a percent sign, e.g. 85 gives "85%".
        percentTextView.setText(BatteryLevel.getBatteryPercentage(getActivity()) + "%");
        // One decimal, e.g. 30.0 followed by "ºC".
        temperatureTextView.setText(String.format("%.1f", getTemperature()) + getTemperatureUnit());

        // These fields must be bound here, because onResume calls updateDeviceInfo, which writes
        // to them.
        osVersionText = (TextView) rootView.findViewById(R.id.version_so);
        imeiText = (TextView) rootView.findViewById(R.id.imei_code);
        deviceModelText = (TextView) rootView.findViewById(R.id.device_model);
        screenSizeText = (TextView) rootView.findViewById(R.id.screen_size);
        resolutionText = (TextView) rootView.findViewById(R.id.resolution);

        givePermissionButton = (Button) rootView.findViewById(R.id.give_permission_button);

        deviceInfoLayout = (LinearLayout) rootView.findViewById(R.id.device_layout_info);
        permissionLayout = (LinearLayout) rootView.findViewById(R.id.device_layout_info_permission);

        // Builds a default ad request and loads it once each time the view is created.
        NativeExpressAdView mAdView = (NativeExpressAdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The fragment must be created with an arguments Bundle. Without one, getArguments returns
        // null and this call throws.
        int function = getArguments().getInt(FUNCTION_ARG_KEY);

        // Hides the card of the function that just ran, so the list offers only the other
        // functions. Example: an argument of 4 hides the boost card. Any value outside 1 to 5
        // hides none.
        if (function == CARD_BOOST) {
            linearLayoutBoost.setVisibility(View.GONE);
        } else if (function == CARD_CLEAN_MEMORY) {
            linearLayoutCleanMemory.setVisibility(View.GONE);
        } else if (function == CARD_CPU_TEMPERATURE) {
            linearLayoutCPUTemperature.setVisibility(View.GONE);
        } else if (function == CARD_MORE_BATTERY) {
            linearLayoutMoreBattery.setVisibility(View.GONE);
        } else if (function == CARD_ANTIVIRUS) {
            linearLayoutAntivirus.setVisibility(View.GONE);
        }

        // Sharing is delegated entirely to the host activity.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).share();
            }
        });

        coolDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish only schedules the activity's end, so the cast call right after it still
                // reaches the same activity. The result screen therefore leaves the back stack as
                // the next function opens.
                getActivity().finish();
                ((BaseActivity) getActivity()).openCoolDown();
            }
        });

        cleanMemoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                ((BaseActivity) getActivity()).openCleanMemory();
            }
        });

        moreBatteryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                ((BaseActivity) getActivity()).openMoreBattery();
            }
        });

        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                ((BaseActivity) getActivity()).openBooster();
            }
        });

        antivirusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                ((BaseActivity) getActivity()).openAntivirus();
            }
        });

        rateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown right away (showAfter(0)), not forced, with an upper bound of 5. This
                // fragment receives the chosen rating through onReview.
                new FiveStarsDialog(getActivity(), "feedback@app.example")
                        .setRateText(getString(R.string.rate_desc))
                        .setTitle(getString(R.string.rate))
                        .setForceMode(false)
                        .setUpperBound(5)
                        .setReviewListener(BoostResultFragment.this)
                        .showAfter(0);
            }
        });

        appLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                // Starts MainActivity directly on the app lock section, instead of going through
                // BaseActivity.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // The target section is passed to MainActivity in the from_result extra.
                intent.putExtra("from_result", MainActivity.SECTION_APP_LOCK);
                getActivity().startActivity(intent);
            }
        });

        // Fills the info fields when the permission is already granted, but leaves layout
        // visibility alone. The updateDeviceInfo call in onResume, which follows, sets visibility.
        int permissionState = ContextCompat.checkSelfPermission(getActivity(), READ_PHONE_STATE);

        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            imeiText.setText(telephonyManager.getDeviceId());
            osVersionText.setText(String.valueOf(Build.VERSION.RELEASE));

            String screenSize = BatteryLevel.getScreenSize(getActivity());
            String resolution = BatteryLevel.getResolution(getActivity());

            screenSizeText.setText(screenSize);
            resolutionText.setText(resolution);

            String deviceModel = BatteryLevel.getDeviceModel();
            deviceModelText.setText(deviceModel);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView on the first show and again on every return to the foreground.
        updateDeviceInfo();
    }

}
