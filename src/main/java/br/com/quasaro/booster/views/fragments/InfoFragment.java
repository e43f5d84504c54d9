/*
 * Device information screen: OS version, model, IMEI, screen size and resolution (which depend on
 * READ_PHONE_STATE), plus live Wi-Fi, Bluetooth and mobile-data rows. onCreateView binds the
 * views, fills device info if permitted and registers a broadcast receiver on the activity.
 * onDestroyView unregisters it, so each view creation pairs one registration with one
 * unregistration. onResume reruns updateDeviceInfo to switch between the permission prompt and the
 * info. The status rows change only when a broadcast arrives, and the Bluetooth row only on
 * state-changed broadcasts.
 */
package br.com.quasaro.booster.views.fragments;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quasaro.booster.R;
import br.com.quasaro.booster.utils.BatteryLevel;
import br.com.quasaro.booster.utils.NetworkUtils;
import br.com.quasaro.booster.views.activities.BaseActivity;

import static android.Manifest.permission.READ_PHONE_STATE;

public class InfoFragment extends Fragment {

    private View rootView;

    private ImageView androidIconView;
    private ImageView deviceModelIcon;
    private ImageView imeiIcon;
    private ImageView screenSizeIcon;
    private ImageView resolutionIcon;
    private ImageView mobileDataIcon;

    private ImageView wifiEnabledIcon;
    private ImageView wifiDisabledIcon;
    private ImageView bluetoothEnabledIcon;
    private ImageView bluetoothDisabledIcon;

    private LinearLayout wifiDetailsLayout;

    private TextView osVersionText;
    private TextView imeiText;
    private TextView deviceModelText;
    private TextView screenSizeText;
    private TextView resolutionText;
    private TextView wifiStatusText;
    private TextView bluetoothStatusText;
    private TextView networkStatusText;

    private TextView macAddressText;
    private TextView ipAddressText;
    private TextView ssidText;

    private Button givePermissionButton;
    private LinearLayout deviceInfoLayout;
    private LinearLayout permissionLayout;
    private BroadcastReceiver connectivityReceiver;

    /**
     * Refreshes all three status rows whenever any Wi-Fi, Bluetooth or connectivity broadcast
     * arrives. The receiver is registered on the activity until the view is destroyed.
     */
    private void registerConnectivityReceiver() {

        // One filter covers Wi-Fi, Bluetooth and connectivity actions. A receiver registered
        // without a handler gets onReceive on the main thread, which lets it write to views
        // directly.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateWifiStatus();
                updateBluetoothStatus(intent);
                updateNetworkStatus();
            }
        };

        // The instance is kept in the field, because unregisterReceiver in onDestroyView needs the
        // same object and the same activity.
        getActivity().registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Only ACTION_STATE_CHANGED updates this row; every other action leaves it unchanged. A
     * missing extra falls back to ERROR, which matches no case. Turning-off is shown as off and
     * turning-on as on.
     */
    private void updateBluetoothStatus(Intent intent) {

        // Assumes every delivered intent has an action, which holds for broadcasts matched by the
        // action filter.
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    bluetoothStatusText.setText(R.string.off);
                    bluetoothDisabledIcon.setVisibility(View.VISIBLE);
                    bluetoothEnabledIcon.setVisibility(View.GONE);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:

                    bluetoothStatusText.setText(R.string.off);
                    bluetoothDisabledIcon.setVisibility(View.VISIBLE);
                    bluetoothEnabledIcon.setVisibility(View.GONE);
                    break;
                case BluetoothAdapter.STATE_ON:
                    bluetoothEnabledIcon.setVisibility(View.VISIBLE);
                    bluetoothDisabledIcon.setVisibility(View.GONE);
                    bluetoothStatusText.setText(R.string.on);
                    bluetoothEnabledIcon.setBackgroundResource(R.drawable.ic_bluetooth_white_24dp);
                    bluetoothEnabledIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue_700));
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    bluetoothEnabledIcon.setVisibility(View.VISIBLE);
                    bluetoothDisabledIcon.setVisibility(View.GONE);
                    bluetoothStatusText.setText(R.string.on);
                    bluetoothEnabledIcon.setBackgroundResource(R.drawable.ic_bluetooth_white_24dp);
                    bluetoothEnabledIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue_700));
                    break;
            }
        }

    }

    /**
     * Reads the current Wi-Fi state from NetworkUtils instead of the intent, so any action in the
     * filter refreshes this row. The details layout with MAC, IP and SSID is visible only while
     * Wi-Fi is on.
     */
    private void updateWifiStatus() {

        boolean isWifiEnabled = NetworkUtils.isWifiEnabled(getActivity());

        if (isWifiEnabled) {
            wifiStatusText.setText(R.string.on);
            wifiDisabledIcon.setVisibility(View.GONE);
            wifiEnabledIcon.setVisibility(View.VISIBLE);
            wifiEnabledIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_green_500));
            wifiDetailsLayout.setVisibility(View.VISIBLE);

            macAddressText.setText(NetworkUtils.getMacAddress(getActivity()));
            ipAddressText.setText(NetworkUtils.getIpAddress(getActivity()));
            ssidText.setText(NetworkUtils.getSsid(getActivity()));

        } else {
            wifiStatusText.setText(R.string.off);
            wifiDisabledIcon.setVisibility(View.VISIBLE);
            wifiEnabledIcon.setVisibility(View.GONE);
            wifiDetailsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Mobile data is likewise read from NetworkUtils on every broadcast, not taken from the
     * intent.
     */
    private void updateNetworkStatus() {

        boolean isMobileDataEnabled = NetworkUtils.isMobileDataEnabled(getActivity());

        if (isMobileDataEnabled) {
            mobileDataIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.green_500));
            networkStatusText.setText(R.string.on);

        } else {
            networkStatusText.setText(R.string.off);
            // A null filter removes the green tint, so the icon shows its own colours.
            mobileDataIcon.setColorFilter(null);
        }

    }

    /**
     * Same logic as updateDeviceInfo in BoostResultFragment. It checks the permission again on
     * every resume, toggles between the prompt and the info layout, and fills the fields only when
     * granted, because getDeviceId needs READ_PHONE_STATE.
     */
    private void updateDeviceInfo() {

        int permissionPhoneStatus = ContextCompat.checkSelfPermission(getActivity(), READ_PHONE_STATE);

        if (permissionPhoneStatus != PackageManager.PERMISSION_GRANTED) {

            permissionLayout.setVisibility(View.VISIBLE);
            deviceInfoLayout.setVisibility(View.GONE);

            // setOnClickListener replaces any earlier listener, so repeated resumes do not stack
            // handlers.
            givePermissionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) getActivity()).requestPhoneStatePermission();
                }
            });
        } else {
            permissionLayout.setVisibility(View.GONE);
            deviceInfoLayout.setVisibility(View.VISIBLE);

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container; the framework attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_info, container, false);

        mobileDataIcon = (ImageView) rootView.findViewById(R.id.mobile_data);

        androidIconView = (ImageView) rootView.findViewById(R.id.androidIcon);
        androidIconView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.green_500));

        deviceModelIcon = (ImageView) rootView.findViewById(R.id.deviceModelIcon);
        deviceModelIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.orange));

        imeiIcon = (ImageView) rootView.findViewById(R.id.imeiIcon);
        imeiIcon.setColorFilter(ContextCompat.getColor(getActivity(), android.R.color.black));

        screenSizeIcon = (ImageView) rootView.findViewById(R.id.screenSizeIcon);
        screenSizeIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue_700));

        resolutionIcon = (ImageView) rootView.findViewById(R.id.resolutionIcon);
        resolutionIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue_schema));

        osVersionText = (TextView) rootView.findViewById(R.id.version_so);
        imeiText = (TextView) rootView.findViewById(R.id.imei_code);
        deviceModelText = (TextView) rootView.findViewById(R.id.device_model);
        wifiStatusText = (TextView) rootView.findViewById(R.id.wifi_status);
        bluetoothStatusText = (TextView) rootView.findViewById(R.id.bluetooth_status);
        networkStatusText = (TextView) rootView.findViewById(R.id.network_status);

        wifiEnabledIcon = (ImageView) rootView.findViewById(R.id.wifi_icon_enable);
        wifiDisabledIcon = (ImageView) rootView.findViewById(R.id.wifi_icon_disable);
        bluetoothEnabledIcon = (ImageView) rootView.findViewById(R.id.bluetooth_icon_enable);
        bluetoothDisabledIcon = (ImageView) rootView.findViewById(R.id.bluetooth_icon_disable);

        screenSizeText = (TextView) rootView.findViewById(R.id.screen_size);
        resolutionText = (TextView) rootView.findViewById(R.id.resolution);

        macAddressText = (TextView) rootView.findViewById(R.id.mac_adress);
        ipAddressText = (TextView) rootView.findViewById(R.id.ip_address);
        ssidText = (TextView) rootView.findViewById(R.id.ssid);

        wifiDetailsLayout = (LinearLayout) rootView.findViewById(R.id.wifi_details);

        givePermissionButton = (Button) rootView.findViewById(R.id.give_permission_button);

        deviceInfoLayout = (LinearLayout) rootView.findViewById(R.id.device_layout_info);
        permissionLayout = (LinearLayout) rootView.findViewById(R.id.device_layout_info_permission);

        // Fills the fields when the permission is already granted but does not set layout
        // visibility. onResume's updateDeviceInfo call does that.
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

        setHasOptionsMenu(true);
        // Registered last, after every view it writes to is bound, since a broadcast could
        // otherwise reach unbound fields.
        registerConnectivityReceiver();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears the menu and inflates nothing, so this screen shows no options items.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so granting the permission from the prompt
        // switches the layout on resume.
        updateDeviceInfo();
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the same activity used in registerConnectivityReceiver, which ends
        // updates before the views are released.
        getActivity().unregisterReceiver(connectivityReceiver);
        super.onDestroyView();
    }
}
