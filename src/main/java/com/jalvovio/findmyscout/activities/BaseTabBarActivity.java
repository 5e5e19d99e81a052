/*
 * Hosts the app's four bottom-tab pages in a view pager and serves as the hub that tab fragments
 * call back into through OnBaseTabBarInteractionListener. It holds the shared zone, scout, alert
 * and history collections, the Retrofit API client, and the user name and API key, and it routes
 * refresh and navigation requests to the right page fragment. onCreate sets things up in a fixed
 * order: credentials come from the launching intent or shared preferences, then views and the
 * pager are configured, the HTTP client is built, and the location client, permission request and
 * push-token upload follow. onStart and onStop pair the Google API connection with a receiver that
 * draws an alert-count badge on the second tab. Back presses first pop a child fragment inside the
 * current tab and only then fall back to the default behaviour.
 */
package com.jalvovio.findmyscout.activities;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allenliu.badgeview.BadgeFactory;
import com.allenliu.badgeview.BadgeView;
import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.adapters.FindMyScoutPagerAdapter;
import com.jalvovio.findmyscout.data_models.Alert;
import com.jalvovio.findmyscout.data_models.Scout;
import com.jalvovio.findmyscout.data_models.ScoutHistory;
import com.jalvovio.findmyscout.data_models.Zone;
import com.jalvovio.findmyscout.fragments.AddScoutFragment;
import com.jalvovio.findmyscout.fragments.AddZoneFragment;
import com.jalvovio.findmyscout.fragments.AlertsFragment;
import com.jalvovio.findmyscout.fragments.HomeFragment;
import com.jalvovio.findmyscout.fragments.ScoutDetailFragment;
import com.jalvovio.findmyscout.fragments.ScoutHistoryFragment;
import com.jalvovio.findmyscout.fragments.SettingsFragment;
import com.jalvovio.findmyscout.fragments.ZoneDetailFragment;
import com.jalvovio.findmyscout.fragments.ZonesFragment;
import com.jalvovio.findmyscout.interfaces.ApiSchematic;
import com.jalvovio.findmyscout.interfaces.OnBaseTabBarInteractionListener;
import com.jalvovio.findmyscout.shared.BackendHelper;
import com.jalvovio.findmyscout.shared.Constants;
import com.jalvovio.findmyscout.shared.GeneralHelper;
import com.jalvovio.findmyscout.shared.TokenGenerator;
import com.jalvovio.findmyscout.viewpagers.BaseViewPager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.wang.avi.AVLoadingIndicatorView;

import icepick.State;

import java.util.ArrayList;
import java.util.HashMap;

import net.danlew.android.joda.JodaTimeAndroid;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseTabBarActivity
        extends AppCompatActivity
        implements OnBaseTabBarInteractionListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * These views are bound by ButterKnife.bind in onCreate and are null before that call, so no
     * method that touches them may run earlier.
     */
    @BindView(R.id.base_tab_bar_activity_root) RelativeLayout mActivityRoot;
    @BindView(R.id.ptl_loader_container) RelativeLayout mPtlLoaderContainer;
    @BindView(R.id.bottom_nav_bar) BottomNavigationViewEx mBottomNavBar;
    @BindView(R.id.base_tab_bar_activity_loader) AVLoadingIndicatorView mLoader;
    @BindView(R.id.ptl_loader) AVLoadingIndicatorView mPtlLoader;
    @BindView(R.id.ptl_loader_title) TextView mPtlTitle;
    @BindView(R.id.ptl_loader_status) TextView mPtlStatus;
    @BindView(R.id.main_view_pager) BaseViewPager mViewPager;

    /**
     * Public collections shared with the tab fragments; this class never fills them, and only
     * scoutList is read here, in updatePushToLocateStatus.
     */
    public ArrayList<Zone> zonesList = new ArrayList<>();
    public ArrayList<Scout> scoutList = new ArrayList<>();
    public ArrayList<Alert> alertList = new ArrayList<>();
    public HashMap<Integer, ArrayList<ScoutHistory>> scoutHistoryMap = new HashMap<>();
    public HashMap<Integer, ArrayList<Integer>> scoutIdToZoneIdMap = new HashMap<>();
    /**
     * The badge currently drawn over the alerts tab icon; each badge broadcast replaces it, and
     * selecting the alerts tab hides and unbinds it.
     */
    private BadgeView alertBadgeView;

    // 定位权限标志位
    @State public boolean locationPermissionEnabled = false;

    /**
     * Connected in onStart and disconnected in onStop; getLastLocation reads the fused location
     * through it.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Built by configureRetrofit during onCreate; getClient rebuilds it if it is ever null.
     */
    private ApiSchematic client;
    /**
     * Filled by getIntentArguments or checkSharedPreferencesForArgs and sent with the
     * token-removal request.
     */
    private String username = "";
    private String key = "";
    /**
     * Set through setToken and read by removeNotificationToken when the user signs out.
     */
    private String token = "";
    private String TAG = "BaseTabBarActivity";

    /**
     * Registered for the "BADGE_INTENT_FILTER" action only between onStart and onStop. It reads
     * the "badge" string extra and draws a new badge at bottom-bar position 1, passing shape 3 to
     * the badge library.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "RECIEVED BROADCAST");
            String numberOfAlerts = bundle.getString("badge");
            Log.d(TAG, "RECEIVED BADGE NUM: " + numberOfAlerts);
            // The badge bound before is unbound first, so only one stands for the tab listener
            // to hide.
            if (alertBadgeView != null) {
                alertBadgeView.unbind();
            }
            alertBadgeView = addBadgeViewAt(1, numberOfAlerts, 3);
            alertBadgeView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // ButterKnife.bind must come right after setContentView because every configure step below
        // uses the bound views. getIntentArguments runs before the token service so the
        // credentials are already loaded.
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        setContentView(R.layout.base_tab_bar_activity);
        ButterKnife.bind(this);

        // 第三方库初始化
        JodaTimeAndroid.init(this);

        // 读取参数以及共享参数
        getIntentArguments();

        // 应用按钮等样式配置
        applyCustomStyles();

        // 底部栏配置
        configureBottomNavBar();

        // 点击事件监听配置
        configureClickListeners();

        // 配置ViewPager
        configureViewPager();

        // 配置HTTP请求
        configureRetrofit();

        // 查找当前位置，通过google api
        buildGoogleApiClient();

        // 请求定位权限
        requestLocationPermissions();

        // 获取token，并发送到服务器
        startTokenService();
    }

    /**
     * Places a badge over the bottom-bar icon at pos by taking the icon's window coordinates and
     * converting them into a position inside mActivityRoot. The icon must already be laid out;
     * before that its location and measured size are 0 and the badge lands near the top-left
     * corner. msgNum must not be null.
     */
    private BadgeView addBadgeViewAt(int pos, String msgNum, int shape) {
        ImageView iconImage = mBottomNavBar.getIconAt(pos);
        int[] iconLocation = new int[2];
        iconImage.getLocationInWindow(iconLocation);

        ActionBar actionBar = getSupportActionBar();
        int contentViewTop;

        // 计算badge view的位置,如果actionBar显示，则对contentViewTop增加ActionBar高度
        if (actionBar != null) {
            contentViewTop = actionBar.getHeight();
        } else {
            contentViewTop = 0;
        }

        // The badge starts 70% of the way across the icon and sits 1.25 icon heights above its
        // top. Example: an icon at (100, 1800) measuring 24x24 with a 56-high action bar gives x =
        // 100 + 16.8 = 116 and y = 1800 - 56 - 30 = 1714.
        int xOffset = (int) ((iconLocation[0] + (iconImage.getMeasuredWidth() * 0.7f)));
        int yOffset = (int) (iconLocation[1] - contentViewTop - (iconImage.getMeasuredHeight() * 1.25f));
        // The width grows by 4 for each extra character: "5" gives 16, "12" gives 20 and "100"
        // gives 24, while the height stays 16.
        int width = 16 + 4 * (msgNum.length() - 1);
        BadgeView badgeView = BadgeFactory.create(BaseTabBarActivity.this)
                .setTextColor(Color.WHITE)
                .setWidthAndHeight(width, 16)
                .setBadgeBackground(Color.RED)
                .setTextSize(10)
                .setBadgeGravity(Gravity.LEFT | Gravity.TOP)
                .setBadgeCount(msgNum)
                .setShape(shape)
                .bind(mActivityRoot);
        badgeView.setX(xOffset);
        badgeView.setY(yOffset);
        return badgeView;
    }

    /**
     * Both loaders start hidden, and the push-to-locate overlay stays GONE until
     * showPushToLocateLoader makes it visible.
     */
    private void applyCustomStyles() {
        // 隐藏Loader
        mLoader.hide();

        // 隐藏ptl加载
        mPtlLoader.hide();
        mPtlLoaderContainer.setVisibility(View.GONE);

        // 自定义字体样式
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Avenir-Black.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy intercept view inflation and apply the
        // fontPath attribute.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The activity receives both the connection and the failure callbacks; the client only
     * connects once onStart calls connect.
     */
    private void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Missing keys fall back to "", so after this call username and key are never null.
     */
    private void checkSharedPreferencesForArgs() {
        // 获取默认的shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // 获取username
        username = sharedPreferences.getString("username", "");
        // 获取密钥
        key = sharedPreferences.getString("apiKey", "");
    }

    /**
     * Creates one high-importance notification channel for each entry in Constants.soundNames,
     * using the entry as the channel id, name and description. It does nothing below API 26.
     * Because refreshScoutList calls it, it runs on every scout refresh; re-creating an existing
     * id does not change that channel's sound.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (int i = 0; i < Constants.soundNames.size(); i++) {
                String key = Constants.soundNames.get(i);
                NotificationChannel notificationChannel = new NotificationChannel(key, key, NotificationManager.IMPORTANCE_HIGH);
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                Log.d(TAG, "creating notification channel for: " + key);
                notificationChannel.setDescription(key);

                // default值不设置声音
                if (i > 0) {
                    // 定义每个id的声明语音
                    notificationChannel.setSound(
                            Uri.parse("android.resource://" + getPackageName() + "/raw/" + key), attributes
                    );
                }
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    private void configureRetrofit() {
        // Gson converts JSON bodies. The RxJava2 adapter lets ApiSchematic methods return Rx types
        // as well as plain Call objects.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.HOST_ROOT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(buildHttpClient())
                .build();

        client = retrofit.create(ApiSchematic.class);
    }

    private OkHttpClient buildHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Every request gets an Accept: application/json header, while its method and body are
        // copied unchanged.
        builder.addInterceptor((Interceptor.Chain chain) -> {
            Request request = chain.request();
            Request newRequest = request.newBuilder()
                    .header("Accept", "application/json")
                    .method(request.method(), request.body())
                    .build();
            return chain.proceed(newRequest);
        });
        return builder.build();
    }

    /**
     * The token-removal call is queued before the preferences are cleared, and it captures the
     * current token, username and key when it is created. Only the preferences are cleared; the
     * in-memory fields keep their values until the activity finishes.
     */
    private void clearCredentials() {
        // 移除通知
        removeNotificationToken();

        // 移除共享的preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("username");
        editor.remove("apiKey");
        // commit writes synchronously, so the sign-in activity started next already sees the keys
        // removed.
        editor.commit();
        Log.d(TAG, "USERNAME REMOVED");
    }

    /**
     * With four pages, an offscreen limit of 4 keeps every tab fragment alive.
     * getFragmentFromViewPager relies on this to find the fragments by tag at any time.
     */
    private void configureViewPager() {
        // 构建ViewPager Adapter
        FindMyScoutPagerAdapter adapter = new FindMyScoutPagerAdapter(getSupportFragmentManager());

        // 设置viewpager adapter
        mViewPager.setAdapter(adapter);

        // 提前加载fragments
        mViewPager.setOffscreenPageLimit(4);
    }

    private void configureBottomNavBar() {
        // Disabling shifting keeps every tab label visible and every item the same width.
        mBottomNavBar.enableShiftingMode(false);
        mBottomNavBar.enableItemShiftingMode(false);

        mBottomNavBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Menu ids a to d map to pager positions 0 to 3, switching without a scroll
                // animation; returning true marks the item as selected.
                switch (item.getItemId()) {
                    case R.id.a: {
                        mViewPager.setCurrentItem(0, false);
                        break;
                    }
                    case R.id.b: {
                        mViewPager.setCurrentItem(1, false);
                        // Opening the alerts tab removes the unread badge; the null check covers
                        // the case where no badge broadcast has arrived yet.
                        if(alertBadgeView!=null){
                            alertBadgeView.setVisibility(View.GONE);
                            alertBadgeView.unbind();
                        }
                        break;
                    }
                    case R.id.c: {
                        mViewPager.setCurrentItem(2, false);
                        break;
                    }
                    case R.id.d: {
                        mViewPager.setCurrentItem(3, false);
                        break;
                    }
                }
                return true;
            }
        });
    }

    private void configureClickListeners() {
        // Tapping anywhere on the push-to-locate overlay dismisses it and also stops the home
        // fragment's locate handler.
        mPtlLoaderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePushToLocateLoader();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "BASE TAB ACTIVITY RESULT");
        super.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * Reuses a fragment already registered under fragmentKey, and in that case bundle is not
     * applied. Otherwise it creates the fragment reflectively, which needs a public no-argument
     * constructor. The fragment then replaces the main container, tagged with fragmentKey.
     */
    private void createAndAddFragment(String navBarTitle, String fragmentKey, Class<? extends Fragment> clx, boolean addToBackstack, Bundle bundle) {
        // 初始化fragment
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentKey);

        if (fragment == null) {
            try {
                fragment = clx.newInstance();
                fragment.setArguments(bundle);
            } catch (Exception e) {
                Log.d(TAG, "error creating fragment");
                e.printStackTrace();
            }
        }

        // 使用新的fragment替换activity中的容器
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // 定义对应的fragment的动画
        switch (fragmentKey) {
            case "AddZoneFragment":
                // 定义进入和返回时动画
                fragmentTransaction.setCustomAnimations(
                        R.anim.slide_in_from_bottom,
                        0,
                        0,
                        R.anim.slide_out_to_bottom
                );
                break;
            case "AddScoutFragment":
                // 定义进入和返回时动画
                fragmentTransaction.setCustomAnimations(
                        R.anim.slide_in_from_bottom,
                        0,
                        0,
                        R.anim.slide_out_to_bottom
                );
                break;
            default:
                break;
        }

        // Adding the transaction under its key lets the default back handling in onBackPressed pop
        // the screen off again.
        if (addToBackstack) {
            fragmentTransaction.addToBackStack(fragmentKey);
        }

        fragmentTransaction.replace(
                R.id.base_tab_bar_activity_main_container,
                fragment,
                fragmentKey
        );

        fragmentTransaction.commit();
    }

    @Override
    public void fetchScouts() {
        // The home page at position 0 must already exist, because the result is cast and used
        // without a null check.
        HomeFragment homeFragment = (HomeFragment) getFragmentFromViewPager(0);
        homeFragment.fetchScouts();
    }

    /**
     * Rebuilds the Retrofit client on demand if it is null, so callers always get a configured
     * client.
     */
    public ApiSchematic getClient() {
        if (client != null) {
            return client;
        }else{
            configureRetrofit();
            return client;
        }
    }

    private Fragment getFragmentFromViewPager(int position) {
        // Uses the android:switcher:<pagerId>:<position> tag that FragmentPagerAdapter gives its
        // pages. It returns null for a page that has not been created.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":" + position);
    }

    /**
     * Intent extras take priority over stored credentials. If any extras are present, a missing
     * "username" or "key" extra yields null rather than falling back to preferences; getUsername
     * and getKey handle that null later.
     */
    private void getIntentArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            username = bundle.getString("username");
            key = bundle.getString("key");
            Log.d(TAG, "LOADED USERNAME: " + username);
            Log.d(TAG, "LOADED KEY");
        } else {
            checkSharedPreferencesForArgs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public Location getLastLocation() {
        // Returns null without location permission; the fused API can also return null when it has
        // no recent fix or the client is not connected.
        if (GeneralHelper.checkPermission(this)) {
            return LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
        return null;
    }

    /**
     * A null username, which comes from an intent extra that lacked the key, triggers a reload
     * from preferences; the result is then "" if nothing is stored.
     */
    public String getUsername() {
        // 检查用户名
        if (username != null) {
            return username;
        } else {
            checkSharedPreferencesForArgs();
            return username;
        }
    }

    /**
     * Uses the same fallback as getUsername, but for the API key.
     */
    public String getKey() {
        if (key != null) {
            return key;
        } else {
            checkSharedPreferencesForArgs();
            return key;
        }
    }

    @Override
    public void hideLoader() {
        mLoader.hide();
    }

    /**
     * Hides the overlay and its spinner, then tells the home fragment to stop its push-to-locate
     * work. The home page must exist for this call.
     */
    @Override
    public void hidePushToLocateLoader() {
        // 隐藏容器和加载器
        mPtlLoaderContainer.setVisibility(View.GONE);
        mPtlLoader.hide();

        // 结束所有ptl actions
        HomeFragment homeFragment = (HomeFragment) getFragmentFromViewPager(0);
        homeFragment.stopPtlHandler();
    }

    @Override
    public boolean isLoaderVisible() {
        return (mLoader.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnected(@Nullable Bundle savedInstanceState) {
    }

    /**
     * The add-zone and add-scout keys open a full-screen fragment on the back stack, and the
     * incoming bundle is not passed on. The sign-in key clears stored credentials, starts
     * SignInActivity and finishes this activity. Any other key is ignored.
     */
    @Override
    public void onFragmentInteraction(String navBarTitle, String fragmentKey, Bundle bundle) {
        switch (fragmentKey) {
            case "AddZoneFragment":
                createAndAddFragment(navBarTitle, fragmentKey, AddZoneFragment.class, true, null);
                break;
            case "AddScoutFragment":
                createAndAddFragment(navBarTitle, fragmentKey, AddScoutFragment.class, true, null);
                break;
            case "SignInActivity":
                Intent intent = new Intent(this, SignInActivity.class);
                // 移除key和用户名
                clearCredentials();
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Pops at most one child screen inside the current tab per press, in a fixed priority order,
     * and returns as soon as one is handled. The alerts tab at position 1 has no child handling
     * and goes straight to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment;

        // 隐藏加载指示器
        mLoader.hide();

        // HOME 活动页
        if (mViewPager.getCurrentItem() == 0) {
            fragment = getFragmentFromViewPager(mViewPager.getCurrentItem());

            if (fragment != null) {
                HomeFragment homeFragment = (HomeFragment) fragment;
                // home中的子fragment: 详细信息、历史、实时跟踪
                // 存在时弹出子fragment，返回scout列表
                Fragment scoutDetailFragment = homeFragment.getChildFragmentManager().findFragmentByTag("ScoutDetailFragment");
                // Scout detail takes priority over history and live tracking.
                // restoreStartingProperties runs on the detail fragment before its back-stack
                // entry is popped.
                if (scoutDetailFragment != null) {
                    // 弹出详细信息
                    ((ScoutDetailFragment) scoutDetailFragment).restoreStartingProperties();
                    homeFragment.getChildFragmentManager().popBackStack();
                    return;
                } else {
                    Log.d(TAG, "SCOUT DETAIL NOT FOUND");
                }

                Fragment scoutHistoryFragment = homeFragment.getChildFragmentManager().findFragmentByTag("ScoutHistoryFragment");
                if (scoutHistoryFragment != null) {
                    ((ScoutHistoryFragment) scoutHistoryFragment).pulsing = false;
                    homeFragment.getChildFragmentManager().popBackStack();
                    return;
                } else {
                    Log.d(TAG, "SCOUT HISTORY NOT FOUND");
                }

                Fragment trackingFragment = homeFragment.getChildFragmentManager().findFragmentByTag("LiveTrackingFragment");
                if (trackingFragment != null) {
                    // 弹出实时跟踪
                    homeFragment.getChildFragmentManager().popBackStack();
                    return;
                } else {
                    Log.d(TAG, "SCOUT HISTORY NOT FOUND");
                }
            }
        }

        // ZONES
        if (mViewPager.getCurrentItem() == 2) {
            fragment = getFragmentFromViewPager(mViewPager.getCurrentItem());
            if (fragment != null) {
                ZonesFragment zonesFragment = (ZonesFragment) fragment;
                Fragment zoneDetailFragment = zonesFragment.getChildFragmentManager().findFragmentByTag("ZoneDetailFragment");
                if (zoneDetailFragment != null) {
                    zonesFragment.getChildFragmentManager().popBackStack();
                    return;
                } else {
                    Log.d(TAG, "ZONE DETAIL NOT FOUND");
                }
            }
        }

        // 设置选项
        if (mViewPager.getCurrentItem() == 3) {
            fragment = getFragmentFromViewPager(mViewPager.getCurrentItem());
            if (fragment != null) {
                SettingsFragment settingsFragment = (SettingsFragment) fragment;
                // 设置子fragment activity将是MY ACCOUNT和WEBVIEW
                // 移除子fragment
                Fragment myAccountFragment = settingsFragment.getChildFragmentManager().findFragmentByTag("MyAccountFragment");
                if (myAccountFragment != null) {
                    settingsFragment.getChildFragmentManager().popBackStack();
                    return;
                }

                Fragment webViewFragment = settingsFragment.getChildFragmentManager().findFragmentByTag("WebViewFragment");
                if (webViewFragment != null) {
                    settingsFragment.getChildFragmentManager().popBackStack();
                    return;
                }
            }
        }

        // 默认的返回行为
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        // Pairs with onStop: the location client and the badge receiver are active only while the
        // activity is started.
        googleApiClient.connect();
        registerReceiver(broadcastReceiver, new IntentFilter("BADGE_INTENT_FILTER"));
        super.onStart();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    /**
     * The null check covers an alerts page that the pager has not created yet.
     */
    @Override
    public void refreshAlertsList() {
        AlertsFragment alertsFragment = (AlertsFragment) getFragmentFromViewPager(1);
        if (alertsFragment != null) {
            alertsFragment.notifyAdapterStateChanged();
        }
    }

    @Override
    public void refreshZonesList() {
        ZonesFragment zonesFragment = (ZonesFragment) getFragmentFromViewPager(2);
        if (zonesFragment != null) {
            zonesFragment.notifyAdapterStateChanged();
        }
    }

    /**
     * Requests ACCESS_FINE_LOCATION with request code 50. When Android says a rationale is needed,
     * an explanatory dialog is shown first and the request starts from its OK button.
     * locationPermissionEnabled is set to true only when the permission is already granted.
     */
    private void requestLocationPermissions() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                Log.d(TAG, "SHOULD SHOW REQUEST PERMISSION RATIONALE");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage("You must enable location permissions to track your Scouts!");
                alertDialogBuilder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(
                                        BaseTabBarActivity.this,
                                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                        Constants.ACCESS_FINE_LOCATION_PERMISSION_REQUEST
                                );

                            }
                        });
                alertDialogBuilder.create().show();

            } else {
                // no rationale explanation, prompt user for permission
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        Constants.ACCESS_FINE_LOCATION_PERMISSION_REQUEST
                );
            }
        } else {
            // 已有权限
            locationPermissionEnabled = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The token goes into the field and the "token" preference; apply writes asynchronously.
     * startTokenService later reads that preference.
     */
    public void setToken(@NonNull String token) {
        this.token = token;
        // 将token写入默认的sharedpreferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", token);
        editor.apply();
    }

    @Override
    public void showLoader() {
        mLoader.show();
    }

    @Override
    public void showPushToLocateLoader() {
        mPtlLoaderContainer.setVisibility(View.VISIBLE);
        mPtlLoader.show();
    }

    /**
     * Asks TokenGenerator to refresh the token, then uploads whatever token the preferences
     * currently hold. If none has been stored yet, nothing is sent here.
     */
    private void startTokenService() {
        TokenGenerator tokenGenerator = new TokenGenerator(this);
        tokenGenerator.onTokenRefresh();

        // send token to server
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String token = pref.getString("token", null);

        if (token != null) {
            Log.d(TAG, "SENDING TOKEN");
            BackendHelper.sendNotificationToken(this, token);
        }
    }

    /**
     * Switches both the pager and the bottom-bar highlight to the home tab, then shows the scout
     * list if the home page exists.
     */
    @Override
    public void viewScoutsFromSettings() {
        Log.d(TAG, "view scouts from settings");
        mViewPager.setCurrentItem(0, false);
        mBottomNavBar.setCurrentItem(0);

        HomeFragment homeFragment = (HomeFragment) getFragmentFromViewPager(0);
        if (homeFragment != null) {
            homeFragment.showScoutList();
        }
    }

    /**
     * Does the same as viewScoutsFromSettings but for the zones tab at position 2.
     */
    @Override
    public void viewZonesFromSettings() {
        Log.d(TAG, "view zones from settings");
        mViewPager.setCurrentItem(2, false);
        mBottomNavBar.setCurrentItem(2);

        ZonesFragment zonesFragment = (ZonesFragment) getFragmentFromViewPager(2);
        if (zonesFragment != null) {
            zonesFragment.showZonesList();
        }
    }

    /**
     * Also recreates the notification channels on every call. If a scout history screen is open,
     * its map annotations are refreshed before the home list adapter.
     */
    @Override
    public void refreshScoutList() {
        createNotificationChannels();
        HomeFragment homeFragment = (HomeFragment) getFragmentFromViewPager(0);
        if (homeFragment != null) {
            Fragment scoutHistoryFragment = homeFragment.getChildFragmentManager().findFragmentByTag("ScoutHistoryFragment");
            if (scoutHistoryFragment != null) {
                ScoutHistoryFragment currentScoutHistoryFragment = (ScoutHistoryFragment) scoutHistoryFragment;
                // 刷新地图标注
                currentScoutHistoryFragment.refreshAnnotations();
            }
            homeFragment.notifyAdapterStateChanged();
        }
    }

    @Override
    public void refreshScoutDetailList() {
        HomeFragment homeFragment = (HomeFragment) getFragmentFromViewPager(0);
        if (homeFragment != null) {
            Fragment detailFragment = homeFragment.getChildFragmentManager().findFragmentByTag("ScoutDetailFragment");
            if (detailFragment != null) {
                ScoutDetailFragment scoutDetailFragment = (ScoutDetailFragment) detailFragment;
                scoutDetailFragment.refreshList();
            }
        }
    }

    @Override
    public void refreshZoneDetailList() {
        ZonesFragment zonesFragment = (ZonesFragment) getFragmentFromViewPager(2);
        if (zonesFragment != null) {
            Fragment detailFragment = zonesFragment.getChildFragmentManager().findFragmentByTag("ZoneDetailFragment");
            if (detailFragment != null) {
                ZoneDetailFragment zoneDetailFragment = (ZoneDetailFragment) detailFragment;
                zoneDetailFragment.refreshList();
            }
        }
    }

    /**
     * Sends the removal request asynchronously with the current username and key. Only a 204
     * response counts as success, and any other code or failure is just logged, with no retry. It
     * uses client directly, so configureRetrofit must have run, which onCreate guarantees.
     */
    private void removeNotificationToken() {
        if (token != null) {
            Call<Void> call = client.removeNotificationToken(token, username, key);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                    if (response.code() == 204) {
                        Log.d(TAG, "SUCCESSFULLY REMOVED NOTIFICATION TOKEN");
                    } else {
                        Log.d(TAG, "INVALID CODE WHEN REMOVING NOTIFICATION TOKEN: " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Log.d(TAG, "FAILURE REMOVING NOTIFICATION TOKEN");
                }
            });
        }
    }

    @Override
    public void updatePushToLocateStatus(HashMap<Integer, String> scoutStatusMap) {
        mPtlLoader.hide();
        mPtlTitle.setText(R.string.locate_scouts_complete);

        String status = "";
        for (Scout scout : scoutList) {
            String suffix;
            String loadedStatus = scoutStatusMap.get(scout.getId());
            if (loadedStatus.equals("located")) {
                suffix = getString(R.string.locate_scouts_found_suffix);
            } else if (loadedStatus.equals("no_location")) {
                suffix = getString(R.string.locate_scouts_no_location_suffix);
            } else {
                suffix = getString(R.string.locate_scouts_unknown_suffix);
            }
            status += "\n" + scout.getName() + " " + suffix;
        }

        mPtlStatus.setText(status);
    }
}
