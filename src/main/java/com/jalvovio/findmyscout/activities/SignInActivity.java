/*
 * The launcher activity: it shows the sign-in fragment, puts the sign-up fragment over it on
 * request, and owns the Retrofit client both fragments use. A successful sign-in stores the user
 * name and API key in the default shared preferences and opens BaseTabBarActivity; when a key is
 * already stored at start, it goes straight there.
 */
package com.jalvovio.findmyscout.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.fragments.SignInFragment;
import com.jalvovio.findmyscout.fragments.SignUpFragment;
import com.jalvovio.findmyscout.interfaces.ApiSchematic;
import com.jalvovio.findmyscout.interfaces.OnSignInInteractionListener;
import com.jalvovio.findmyscout.shared.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SignInActivity extends AppCompatActivity implements OnSignInInteractionListener {

    @BindView(R.id.sign_in_activity_loader) AVLoadingIndicatorView mLoader;

    private ApiSchematic client;
    private String TAG = "SignInActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored key means the user never signed out; BaseTabBarActivity reads the credentials
        // from the preferences itself.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (sharedPreferences.getString("apiKey", null) != null) {
            Log.d(TAG, "KEY FOUND, SKIPPING SIGN IN");
            startActivity(new Intent(this, BaseTabBarActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.sign_in_activity);
        ButterKnife.bind(this);
        mLoader.hide();

        configureRetrofit();

        // On recreation the fragment manager restores the fragments already shown.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sign_in_activity_main_container, new SignInFragment(), "SignInFragment")
                    .commit();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Lets Calligraphy apply the fontPath attribute, as in BaseTabBarActivity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void configureRetrofit() {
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
        // The same Accept: application/json header that BaseTabBarActivity's client sends.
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

    public ApiSchematic getClient() {
        if (client == null) {
            configureRetrofit();
        }
        return client;
    }

    /**
     * "SignUpFragment" slides the sign-up page over sign-in on the back stack, so its back button
     * returns. "BaseTabBarActivity" stores the bundle's "username" and "key" under the names
     * BaseTabBarActivity.checkSharedPreferencesForArgs reads, opens it with the bundle and
     * finishes this activity.
     */
    @Override
    public void onFragmentInteraction(String fragmentClassName, String method, Bundle arguments) {
        switch (method) {
            case "SignUpFragment":
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_from_right, 0, 0, R.anim.slide_out_to_right);
                transaction.addToBackStack("SignUpFragment");
                transaction.replace(R.id.sign_in_activity_main_container, new SignUpFragment(), "SignUpFragment");
                transaction.commit();
                break;
            case "BaseTabBarActivity":
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("username", arguments.getString("username"));
                editor.putString("apiKey", arguments.getString("key"));
                editor.apply();

                Intent intent = new Intent(this, BaseTabBarActivity.class);
                intent.putExtras(arguments);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public boolean isLoaderVisible() {
        return (mLoader.getVisibility() == View.VISIBLE);
    }

    @Override
    public void showLoader() {
        mLoader.show();
    }

    @Override
    public void hideLoader() {
        mLoader.hide();
    }
}
