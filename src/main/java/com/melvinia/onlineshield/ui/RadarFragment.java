/*
 * Drives the main protection screen: a draggable shield over a radar view shows whether the VPN is
 * disconnected, connecting or connected, and hostnames found by a scan of the local Wi-Fi subnet
 * are drawn as radar points. State changes arrive through setState from the activity, VPN status
 * callbacks, clicks and drags. setState turns them into moveToConnecting, moveToConnected or
 * moveToDisconnected animations, but only after the one-time entry animation started in onPreDraw
 * has ended. A connectivity receiver, registered between onResume and onPause, starts a fresh
 * DefaultDiscovery task for each new SSID, and that task reports hosts back through addHost.
 * Carrier, SSID and IP are kept in a shared preferences file so later text refreshes can reuse
 * them.
 */
package com.melvinia.onlineshield.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.countries.CountriesActivity;
import com.melvinia.onlineshield.countries.CountryFlagUtil;
import com.melvinia.onlineshield.main.MainActivity2;
import com.melvinia.onlineshield.preferences.AppPreferences;
import com.melvinia.onlineshield.ui.view.RadarAnimatedView;
import com.melvinia.onlineshield.validators.VpnConnectionValidator;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import network.DefaultDiscovery;
import network.Network.DiscoveryListener;
import network.Network.HostBean;
import network.Network.NetInfo;

/**
 * Registers itself as the pre-draw, touch, click, discovery and VPN state listener; the shield
 * image and the radar share the one onClick and are told apart by view id.
 */
public class RadarFragment extends Fragment implements ViewTreeObserver.OnPreDrawListener,
        DiscoveryListener, View.OnTouchListener, View.OnClickListener, VpnStatus.StateListener {

    private static final String TAG = "RadarFragment";

    /**
     * Length in milliseconds of the slide-up entry animation built in computeAnimations.
     */
    private static final long IN_ANIMATION_DURATION = 1000;
    /**
     * Milliseconds after moveToBottom before the drag hint fades in.
     */
    private static final long HINT_FADE_DELAY = 3000;

    /**
     * Length in milliseconds of the shield, dome and phone moves between the top and bottom
     * resting spots.
     */
    private final int ANIMATION_DURATION = 300;

    /**
     * Host activity, cast in onCreate and again in onCreateView; used for its listener, events,
     * licence status and runOnUiThread.
     */
    private MainActivity2 mActivity;
    /**
     * Root of the inflated layout; every view lookup goes through it, so the view methods need
     * onCreateView to have run.
     */
    private View mView;
    /**
     * Shield images for disconnected (red), connected (green) and connecting (orange), loaded once
     * in onCreate.
     */
    private Drawable mRedShield;
    private Drawable mGreenShield;
    private Drawable mOrangeShield;

    // 1 = disconnected, 2 = connected, 3 = connecting
    private int onState;
    /**
     * True between ACTION_DOWN and ACTION_UP on the shield; ACTION_MOVE moves the shield only
     * while it is set.
     */
    private boolean isDragging;
    private View mShieldView;

    /**
     * Wi-Fi address read by the connectivity receiver; addHost uses it to leave this device off
     * the radar and adds nothing while it is null.
     */
    private String myIpAddress;

    /**
     * Current bounce animation, kept so that a touch can cancel it mid-bounce.
     */
    private ObjectAnimator mBottomJumpingAnimation;
    /**
     * Repeating task that bounces the resting shield; it is replaced each time the shield lands at
     * the bottom and cancelled by setState and by touches.
     */
    private TimerTask mBottomJumpingTask;
    /**
     * Timer thread that runs the bounce task; onDestroy cancels it.
     */
    private Timer mTimer;
    private ConnectivityManager connMgr;

    /**
     * False until the entry animation ends; until then setState only records the state, and
     * inAnimationEnded applies it later.
     */
    private boolean inAnimationEnded;
    /**
     * Entry animations for the phone container, the message bar and the shield; the first one
     * carries the end listener.
     */
    private List<ObjectAnimator> pendingAnimations;
    /**
     * Network details shared by the receiver, startDiscovering and getNetInfo; the receiver reads
     * its ip, ssid and carrier after calling getWifiInfo, getIp or getMobileInfo.
     */
    private NetInfo net;
    /**
     * Timer for the delayed hint fade-in; it is cancelled when the hint is dismissed before it
     * appears.
     */
    private Timer showHintTimer;

    private boolean hintShown;

    //ip of the device running the app
    private String deviceIp;
    /**
     * Loads the server country flag from its URL into flagImageView.
     */
    private Picasso picasso;
    /**
     * Source of the selected server country, used for the flag and for the connecting text.
     */
    private AppPreferences appPreferences;
    private ImageView flagImageView;


    /**
     * Called when the VPN is up; the shield takes the connected look once the entry animation
     * allows it.
     */
    public void onVPNConnected() {
        setState(2, true);
    }

    /**
     * Collects the activity, timer, connectivity service, network info and the three shield
     * drawables before any view exists, so later callbacks can use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = (MainActivity2) getActivity();
        mTimer = new Timer();
        connMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        net = new NetInfo(mActivity);

        // hosts is static, so hostnames found by an earlier instance are kept and redrawn in
        // onCreateView; the list is created only on first use.
        if (hosts == null)
            hosts = new ArrayList<>();

        mRedShield = getResources().getDrawable(R.drawable.red);
        mGreenShield = getResources().getDrawable(R.drawable.green);
        mOrangeShield = getResources().getDrawable(R.drawable.orange);
        picasso = Picasso.with(getActivity());
        appPreferences = new AppPreferences(getActivity());
    }

    /**
     * The warning image is hidden while the shield is at the top and shown again when the shield
     * drops to the bottom.
     */
    private void hideWarning() {
        mView.findViewById(R.id.warning).setVisibility(View.GONE);
    }

    private void showWarning() {
        mView.findViewById(R.id.warning).setVisibility(View.VISIBLE);
    }

    /**
     * Undoes onResume: the receiver registered there must be unregistered here, and any running
     * subnet scan is cancelled.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        Log.i(TAG, "onPause hosts: "+hosts.size());
        mActivity.unregisterReceiver(receiver);
        ((RadarAnimatedView) mView.findViewById(R.id.radar)).onPause();
        stopDiscovering();
        searchedForHosts = false;
    }

    /**
     * Registers for connectivity changes and recolours the bar below the radar for the stored
     * state, which may have changed while paused. Example: onState 3 gives orange with the
     * connecting text; any value other than 2 or 3 gives red.
     */
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mActivity.registerReceiver(receiver, intentFilter);

        int resColor;
        View sec = mView.findViewById(R.id.protected_message);

        if (onState == 2) {
            resColor = R.color.bottom_green;
        } else if (onState == 3) {
            resColor = R.color.orange;
            ((TextView) sec.findViewById(R.id.protected_text))
                    .setText(getString(R.string.connecting));
        } else {
            resColor = R.color.bottom_red;
        }

        sec.setBackgroundColor(getResources().getColor(resColor));
        mActivity.requestListener().updateInformation();
        ((RadarAnimatedView) mView.findViewById(R.id.radar)).onResume();
    }


    /**
     * Saves each non-null argument in the preferences file that moveToConnected, onTouch and
     * onClick read back, then rewrites the status text for onState. Null arguments keep the stored
     * values, so callers pass null to refresh only the text. The subtext is shown only when myIp
     * is non-empty after trimming. For example, moveToConnected passes null, so ip stays empty and
     * the subtext is left as it was. A trimmed IP also becomes deviceIp for moveToDisconnected.
     */
    public void refreshServerInfo(String mobileCarrierName, String wifiLocationName, String myIp) {
        if (isAdded()) {
            SharedPreferences.Editor editor = getActivity()
                    .getSharedPreferences("com.sos.preferences.license.status",
                            Context.MODE_PRIVATE).edit();

            if (mobileCarrierName != null) {
                editor.putString("com.sos.preferences.mobile.carrier", mobileCarrierName);
            }
            if (wifiLocationName != null) {
                editor.putString("com.sos.preferences.ssid", wifiLocationName);
            }
            if (myIp != null) {
                editor.putString("com.sos.preferences.my.ip", myIp);
            }
            // commit writes synchronously, so the values are in place for the next read in
            // moveToConnected, onTouch or onClick.
            editor.commit();

            String primaryText = "", secondaryText = "";
            String ip = "";
            if (myIp != null) {
                ip = myIp.trim();
                this.deviceIp = ip;
            }
            String countryName = null;
            // The country suffix, in the form " (Name)", is built only once the country list is
            // loaded, and only the connected text uses it.
            if (ServerCountry.areCountriesReady()) {
                countryName =   " (" + mActivity.mPrefs.getServerCountry().getName(mActivity) + ")";
            }
            switch (onState) {

                case 2: {
                    primaryText = getString(R.string.vpn_active);
                    secondaryText = getString(R.string.wifi_connected_subtext, ip);
                    if (countryName!=null)
                        secondaryText += countryName;
                    break;
                }
                case 1:
                {
                    primaryText = getString(R.string.vpn_inactive);
                    secondaryText = getString(R.string.wifi_not_connected_subtext, ip);

                    break;
                }
                // While connecting, only the primary text is set; secondaryText stays empty but is
                // still shown if an IP was passed.
                case 3:
                {
                    primaryText = getResources().getString(R.string.connecting);
                    break;
                }

            }

            ((TextView) mView.findViewById(R.id.protected_text))
                    .setText(primaryText);

            TextView protectSubtextView = mView.findViewById(R.id.protect_subtext);

            if (!ip.equals("")) {
                protectSubtextView.setText(secondaryText);
                protectSubtextView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Records the new state and, when callback is true and the entry animation has ended, stops
     * the bounce and runs the matching transition. With callback false, or before the entry ends,
     * only onState changes, and inAnimationEnded later calls this again with the stored value.
     * Values other than 1, 2 and 3 change nothing on screen.
     */
    public void setState(int state, boolean callback) {
        onState = state;
        if (callback) {
            if (inAnimationEnded) {
                if (mBottomJumpingTask != null) {
                    mBottomJumpingTask.cancel();
                    // purge drops the cancelled task from the timer queue.
                    mTimer.purge();
                }
                if (onState == 3) {
                    moveToConnecting();
                } else if (onState == 2) {
                    moveToConnected();
                } else if (onState == 1){
                    moveToDisconnected();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the bounce task with the fragment, so it no longer holds the activity and views.
        mTimer.cancel();
    }

    /**
     * Nothing extra is saved; found hostnames survive in the static hosts list.
     */
    @Override
    public void onSaveInstanceState(Bundle data) {
        super.onSaveInstanceState(data);
    }
    /**
     * Draws every stored hostname on the radar; unlike addHost, this ignores the result of
     * addPoint.
     */
    private void updateDisplayHosts() {
        Log.i(TAG, "updateDisplaHosts: " + hosts.size());
        RadarAnimatedView radar = mView.findViewById(R.id.radar);
        for (String host : hosts)
            radar.addPoint(host);
    }
    /**
     * Inflates the layout and wires the listeners. Layout sizes are unknown here, so positioning
     * and the entry animation wait for onPreDraw. The stored hosts and the last status text are
     * replayed so that a recreated view shows them again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.radar_fragment_new, container, false);

        bindCountryFlagIconAndSetOnClickListener(mView);

        ((RadarAnimatedView) mView.findViewById(R.id.radar)).setInitialState(onState);
        mView.getViewTreeObserver().addOnPreDrawListener(this);
        mView.findViewById(R.id.shield_image).setOnTouchListener(this);
        mView.findViewById(R.id.shield_image).setOnClickListener(this);
        ((RadarAnimatedView) mView.findViewById(R.id.radar)).addOnClickListener(this);
        mActivity = (MainActivity2) getActivity();


        if(hosts != null)
            updateDisplayHosts();
        hintShown = false;
        // With the initial empty status and a null id, this returns without changing the text.
        onUpdateString(lastStatus, lastLocalizedString);
        return mView;
    }

    /**
     * A flag tap either reports an expired licence to the activity or opens the country list; a
     * null licence status counts as not expired.
     */
    private void bindCountryFlagIconAndSetOnClickListener(View rootView)
    {
        flagImageView = rootView.findViewById(R.id.flag_image_view);
        flagImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mActivity.mLicenseStatus != null && mActivity.mLicenseStatus.isExpired())
                {
                    mActivity.onNotAllowedToConnect();
                }
                else {
                    showCountriesSelectionScreenAndReconnectIfCountryHasChanged();
                }

            }
        });
    }

    private void showCountriesSelectionScreenAndReconnectIfCountryHasChanged() {
        // The activity starts this, so the result is delivered to the activity.
        getActivity().startActivityForResult(CountriesActivity.newIntent(getActivity()),
                MainActivity2.REQUEST_COUNTRY);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Shows the connecting look: shield raised and orange, with a subtext naming the chosen server
     * country. The touch handler calls this directly without setState, so onState is set here as
     * well.
     */
    private void moveToConnecting() {
        if (isAdded()) {
            moveToTop();
            ((TextView) mView.findViewById(R.id.protect_subtext))
                    .setText(mActivity.getString(R.string.connecting_to_country) + " " + appPreferences.getServerCountry().getName(getActivity()));
            onState = 3;
            ((ImageView) mView.findViewById(R.id.shield_image)).setImageDrawable(mOrangeShield);
            View sec = mView.findViewById(R.id.protected_message);
            sec.setBackgroundColor(getResources().getColor(R.color.orange));
            ((TextView) sec.findViewById(R.id.protected_text))
                    .setText(getString(R.string.connecting));

            ((RadarAnimatedView) mView.findViewById(R.id.radar)).setState(3);
        }
    }

    /**
     * Shows the connected look and loads the server flag. protected_text is cleared first, then
     * refreshServerInfo refills it for onState using the stored carrier and SSID; its null IP
     * leaves the subtext as it was.
     */
    private void moveToConnected() {
        if(isAdded()) {


            showConnectedCountryFlag();

            moveToTop();
            ((ImageView) mView.findViewById(R.id.shield_image)).setImageDrawable(mGreenShield);
            mView.findViewById(R.id.protected_message).setBackgroundColor(
                    getResources().getColor(R.color.bottom_green)
            );
            ((TextView) mView.findViewById(R.id.protected_text)).setText("");


            SharedPreferences prefs = getActivity().getSharedPreferences(
                    "com.sos.preferences.license.status",
                    Context.MODE_PRIVATE);
            refreshServerInfo(prefs.getString("com.sos.preferences.mobile.carrier", null),
                    prefs.getString("com.sos.preferences.ssid", null), null);
            ((RadarAnimatedView) mView.findViewById(R.id.radar)).setState(2);
        }
    }

    /**
     * Builds the flag URL from the selected country's code and lets Picasso load it into the flag
     * view.
     */
    private void showConnectedCountryFlag() {
        String flagUrl = CountryFlagUtil.getUrlFor(appPreferences.getServerCountry().getCode());
        picasso.load(flagUrl).into(flagImageView);
    }

    /**
     * Puts the generic country icon back while disconnected.
     */
    private void resetCountryFlag() {
        flagImageView.setImageResource(R.drawable.ic_country);
    }

    /**
     * Shows the disconnected look: red bar and shield, generic flag, and the shield dropped to the
     * bottom with the hint and the bounce. The subtext is rewritten only when deviceIp is known;
     * otherwise its old text stays.
     */
    private void moveToDisconnected() {
        Log.e(TAG, "moveToDisconnected");
        if(isAdded()) {
            resetCountryFlag();
            mView.findViewById(R.id.protected_message).setBackgroundColor(
                    getResources().getColor(R.color.bottom_red)
            );
            TextView tv = mView.findViewById(R.id.protect_subtext);
            if(this.deviceIp != null && !this.deviceIp.isEmpty()){
                tv.setText(mActivity.getString(R.string.wifi_not_connected_subtext, this.deviceIp));
            }
            moveToBottom();
            ((ImageView) mView.findViewById(R.id.shield_image)).setImageDrawable(mRedShield);
            ((RadarAnimatedView) mView.findViewById(R.id.radar)).setState(1);
        }
    }

    /**
     * Runs before the first draw after layout, when view sizes are known. It scales the phone and
     * the warning, places the phone container and hides the subtext. It then removes itself, so
     * later frames skip this, and starts the entry animations. Example: a root 1080 px wide and a
     * phone 432 px wide give 1080/5 = 216 and a scale of 216/432 = 0.5.
     */
    @Override
    public boolean onPreDraw() {
        mShieldView = mView.findViewById(R.id.shield_image_container);

        View phone = mView.findViewById(R.id.phone);
        // The root width is divided by 5 in int arithmetic before the float division; when both
        // widths are 0 the result is NaN and scaling is skipped.
        float size = ((float)(mView.getWidth() / 5) / phone.getWidth());
        if (!Float.isNaN(size)) {
            phone.setScaleX(size);
            phone.setScaleY(size);

            View wView = mView.findViewById(R.id.warning);
            wView.setScaleX(size);
            wView.setScaleY(size);
        }

        View phoneContainer = mView.findViewById(R.id.phone_container);
        // Places the phone container one and a half of its own heights above the root's bottom,
        // the same spot moveToBottom returns it to. Example: a root 1600 px high and a container
        // 200 px high give y = 1300.
        float y = mView.getHeight() - (phoneContainer.getHeight() * 1.5f);
        if (!Float.isNaN(y)) {
            phoneContainer.setY(y);
        }
        mView.findViewById(R.id.protect_subtext).setVisibility(View.INVISIBLE);

        // computeAnimations must run after the setY above, since it measures the slide distance
        // from the container's new position.
        computeAnimations();
        inAnimationEnded = false;
        mView.getViewTreeObserver().removeOnPreDrawListener(this);
        // Only the first animation gets the end listener; all three have the same duration and
        // start together, so its end marks the end of the entry.
        pendingAnimations.get(0).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                inAnimationEnded();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        for (ObjectAnimator anim : pendingAnimations) {
            anim.start();
        }
        // Returning true lets this frame draw.
        return true;
    }

    /**
     * Marks the entry as done and replays the state recorded in the meantime, so a setState call
     * made during the entry still takes effect.
     */
    private void inAnimationEnded() {
        inAnimationEnded = true;
        setState(onState, true);
    }

    /**
     * Each view slides up by the distance from the phone container's top to the root's bottom.
     * Example: a root 1600 px high with the container at y 1300 gives an offset of 300, so each
     * view starts 300 px below its place.
     */
    private void computeAnimations() {
        View phoneContainer = mView.findViewById(R.id.phone_container);
        View shieldContainer = mView.findViewById(R.id.shield_image_container);
        View secondaryTextview = mView.findViewById(R.id.protected_message);

        float y = mView.getHeight() - phoneContainer.getY();
        pendingAnimations = new LinkedList<>();
        pendingAnimations.add(getInAnimation(phoneContainer, y));
        pendingAnimations.add(getInAnimation(secondaryTextview, y));
        pendingAnimations.add(getInAnimation(shieldContainer, y));
    }

    /**
     * Animates the Y property from offSet below the view's current position back to that position
     * over one second; the start value is read now, so the view must already be in place.
     */
    private ObjectAnimator getInAnimation(View v, float offSet) {
        v.clearAnimation();
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "Y", v.getY() + offSet, v.getY());
        anim.setDuration(IN_ANIMATION_DURATION);
        return anim;
    }

    /* For discovering */
    private static boolean searchedForHosts;
    /**
     * SSID of the last scanned network; while searchedForHosts is set, a broadcast for the same
     * SSID does not rescan.
     */
    private String previousWifiName;

    /**
     * Reacts to each connectivity change while resumed. On a connected Wi-Fi network it reads the
     * address and SSID and, for a new SSID, restarts the subnet scan. On mobile it records the
     * carrier and marks the radar as mobile. With no connected network it tells the activity the
     * network is lost.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
            if (activeNetwork != null &&
                    activeNetwork.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {

                mActivity.postEvent(13);
                int activeNetworkType = activeNetwork.getType();
                if (activeNetworkType == ConnectivityManager.TYPE_WIFI) {

                    // myIpAddress is refreshed on every Wi-Fi broadcast, even when the scan below
                    // is skipped.
                    net.getWifiInfo();

                    myIpAddress = net.ip;

                    // After one scan, only a broadcast for another SSID gets past here, and its
                    // scan replaces the running one. onPause and a switch to mobile clear
                    // searchedForHosts, so the next Wi-Fi broadcast scans again.
                    if (net.ssid == null || (searchedForHosts && net.ssid.equals(previousWifiName)))  {
                        return;
                    }

                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    // The DHCP details are captured before the scan, which receives them through
                    // setNetwork.
                    mDhcpInfo = wifi.getDhcpInfo();

                    previousWifiName = net.ssid;

                    RadarAnimatedView radar = mView.findViewById(R.id.radar);
                    radar.setConnectionMobile(false);

                    mActivity.requestListener().setWifiName(net.ssid);
                    net.getIp();

                    searchedForHosts = true;
                    // Stopping first makes startDiscovering build a fresh task, since it starts
                    // one only when none exists.
                    stopDiscovering();
                    startDiscovering();
                } else if (activeNetworkType == ConnectivityManager.TYPE_MOBILE) {
                    searchedForHosts = false;
                    net.getMobileInfo();
                    mActivity.requestListener().setMobileCarrierName(net.carrier);
                    if (mView != null) {
                        RadarAnimatedView radar = mView.findViewById(R.id.radar);
                        radar.setConnectionMobile(true);
                    }
                }
            } else {
                mActivity.postEvent(MainActivity2.EVENT_NETWORK_LOST);
            }

        }
    };

    /**
     * Hosts the radar refused to draw during the current scan; each scan gets a new list.
     */
    private List<HostBean> hostsToAdd;

    /**
     * Hostnames found so far, shared by all instances; addHost skips names already in the list.
     */
    private static ArrayList<String> hosts;

    /**
     * Address range for the scan, held as unsigned 32-bit values in longs.
     */
    private long network_ip = 0, network_start = 0, network_end = 0;

    private DhcpInfo mDhcpInfo;
    private DefaultDiscovery mDiscoveryTask;
    /**
     * Starts one subnet scan unless a task already exists. The range keeps the prefix bits of the
     * device address. Example: cidr 24 gives shift 8, so the low 8 bits are cleared for
     * network_start and set for network_end, a range of 256 addresses.
     */
    private void startDiscovering() {

        if (mDiscoveryTask == null) {
            hostsToAdd = new LinkedList<>();

            network_ip = NetInfo.getUnsignedLongFromIp(net.ip);

            int shift = 32 - net.cidr;
            network_start = (network_ip >> shift) << shift;
            network_end = network_start | ((1 << shift) - 1);

            Log.d(TAG, "Discovery started ip: "+net.ip);

            // The fragment is the task's DiscoveryListener, so found hosts come back through
            // addHost.
            mDiscoveryTask = new DefaultDiscovery(this);
            mDiscoveryTask.setNetwork(network_ip, network_start, network_end, mDhcpInfo);

            // An AsyncTask can execute only once, and a newly created task is PENDING, so this
            // starts it.
            if (mDiscoveryTask.getStatus() == AsyncTask.Status.PENDING)
                mDiscoveryTask.execute();
        }
    }

    /**
     * Nothing is added while this device's IP is unknown, nor a hostname already stored. The
     * hostname is stored even when the radar refuses it; refused hosts are queued in hostsToAdd.
     */
    public void addHost(HostBean host) {
        if (myIpAddress != null && !myIpAddress.equals(host.ipAddress) && !hosts.contains(host.hostname)) {
            RadarAnimatedView radar = mView.findViewById(R.id.radar);
            hosts.add(host.hostname);
            if (!radar.addPoint(host.hostname)) {
                hostsToAdd.add(host);
            }
        }
    }

    /**
     * Cancels the running scan with interrupt and drops the reference, so the next
     * startDiscovering builds a new task.
     */
    public void stopDiscovering() {
        Log.e(TAG, "stop discovering");
        if (mDiscoveryTask != null) {
            mDiscoveryTask.cancel(true);
            mDiscoveryTask = null;
        }
    }

    /**
     * Progress reports from the scan are ignored.
     */
    @Override
    public void setProgress(int progress) {

    }

    /**
     * Exposes the shared NetInfo created in onCreate.
     */
    public NetInfo getNetInfo() {
        return net;
    }

    /**
     * Last status message, kept even while detached so that onCreateView can show it again.
     */
    private String lastStatus = "";

    /**
     * Resource id of the text placed before lastStatus, or null for none.
     */
    private Integer lastLocalizedString = null;

    /**
     * Builds the status line from an optional localized prefix and the message, stores both, and
     * when attached posts the line to protected_text. Lines that start with the exiting,
     * no-process or connected strings, and empty lines, are stored but not shown. Example: a
     * non-null id and the message abc give the localized text, a space, then abc.
     */
    public void onUpdateString(final String message, Integer localizedId) {

        lastStatus = message;
        this.lastLocalizedString = localizedId;

        if (isAdded()) {
            String statusString;
            if (localizedId != null) {
                statusString = getString(lastLocalizedString) + " " + lastStatus;
            } else {
                statusString = lastStatus;
            }

            final TextView tv = mView.findViewById(R.id.protected_text);
            final String msg = statusString;

            if (statusString.startsWith(getString(R.string.state_exiting)))
                return;
            if (statusString.startsWith(getString(R.string.state_noprocess)))
                return;
            if (statusString.startsWith(getString(R.string.state_connected)))
                return;
            if (statusString.equals(""))
                return;
            Log.e("STATE_STRING", statusString);

            // post queues setText on the UI thread, whichever thread delivered the status.
            tv.post(new Runnable() {
                @Override
                public void run() {
                    tv.setText(msg);
                }
            });

        }
    }

    /**
     * Drag handling for the shield. The shield moves only between minTouch, the top resting spot,
     * and maxTouch, the bottom one. A release below the last-quarter line disconnects; a release
     * above it connects or snaps back. Example: a radar at y 100 that is 800 px high, with a 200
     * px shield, gives minTouch 420, maxTouch 780 and a release line at 700.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Log.e(TAG, "onTouch");

        View shieldContainer = mView.findViewById(R.id.shield_image_container);
        View radar = mView.findViewById(R.id.radar);

        float minTouch = radar.getY() + radar.getHeight() / 2 - shieldContainer.getHeight() * 0.4f;
        float maxTouch = radar.getY() + radar.getHeight() - shieldContainer.getHeight() * 0.6f;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch dismisses a visible hint and stops its pending fade-in.
                if (hintToastView != null && hintToastView.isShown()) {
                    if (showHintTimer != null)
                        showHintTimer.cancel();
                    fadeOut(hintToastView);
                }
                isDragging = true;
                // Stops the bounce so the shield is not moved under the finger.
                if (mBottomJumpingTask != null) {
                    Log.e(TAG, "onTouch: cancel junping task");
                    if (mBottomJumpingAnimation != null) {
                        mBottomJumpingAnimation.cancel();
                    }
                    shieldContainer.clearAnimation();
                    mBottomJumpingTask.cancel();
                    mTimer.purge();
                }
                break;
            case MotionEvent.ACTION_UP: {
                isDragging = false;
                int max = (int) radar.getY() + radar.getHeight() - radar.getHeight() / 4;
                // getRawY is in screen coordinates, so the status bar and action bar heights are
                // subtracted to compare it with view positions.
                if (motionEvent.getRawY() - getTopOffset() > max) {
                    // Dragged down from connecting or connected: the stored carrier and SSID are
                    // read so that refreshServerInfo can rebuild the disconnected text after
                    // setState, then the activity is told.
                    if (onState != 1) {
                        SharedPreferences prefs = getActivity().getSharedPreferences(
                                "com.sos.preferences.license.status",
                                Context.MODE_PRIVATE);
                        String mobile = prefs.getString("com.sos.preferences.mobile.carrier", null);
                        String wifi = prefs.getString("com.sos.preferences.ssid", null);
                        setState(1, true);
                        refreshServerInfo(mobile, wifi, null);
                        mActivity.postEvent(MainActivity2.EVENT_USER_DISCONNECT);
                        mActivity.onClickedDisconnect();
                    } else {
                         moveToBottom();
                    }
                } else {
                        // Dragged up while disconnected, a connect starts when the licence allows
                        // it; otherwise the shield drops back. In the other states the shield just
                        // returns to the top.
                        if(onState == 1) {
                            if (VpnConnectionValidator.isAllowToConnect(mActivity.mLicenseStatus)) {
                                moveToConnecting();
                                mActivity.onClickedConnect(null);
                            } else {
                                moveToBottom();
                                mActivity.onNotAllowedToConnect();
                            }
                        }
                        else {
                            moveToTop();
                        }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isDragging) {
                    shieldContainer.clearAnimation();
                    // Centres the shield on the finger in view coordinates, clamps it between the
                    // two resting spots and moves the radar dome with the shield's centre.
                    float y = motionEvent.getRawY() - shieldContainer.getHeight() / 2;
                    y -= getTopOffset();
                    if (y > maxTouch)
                        y = maxTouch;
                    if (y < minTouch)
                        y = minTouch;
                    shieldContainer.setY(y);

                    ((RadarAnimatedView) radar).setDomePosition(
                            y + shieldContainer.getHeight() / 2
                    );
                }
                break;
            }
        }
        // Returning false, when the shield sits exactly at maxTouch, lets the view's own touch
        // handling, and with it the click listener, see the event; otherwise the touch is
        // consumed.
        return shieldContainer.getY() != maxTouch;
    }

    /**
     * Raises the shield and the radar dome together to the top resting spot over 300 ms and
     * dismisses any hint. The phone container moves only on low, medium and high density screens;
     * on others it keeps its place.
     */
    public void moveToTop() {
        if(isAdded()) {
            if (hintToastView != null && hintToastView.isShown()) {
                if (showHintTimer != null)
                    showHintTimer.cancel();
                fadeOut(hintToastView);
            }

            View shieldContainer = mView.findViewById(R.id.shield_image_container);

            RadarAnimatedView radar = mView.findViewById(R.id.radar);
            float y = radar.getY() + radar.getHeight() / 2 - shieldContainer.getHeight() * 0.4f;
            ObjectAnimator anim = ObjectAnimator.ofFloat(shieldContainer, "Y", shieldContainer.getY(), y);
            anim.setDuration(ANIMATION_DURATION);
            anim.start();

            ObjectAnimator domeAnim = ObjectAnimator.ofFloat(radar, "DomePosition", shieldContainer.getY() + shieldContainer.getHeight() / 2, y + shieldContainer.getHeight() / 2);
            domeAnim.setDuration(ANIMATION_DURATION);
            domeAnim.start();

            ImageView animWarning = mView.findViewById(R.id.warning);
            View phoneContainer = mView.findViewById(R.id.phone_container);

            // Puts the phone near the radar's bottom edge: half a phone height, half a warning
            // height and 30 px above it.
            float phoneY = radar.getHeight() + radar.getY() - phoneContainer.getHeight() / 2 - animWarning.getHeight() / 2 - 30.0f;

            switch (getResources().getDisplayMetrics().densityDpi)
            {
                case DisplayMetrics.DENSITY_MEDIUM:
                case DisplayMetrics.DENSITY_LOW:
                case DisplayMetrics.DENSITY_HIGH:

                    ObjectAnimator phoneAnim = ObjectAnimator.ofFloat(phoneContainer, "Y", phoneContainer.getY(), phoneY);
                    phoneAnim.setDuration(ANIMATION_DURATION);
                    phoneAnim.start();
                    break;
            }
            hideWarning();
        }
    }

    /**
     * Debug helper that logs a view's position and size.
     */
    public void logViewInfo(View v, String tag) {
        Log.e(TAG, tag + "    X: " + v.getX() + " Y: " + v.getY() + " W: " + v.getWidth() + " H: "+v.getHeight());
    }
    /**
     * Makes the view visible at once and raises its alpha from the current value to 1 over 300 ms.
     */
    public void fadeIn(View v) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "Alpha", v.getAlpha(), 1);
        anim.setDuration(300);
        anim.start();
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Lowers alpha to 0 over 300 ms and hides the view only when that ends, so isShown stays true
     * during the fade.
     */
    public void fadeOut(final View v) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "Alpha", v.getAlpha(), 0);
        anim.setDuration(300);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * Drops the shield and the dome to the bottom resting spot, starts the bounce once the shield
     * lands, and shows the drag hint after a delay unless it is already showing. The phone goes
     * back to the spot set in onPreDraw, on the same densities as in moveToTop, and the warning is
     * shown.
     */
    public void moveToBottom() {
        Log.e(TAG, "moveToBottom");
        if(isAdded()) {
            View shieldContainer = mView.findViewById(R.id.shield_image_container);

            RadarAnimatedView radar = mView.findViewById(R.id.radar);

            float y = radar.getY() + radar.getHeight() - (shieldContainer.getHeight() * 0.6f);
            animateShieldBottom(shieldContainer, y);

            ObjectAnimator domeAnim = ObjectAnimator.ofFloat(radar, "DomePosition", shieldContainer.getY() + shieldContainer.getHeight() / 2, y + (shieldContainer.getHeight()/2));
            domeAnim.setDuration(ANIMATION_DURATION);
            domeAnim.start();

            // The hint is made visible at alpha 0 right away, so isShown is already true and
            // another call before a dismissal does not schedule a second fade-in.
            if (hintToastView == null || !hintToastView.isShown()) {
                final View hintView = getHintToastMessage();

                // Places the hint just above the shield's target position, centred across the root
                // view.
                hintView.setY(y - hintView.getHeight());
                hintView.setX(mView.getWidth() / 2 - hintView.getWidth() / 2);

                showHintTimer = new Timer();
                // The timer runs on its own thread, so the fade is handed to the UI thread, and it
                // is skipped if the fragment has been detached by then.
                showHintTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (RadarFragment.this.isAdded()) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fadeIn(hintView);
                                }
                            });
                        }
                    }
                }, HINT_FADE_DELAY);

                hintView.setVisibility(View.VISIBLE);
                hintView.setAlpha(0.0f);

                hintShown = true;
            }

            View phoneContainer = mView.findViewById(R.id.phone_container);
            float phoneY = mView.getHeight() - (phoneContainer.getHeight() * 1.5f);

            switch (getResources().getDisplayMetrics().densityDpi)
            {
                case DisplayMetrics.DENSITY_MEDIUM:
                case DisplayMetrics.DENSITY_LOW:
                case DisplayMetrics.DENSITY_HIGH:

                    ObjectAnimator phoneAnim = ObjectAnimator.ofFloat(phoneContainer, "Y", phoneContainer.getY(), phoneY);
                    phoneAnim.setDuration(ANIMATION_DURATION);
                    phoneAnim.start();
                    break;
            }

            showWarning();
        }
    }


    private void animateShieldTop(View view, float y) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "Y", view.getY(), y);
        anim.setDuration(ANIMATION_DURATION);
    }

    /**
     * Moves the view to y. When it arrives, any bounce task is replaced by one that starts after 1
     * s and repeats every 3 s. Each run builds, on the UI thread, an 800 ms hop of 30 px up, back
     * down, 15 px up and back, starting from wherever the view is at that moment.
     */
    private void animateShieldBottom(final View view, final float y) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "Y", view.getY(), y);

        anim.setDuration(ANIMATION_DURATION);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mBottomJumpingTask != null) {
                    mBottomJumpingTask.cancel();
                    mTimer.purge();
                }
                mBottomJumpingTask = new TimerTask() {
                    @Override
                    public void run() {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBottomJumpingAnimation = ObjectAnimator.ofFloat(view, "Y", view.getY(), view.getY() - 30.0f, view.getY(), view.getY() - 15.0f, view.getY());
                                mBottomJumpingAnimation.setDuration(800);
                                mBottomJumpingAnimation.start();
                            }
                        });
                    }
                };
                mTimer.scheduleAtFixedRate(mBottomJumpingTask, 1000, 3000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * Pixel height of the status bar, when the system defines one, plus the action bar; the touch
     * code subtracts it from raw screen Y. Example: a 72 px status bar and a 168 px action bar
     * give 240.
     */
    public int getTopOffset() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        return statusBarHeight + getActivity().getActionBar().getHeight();
    }

    /**
     * A radar tap toggles the connection: when disconnected it starts connecting if the licence
     * allows it, when connected it disconnects, and while connecting it does nothing. A tap on any
     * other view runs one bounce at once.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.radar) {
            if (onState == 1) {
                if (VpnConnectionValidator.isAllowToConnect(mActivity.mLicenseStatus)) {
                    mActivity.onClickedConnect(v);
                    setState(3, true);
                }
                else
                {
                    mActivity.onNotAllowedToConnect();
                }
            }
            // onState is read again after the first branch may have set it to 3, so one tap never
            // both connects and disconnects.
            if (onState == 2) {
                mActivity.onClickedDisconnect();
                setState(1, true);
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "com.sos.preferences.license.status",
                        Context.MODE_PRIVATE);
                String mobile = prefs.getString("com.sos.preferences.mobile.carrier", null);
                String wifi = prefs.getString("com.sos.preferences.ssid", null);
                refreshServerInfo(mobile, wifi, null);
            }
        } else {
            mBottomJumpingTask.run();
        }
    }



    /**
     * Empties and hides the subtext; refreshServerInfo shows it again once an IP is known.
     */
    public void clearSecondaryText() {
        TextView tv = mView.findViewById(R.id.protect_subtext);
        tv.setText("");
        tv.setVisibility(View.INVISIBLE);
    }

    /**
     * Hint view looked up by getHintToastMessage; it is null until the first moveToBottom, which
     * is why the touch and moveToTop code check it.
     */
    private View hintToastView;
    public View getHintToastMessage() {
        return this.hintToastView = mView.findViewById(R.id.hint_message);
    }

    /**
     * VPN status callback: skips the waiting-for-input level and states starting with Clear, and
     * passes the rest on. The int resource id is boxed, so onUpdateString always gets a non-null
     * prefix id from this path.
     */
    @Override
    public void updateState(String profilename, final String state,
                            final int localizedResId, ConnectionStatus level, Intent Intent) {
        if (level == ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT
                || state.startsWith("Clear")) {
            return;
        }

        onUpdateString(state, localizedResId);
    }
}
