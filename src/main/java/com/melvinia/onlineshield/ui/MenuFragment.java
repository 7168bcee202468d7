/*
 * Side menu. onAttach captures the host activity as the Callback, and onViewCreated wires each
 * menu item to one Callback method with a touch highlight. The host pushes state in through the
 * public update methods: login text, VPN state, client id and licence status. The last licence
 * status is cached so onResume can render it again. Several methods cast the host to MainActivity2
 * to read its mPrefs, so the fragment must be hosted by that activity.
 */
package com.melvinia.onlineshield.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.Utils;
import com.melvinia.onlineshield.communication.api.data.LicenceStatus;
import com.melvinia.onlineshield.communication.api.data.LicenceType;
import com.melvinia.onlineshield.main.MainActivity2;
import com.melvinia.onlineshield.preferences.AppPreferences;

import java.util.concurrent.TimeUnit;

public class MenuFragment extends Fragment {

    private static final String TAG = "MenuFragment";
    private TextView login;
    private TextView protection;
    private TextView country;
    private TextView buy;
    private TextView about;
    private TextView help;
    private TextView checkIP;
    private View buyDivider;

    private Button menuCopyIdButton;

    /**
     * This caches the last status given to updateLicenceStatus, even one given before the fragment
     * is added, so onResume can apply it.
     */
    private LicenceStatus licenceStatus;
    private TextView licenceInfo;
    private String clientId;
    private Callback callback;
    private TextView licenceRenew;
    private TextView consume;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        licenceInfo = view.findViewById(R.id.licence_status_info);

        login = view.findViewById(R.id.login);
        buttonEffect(login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callback is assigned in onAttach, which runs before the view is created, so
                // these listeners never see it unset.
                callback.onLoginClick();
            }
        });

        protection = view.findViewById(R.id.activate_protection);
        buttonEffect(protection);
        protection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onActivateProtectionClick();
            }
        });

        country = view.findViewById(R.id.change_country);
        buttonEffect(country);
        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onChangeCountryClick();
            }
        });

        buy = view.findViewById(R.id.buy_premium);
        buttonEffect(buy);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onBuyPremiumClick();
            }
        });

        checkIP = view.findViewById(R.id.check_ip);
        buttonEffect(checkIP);
        checkIP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCheckIPClick();
            }
        });

        help = view.findViewById(R.id.help_center);
        buttonEffect(help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onHelpCenterClick();
            }
        });

        about = view.findViewById(R.id.about);
        buttonEffect(about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onAboutClick();
            }
        });

        // This view is looked up but is given no listener or text in this class.
        consume = view.findViewById(R.id.consume_product);

        menuCopyIdButton = view.findViewById(R.id.menu_copy_req_id_btn);
        menuCopyIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCopyClicked();
            }
        });

        buyDivider = view.findViewById(R.id.buy_premium_divider);
        // The initial label always reads as logged out; onResume replaces it with the real state
        // from the host's preferences.
        updateLoginText(false);
        // An empty client UUID hides the copy button; see updateId.
        updateId(new AppPreferences(getActivity()).getClientUuid());
    }

    /**
     * Returning false leaves the event unconsumed, so the click listener still fires. ACTION_DOWN
     * sets a highlight colour, and ACTION_UP or ACTION_CANCEL resets it to 0, which is fully
     * transparent.
     */
    public static void buttonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(0xAA406379);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundColor(0);
                        v.invalidate();
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLoginText(((MainActivity2) getActivity()).mPrefs.isUserLogged());
        updateLicenceStatus(licenceStatus);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement Callback; otherwise this cast throws ClassCastException.
        callback = (Callback) activity;
    }

    public void updateLicenceStatus(LicenceStatus status) {
        licenceStatus = status;

        // The status is stored before this check, so a call made while detached is replayed by
        // onResume. A null status leaves the current text unchanged.
        if (licenceStatus == null || !isAdded()) {
            return;
        }

        // Licence types not listed here leave licenceInfo unchanged, but the buy visibility below
        // is still recomputed.
        switch (licenceStatus.getLicenceType()) {
            case COVERMOUNT_FLAT:
            case PREMIUM:
                updatePremiumData(licenceStatus);
                break;

            case COVERMOUNT_LIMITED:
                updateCovermountLimitedData(licenceStatus);
                break;
            case TRIAL:
                updateTrialData(licenceStatus);
                break;

        }

        updateBuyVisibility(((MainActivity2) getActivity()).mPrefs.isUserLogged(), licenceStatus);
    }

    private void updateBuyVisibility(boolean isUserLogged, LicenceStatus licenceStatus) {

        // The buy item shows only for a logged-in user whose licence is a trial, or is expired of
        // any type.
        if (isUserLogged && licenceStatus != null &&
                (licenceStatus.getLicenceType() == LicenceType.TRIAL || licenceStatus.isExpired())) {
            buy.setVisibility(View.VISIBLE);
            buyDivider.setVisibility(View.VISIBLE);
        } else {
            buy.setVisibility(View.GONE);
            buyDivider.setVisibility(View.GONE);
        }
    }

    private void updateTrialData(LicenceStatus licenceStatus) {
        if (licenceStatus.isActive() && !licenceStatus.isExpired()) {

            long currentTimeMillis = System.currentTimeMillis();
            // getEnd is treated as seconds and scaled to milliseconds to compare with the current
            // time.
            long endTimeMillis = licenceStatus.getEnd() * 1000L;
            long millisTillEnd = endTimeMillis - currentTimeMillis;


            // DAYS.convert truncates, so the display adds one. For example, 36 hours left is
            // 129600000 ms, which converts to 1 day and is shown as 2.
            long daysLeft = TimeUnit.DAYS.convert(millisTillEnd, TimeUnit.MILLISECONDS);

            Spannable activeMessage = getSpannedLicenceText(getString(R.string.licence_trial_active, String.valueOf(daysLeft + 1)),
                    getResources().getColor(R.color.licence_active_info_color),
                    getResources().getDimensionPixelSize(R.dimen.licence_status_big_number));
            licenceInfo.setText(activeMessage);
        } else {
            Spannable expiredMessage = getSpannedLicenceText(getString(R.string.licence_expired),
                    getResources().getColor(R.color.licence_inactive_info_color),
                    getResources().getDimensionPixelSize(R.dimen.licence_status_big_text));

            licenceInfo.setText(expiredMessage);
        }
    }

    private void updateCovermountLimitedData(LicenceStatus licenceStatus) {

        int textColor = getResources().getColor(R.color.licence_inactive_info_color);
        String text;
        // Active and unexpired gets the active colour. Otherwise, used traffic at or above the
        // maximum (for example max 100, used 100) gets the traffic-limit text, and anything else
        // gets the expired text.
        if (!licenceStatus.isExpired() && licenceStatus.isActive()) {
            text = getString(R.string.licence_traffic_active);
            textColor = getResources().getColor(R.color.licence_active_info_color);
        } else if (licenceStatus.getTraffic().getMax() <= licenceStatus.getTraffic().getUsed()){
            text = getString(R.string.licence_traffic_limit);
        }else{
            text = getString(R.string.licence_expired);
        }

        licenceInfo.setText(getSpannedLicenceText(text, textColor,
                getResources().getDimensionPixelSize(R.dimen.licence_status_big_text)));
    }

    private void updatePremiumData(LicenceStatus licenceStatus) {
        Spannable activeMessage;
        // A licence must be both active and unexpired to show as active; either failing shows the
        // expired text.
        if (licenceStatus.isActive() && !licenceStatus.isExpired()) {
            activeMessage = getSpannedLicenceText(getString(R.string.licence_premium_active),
                    getResources().getColor(R.color.licence_active_info_color),
                    getResources().getDimensionPixelSize(R.dimen.licence_status_big_text));
        } else {
            activeMessage = getSpannedLicenceText(getString(R.string.licence_expired),
                    getResources().getColor(R.color.licence_inactive_info_color),
                    getResources().getDimensionPixelSize(R.dimen.licence_status_big_text));

        }

        licenceInfo.setText(activeMessage);
    }

    public void updateLoginText(boolean isLoggedIn) {
        if (isLoggedIn) {
            // The username comes from the host's preferences and is put into the logout label.
            login.setText(getString(R.string.melvinia_logout, ((MainActivity2) getActivity()).mPrefs.getUsername()));
        } else {
            login.setText(R.string.melvinia_login);
        }
    }

    public void updateId(String clientUuid) {
        Log.d(TAG, "updateClientUuid: " + clientUuid);
        clientId = clientUuid;

        if (TextUtils.isEmpty(clientUuid)) {
            menuCopyIdButton.setVisibility(View.GONE);
            return;
        }
        // android.app.Fragment.getContext exists only from API 23. Older devices use the
        // activity's resources, and only while the fragment is added; otherwise the previous text
        // stays, but the button is still made visible.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M && getContext()!=null) {
            menuCopyIdButton.setText(getContext().getResources().getString(R.string.menu_id, clientUuid));
        }else{
            if(isAdded()) {
                menuCopyIdButton.setText(getActivity().getResources().getString(R.string.menu_id, clientUuid));
            }
        }
        menuCopyIdButton.setVisibility(View.VISIBLE);
    }

    public void onLoggedIn() {
        updateLoginText(true);
    }

    public void onLoggedOut() {
        updateLoginText(false);
        // Logging out always hides the buy item, whatever the cached licence.
        updateBuyVisibility(false, licenceStatus);
    }

    public void updateVpnState(String vpn) {
        // Only the exact string "connected" shows the deactivate label; any other value shows the
        // activate label.
        if (vpn.equals("connected")) {
            protection.setText(R.string.menu_deactivate_item);
        } else {
            protection.setText(R.string.menu_activate_item);
        }

    }

    // styles the first line of the text
    private Spannable getSpannedLicenceText(String text, int color, int size) {
        // The colour and size spans cover only the text before the first newline. The text must
        // contain a newline: with none, indexOf gives -1 and setSpan rejects the span.
        final Spannable message = new SpannableString(text);
        message.setSpan(new ForegroundColorSpan(color), 0, text.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setSpan(new AbsoluteSizeSpan(size), 0, text.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return message;
    }

    private void onCopyClicked() {
        // This copies the id last given to updateId, under the clipboard label "Request ID".
        Utils.copyToClipboard(getActivity(), "Request ID", clientId);
        Toast.makeText(getActivity(), R.string.copied_id, Toast.LENGTH_SHORT).show();
    }

    /**
     * The host activity implements this; each method answers one menu item's click.
     */
    public interface Callback {

        void onLoginClick();

        void onActivateProtectionClick();

        void onChangeCountryClick();

        void onBuyPremiumClick();

        void onCheckIPClick();

        void onHelpCenterClick();

        void onAboutClick();
    }
}
