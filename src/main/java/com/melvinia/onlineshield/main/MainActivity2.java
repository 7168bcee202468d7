/*
 * Runs the main screen and the VPN connection it controls. onCreate wires up the preferences,
 * ApiData, BillingManager and the two fragments, and builds and starts the StateMachine. It then
 * either registers a new client or fetches the licence status, server list and client info for the
 * stored uuid. Requests go out through startApiRequest, and ApiData, which requestListener hands
 * to the base class, receives the replies; the public on... methods take their results. Menu
 * clicks, the tunnel listener and ApiData's events move the machine, and its transitions start and
 * stop the tunnel held in mTunnel.
 */
package com.melvinia.onlineshield.main;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.billing.BillingManager;
import com.melvinia.onlineshield.communication.BaseCommunicationActivity;
import com.melvinia.onlineshield.communication.RequestFactory;
import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.communication.api.data.Certificate;
import com.melvinia.onlineshield.communication.api.data.LicenceStatus;
import com.melvinia.onlineshield.communication.api.data.Logout;
import com.melvinia.onlineshield.communication.api.data.PreparationData;
import com.melvinia.onlineshield.communication.api.data.RegisterData;
import com.melvinia.onlineshield.communication.api.request.RegisterRequestFactory;
import com.melvinia.onlineshield.countries.CountriesActivity;
import com.melvinia.onlineshield.preferences.AppPreferences;
import com.melvinia.onlineshield.statemachine.Event;
import com.melvinia.onlineshield.statemachine.Logger;
import com.melvinia.onlineshield.statemachine.State;
import com.melvinia.onlineshield.statemachine.StateMachine;
import com.melvinia.onlineshield.statemachine.Transition;
import com.melvinia.onlineshield.ui.LoginActivity;
import com.melvinia.onlineshield.ui.MenuFragment;
import com.melvinia.onlineshield.ui.RadarFragment;
import com.melvinia.onlineshield.ui.dialogs.LimitExceededDialog;
import com.melvinia.onlineshield.ui.dialogs.NoConnectionDialog;
import com.melvinia.onlineshield.ui.view.ToolbarHelper;
import com.melvinia.onlineshield.validators.VpnConnectionValidator;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNManagement;
import de.blinkt.openvpn.core.OpenVpnTunnel;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.UUID;

/**
 * Main screen: the radar with the menu over it. It registers the client on the first start, reads
 * the licence and the server countries, and drives the VPN connection through a StateMachine of
 * the states disconnected, preparing, connecting and connected.
 */
public class MainActivity2 extends BaseCommunicationActivity implements MenuFragment.Callback,
        ToolbarHelper.MenuListener {

    private static final String TAG = "MainActivity2";

    /**
     * Events 5, 6, 12, 13 and 14 are posted by ApiData and RadarFragment. 1, 2 and 3 are posted
     * here: connect pressed, tunnel up and tunnel down.
     */
    static final int EVENT_CONNECT = 1;
    static final int EVENT_TUNNEL_UP = 2;
    static final int EVENT_TUNNEL_DOWN = 3;
    static final int EVENT_PREPARED = 5;
    static final int EVENT_PREPARE_FAILED = 6;
    public static final int EVENT_NETWORK_LOST = 12;
    public static final int EVENT_USER_DISCONNECT = 14;

    /**
     * onActivityResult uses this code to recognise the result of CountriesActivity.
     */
    public static final int REQUEST_COUNTRY = 101;

    public AppPreferences mPrefs;
    public RadarFragment mRadarFragment;
    /**
     * Stays null until onLicenseStatusUpdate first runs, and is handed as it is to
     * VpnConnectionValidator by the connect checks.
     */
    public LicenceStatus mLicenseStatus;
    public String mLicenseNumber;

    private ApiData mApiData;
    private MenuFragment mMenuFragment;
    private View mMenuContainer;
    private final ToolbarHelper mToolbarHelper = new ToolbarHelper();
    private BillingManager mBillingManager;
    private StateMachine mStateMachine;
    /**
     * Set only in startTunnel and cleared by the tunnelDown and userDisconnect transitions. Being
     * non-null is how onActivityResult tells that a tunnel exists.
     */
    private OpenVPNManagement mTunnel;
    /**
     * The country of the last started tunnel. It is not cleared on disconnect, but it is read only
     * while mTunnel is non-null.
     */
    private ServerCountry mTunnelCountry;
    /**
     * True only between onResume and onPause. It keeps the no-connection dialog from showing while
     * the screen is not in front.
     */
    private boolean mActive;

    /**
     * Turns the tunnel's levels into events 2 and 3.
     */
    private final VpnStatus.StateListener mTunnelListener = new VpnStatus.StateListener() {
        @Override
        public void updateState(String profileName, String state, int localizedResId,
                                ConnectionStatus level, Intent intent) {
            // Every other level posts nothing, so the machine waits in connecting until one of
            // these two arrives.
            if (level == ConnectionStatus.LEVEL_CONNECTED) {
                postEvent(EVENT_TUNNEL_UP);
            } else if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
                postEvent(EVENT_TUNNEL_DOWN);
            }
        }
    };

    public static Intent newIntent(Context context) {
        return new Intent(context, MainActivity2.class);
    }

    // -------------------------
    // LIFECYCLE
    // -------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        mPrefs = new AppPreferences(this);
        mApiData = new ApiData(this);
        mBillingManager = new BillingManager(this);

        mToolbarHelper.init(this);
        mToolbarHelper.setMenuImageResource(R.drawable.ic_menu);
        mToolbarHelper.setTitle(getTitle());
        mMenuContainer = findViewById(R.id.menu_container);

        FragmentManager fm = getFragmentManager();
        // On first creation the fragments are made and added. After a recreation the
        // FragmentManager has already restored them, so they are looked up by container id
        // instead; adding them again would duplicate them.
        if (savedInstanceState == null) {
            mRadarFragment = new RadarFragment();
            mMenuFragment = MenuFragment.newInstance();
            fm.beginTransaction()
                    .add(R.id.radar_container, mRadarFragment)
                    .add(R.id.menu_container, mMenuFragment)
                    .commit();
        } else {
            mRadarFragment = (RadarFragment) fm.findFragmentById(R.id.radar_container);
            mMenuFragment = (MenuFragment) fm.findFragmentById(R.id.menu_container);
        }
        // The radar starts disconnected, as the state machine does.
        mRadarFragment.setState(1, false);
        // Both listeners are removed in onDestroy, so the status source stops calling into a
        // destroyed activity.
        VpnStatus.addStateListener(mRadarFragment);
        VpnStatus.addStateListener(mTunnelListener);

        // The machine is built here, before any request starts, so that events from the replies
        // have a machine to reach.
        mStateMachine = buildStateMachine();
        mStateMachine.start();

        String uuid = mPrefs.getClientUuid();
        // TextUtils.isEmpty treats null and "" alike, so a uuid that was never saved starts
        // registration. After registration, onRegisterClient starts the same three requests that
        // the else branch does.
        if (TextUtils.isEmpty(uuid)) {
            // The request reads the new uuid from the preferences.
            mPrefs.setClientUuid(UUID.randomUUID().toString());
            startApiRequest(RequestFactory.registerClient(RegisterRequestFactory.getRegisterRequest(this)));
        } else {
            requestClientData(uuid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActive = false;
    }

    @Override
    protected void onDestroy() {
        VpnStatus.removeStateListener(mRadarFragment);
        VpnStatus.removeStateListener(mTunnelListener);
        mApiData.unregisterActivity();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new country while a tunnel is up reconnects there, behind the same licence gate.
        if (requestCode == REQUEST_COUNTRY && resultCode == RESULT_OK && mTunnel != null
                && !mPrefs.getServerCountry().equals(mTunnelCountry)
                && VpnConnectionValidator.isAllowToConnect(mLicenseStatus)) {
            // The disconnect comes first because EVENT_CONNECT has a transition only from
            // disconnected. The user-disconnect event moves the machine there, so the connect
            // event that follows is accepted and prepares a connection to the newly stored
            // country.
            onClickedDisconnect();
            mRadarFragment.setState(3, true);
            onClickedConnect(null);
        }
    }

    @Override
    public ApiData requestListener() {
        return mApiData;
    }

    public boolean isActive() {
        return mActive;
    }

    // -------------------------
    // STATE MACHINE
    // -------------------------
    public void postEvent(int type) {
        mStateMachine.postEvent(type);
    }

    /**
     * The bundle reaches the transition as event.getSatellite(); EVENT_PREPARED brings the
     * preparation data this way.
     */
    public void postEvent(int type, Bundle satellite) {
        mStateMachine.postEvent(type, satellite);
    }

    private StateMachine buildStateMachine() {
        StateMachine machine = new StateMachine(new Logger() {
            @Override
            public void onTransition(Event event, State from, State to) {
                Log.d(TAG, "event " + event.getType() + ": " + from + " -> " + to);
            }

            @Override
            public void onIgnoredEvent(Event event, State current) {
                Log.d(TAG, "event " + event.getType() + " ignored in " + current);
            }
        });
        State disconnected = new State("disconnected");
        State preparing = new State("preparing");
        State connecting = new State("connecting");
        State connected = new State("connected");

        // The transitions are: disconnected to preparing on connect; preparing to connecting when
        // prepared; connecting to connected when the tunnel comes up. Failure or tunnel down goes
        // back to disconnected, as does a user disconnect from any of the three busy states.
        // Network loss keeps every state where it is.
        disconnected.addTransition(EVENT_CONNECT, new Transition(preparing) {
            @Override
            public void onTransition(Event event) {
                // Each attempt sends a fresh random request id. The country is read when connect
                // is pressed, so a country picked later only affects the next connect.
                startApiRequest(RequestFactory.prepareConnection(UUID.randomUUID().toString(),
                        mPrefs.getServerCountry(), mPrefs.getClientUuid()));
            }
        });
        preparing.addTransition(EVENT_PREPARED, new Transition(connecting) {
            @Override
            public void onTransition(Event event) {
                startTunnel(event.getSatellite());
            }
        });
        // Used when the tunnel is already down or never started, so it only drops the reference
        // without calling stopVPN. It also puts the radar back to the disconnected state 1.
        Transition tunnelDown = new Transition(disconnected) {
            @Override
            public void onTransition(Event event) {
                mTunnel = null;
                mRadarFragment.setState(1, true);
                mMenuFragment.updateVpnState("disconnected");
            }
        };
        preparing.addTransition(EVENT_PREPARE_FAILED, tunnelDown);
        connecting.addTransition(EVENT_TUNNEL_DOWN, tunnelDown);
        connected.addTransition(EVENT_TUNNEL_DOWN, tunnelDown);
        // LEVEL_CONNECTED is accepted only in connecting. ApiData receives the tunnel's management
        // handle before it refreshes the displayed information.
        connecting.addTransition(EVENT_TUNNEL_UP, new Transition(connected) {
            @Override
            public void onTransition(Event event) {
                mRadarFragment.onVPNConnected();
                mMenuFragment.updateVpnState("connected");
                mApiData.setOpenVPNManagement(mTunnel);
                mApiData.updateInformation();
            }
        });
        // In preparing mTunnel is still null, so only the state changes. A prepare reply that
        // arrives later finds the machine in disconnected, which has no EVENT_PREPARED transition,
        // so no tunnel starts. The LEVEL_NOTCONNECTED from stopVPN then lands in disconnected and
        // is ignored.
        Transition userDisconnect = new Transition(disconnected) {
            @Override
            public void onTransition(Event event) {
                if (mTunnel != null) {
                    mTunnel.stopVPN(false);
                    mTunnel = null;
                }
                mMenuFragment.updateVpnState("disconnected");
            }
        };
        preparing.addTransition(EVENT_USER_DISCONNECT, userDisconnect);
        connecting.addTransition(EVENT_USER_DISCONNECT, userDisconnect);
        connected.addTransition(EVENT_USER_DISCONNECT, userDisconnect);

        for (State state : new State[]{disconnected, preparing, connecting, connected}) {
            // A self-transition: the state stays as it is, and the dialog appears only while the
            // screen is active.
            state.addTransition(EVENT_NETWORK_LOST, new Transition(state) {
                @Override
                public void onTransition(Event event) {
                    if (isActive()) {
                        NoConnectionDialog.showDialog(getFragmentManager());
                    }
                }
            });
            machine.addState(state);
        }
        machine.setInitialState(disconnected);
        return machine;
    }

    /**
     * Turns the prepared server address and certificates, with the stored radius credentials,
     * into an OpenVPN client config and starts a tunnel from it.
     */
    private void startTunnel(Bundle bundle) {
        // This key must match the one under which the preparation data is put into the
        // EVENT_PREPARED bundle.
        PreparationData data = bundle.getParcelable("com.sos.connection.preparation.data");
        Certificate certificate = data.getCertificate();
        // The config reaches UDP port 1194 on the prepared server's IPv4 address. The radius
        // credentials and the three PEM texts go inline. trim strips surrounding whitespace and
        // newlines, so each block's closing tag sits on its own line.
        String config = "client\n"
                + "dev tun\n"
                + "proto udp\n"
                + "remote " + data.getServerAddress().getIpV4() + " 1194\n"
                + "nobind\n"
                + "<auth-user-pass>\n" + mPrefs.getRadiusUsername() + "\n" + mPrefs.getRadiusPassword() + "\n</auth-user-pass>\n"
                + "<ca>\n" + certificate.ca.trim() + "\n</ca>\n"
                + "<cert>\n" + certificate.certificate.trim() + "\n</cert>\n"
                + "<key>\n" + certificate.key.trim() + "\n</key>\n";
        // Recorded so that onActivityResult can tell whether a newly picked country differs from
        // the one this tunnel uses.
        mTunnelCountry = data.getRequestedServerCountry();
        mTunnel = OpenVpnTunnel.start(this, mTunnelCountry.getCode(), config);
    }

    // -------------------------
    // REQUEST RESULTS
    // -------------------------
    private void requestClientData(String uuid) {
        // The three requests start together, and their replies may arrive in any order.
        startApiRequest(RequestFactory.getLicenseStatus(uuid));
        startApiRequest(RequestFactory.getServerList(uuid, mPrefs.getSourceId()));
        startApiRequest(RequestFactory.postClientInfo(uuid));
    }

    public void onRegisterClient(RegisterData data) {
        // The source id is saved first because requestClientData reads it from the preferences for
        // the server list request.
        mPrefs.setSourceId(data.getsource_id());
        requestClientData(mPrefs.getClientUuid());
        mMenuFragment.updateId(mPrefs.getClientUuid());
    }

    public void onRegisterClientFailure() {
        Toast.makeText(this, R.string.register_client_failed, Toast.LENGTH_LONG).show();
    }

    public void onGetServerListFailure() {
        Toast.makeText(this, R.string.server_list_failed, Toast.LENGTH_LONG).show();
    }

    public void onLicenseStatusUpdate(LicenceStatus status) {
        // Kept for the licence checks in onActivateProtectionClick and onActivityResult.
        mLicenseStatus = status;
        mMenuFragment.updateLicenceStatus(status);
    }

    public void onLogoutSuccess(Logout logout) {
        mPrefs.setUserLogged(false);
        mMenuFragment.onLoggedOut();
        Toast.makeText(this, R.string.logout_success, Toast.LENGTH_SHORT).show();
    }

    public void onLogoutFailed() {
        Toast.makeText(this, R.string.logout_failed, Toast.LENGTH_SHORT).show();
    }

    // -------------------------
    // CONNECTION
    // -------------------------
    public void onClickedConnect(View view) {
        // The View parameter matches a layout onClick handler; code calls this with null.
        postEvent(EVENT_CONNECT);
    }

    public void onClickedDisconnect() {
        postEvent(EVENT_USER_DISCONNECT);
    }

    public void onNotAllowedToConnect() {
        LimitExceededDialog.showDialog(getFragmentManager());
    }

    public void initiateBuySequence() {
        mBillingManager.initiateBuySequence();
    }

    /**
     * @param clearTask true makes the login screen the only one in a new task
     */
    public void startLoginActivity(boolean clearTask) {
        startActivity(clearTask ? LoginActivity.newIntentClearTask(this) : LoginActivity.newIntent(this));
    }

    // -------------------------
    // MENU
    // -------------------------
    @Override
    public void onMenuClick() {
        mMenuContainer.setVisibility(mMenuContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoginClick() {
        mMenuContainer.setVisibility(View.GONE);
        // When a user is logged in, this sends a logout request; onLogoutSuccess clears the logged
        // flag once it succeeds.
        if (mPrefs.isUserLogged()) {
            startApiRequest(RequestFactory.logout(mPrefs.getClientUuid()));
        } else {
            startLoginActivity(false);
        }
    }

    @Override
    public void onActivateProtectionClick() {
        mMenuContainer.setVisibility(View.GONE);
        // Every state other than disconnected counts as busy, so a press during preparing or
        // connecting also cancels.
        if (!"disconnected".equals(mStateMachine.getCurrentState())) {
            mRadarFragment.setState(1, true);
            onClickedDisconnect();
        } else if (VpnConnectionValidator.isAllowToConnect(mLicenseStatus)) {
            // The same radar state as the one set before reconnecting in onActivityResult.
            mRadarFragment.setState(3, true);
            onClickedConnect(null);
        } else {
            onNotAllowedToConnect();
        }
    }

    @Override
    public void onChangeCountryClick() {
        mMenuContainer.setVisibility(View.GONE);
        // The picked country comes back to onActivityResult under REQUEST_COUNTRY.
        startActivityForResult(CountriesActivity.newIntent(this), REQUEST_COUNTRY);
    }

    @Override
    public void onBuyPremiumClick() {
        mMenuContainer.setVisibility(View.GONE);
        initiateBuySequence();
    }

    @Override
    public void onCheckIPClick() {
        mMenuContainer.setVisibility(View.GONE);
        mApiData.updateInformation();
    }

    @Override
    public void onHelpCenterClick() {
        mMenuContainer.setVisibility(View.GONE);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_center_url))));
    }

    @Override
    public void onAboutClick() {
        mMenuContainer.setVisibility(View.GONE);
        // Stays empty if the package info cannot be read, and the dialog still shows.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "onAboutClick", e);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.about_version, version))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
