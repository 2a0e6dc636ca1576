package com.belroto.partnerajdapekkanofficial.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.belroto.partnerajdapekkanofficial.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Registers the device for push messages in the background. A new registration id is asked for
 * only when none is stored or the stored one belongs to another app version; it is then stored
 * with the version and sent to the channel's device register.
 */
public class RegisterApp extends AsyncTask<Void, Void, String> {
    Context context;
    GoogleCloudMessaging gcm;
    int appVersion;
    PrefsManager localStorage;

    public RegisterApp(Context context, GoogleCloudMessaging gcm, int appVersion) {
        this.context = context;
        this.gcm = gcm;
        this.appVersion = appVersion;
        localStorage = new PrefsManager(context);
    }

    /**
     * Returns the registration id in use, or an empty string when registering failed.
     */
    @Override
    protected String doInBackground(Void... params) {
        String regId = localStorage.getString("registration_id", "");
        if (regId.equals("") || localStorage.getInt("registration_app_version", Integer.MIN_VALUE) != appVersion) {
            try {
                regId = gcm.register(context.getResources().getString(R.string.gcm_sender_id));
                localStorage.save("registration_id", regId);
                localStorage.save("registration_app_version", appVersion);
                sendRegistrationId(regId);
            } catch (IOException e) {
                Log.i("GCM", "Registration failed: " + e.getMessage());
            }
        }
        return regId;
    }

    private void sendRegistrationId(String regId) {
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormEncodingBuilder()
                .add("channel", context.getResources().getString(R.string.channel_id))
                .add("device", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                .add("platform", "android")
                .add("regId", regId)
                .build();

        Request request = new Request.Builder()
                .url(API.getRegisterDeviceURL())
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
                Log.i("Request", "Register Device Failed!");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.i("Request", "Register Device Response: " + response.code());
                response.body().close();
            }
        });
    }
}
