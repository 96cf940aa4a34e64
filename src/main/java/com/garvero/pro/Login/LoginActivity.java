/*
 * Signs a user in and remembers it. onCreate builds SharedPrefManager first and checks the
 * signed-in flag: a user already signed in is forwarded to HomeActivity and this screen finishes,
 * and anyone else gets the form, with login wired to Login() and the forget link to
 * ForgetActivity. Login() sends the typed pair through the shared Retrofit client, whose callbacks
 * run on the main looper. A "success" reply copies five profile strings into SharedPrefManager and
 * sets the flag that the next onCreate reads. mApiInterface and the two fields are set only on the
 * form path, which is the only path where Login() can be reached.
 */
package com.garvero.pro.Login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvero.pro.Forget.ForgetActivity;
import com.garvero.pro.Home.HomeActivity;
import com.garvero.pro.R;
import com.garvero.pro.Rest.ApiClient;
import com.garvero.pro.Rest.ApiInterface;
import com.garvero.pro.SharedPrefManager;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Launcher: signs in with email and password and keeps the profile in SharedPrefManager. A user
 * already signed in goes straight to Home.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Set in onCreate only after the signed-in check, so it exists only while the form is shown.
     */
    ApiInterface mApiInterface;
    SharedPrefManager sharedPrefManager;

    /**
     * Read when the button is pressed, so Login() sends whatever is typed at that moment.
     */
    EditText tEmail, tPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPrefManager = new SharedPrefManager(this);
        // Only a successful Login() writes this flag true. Returning before setContentView means
        // no layout or listeners are built, and finish() removes the launcher from the back stack.
        if (sharedPrefManager.getSPSudahLogin()) {
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);

        // getClient() returns the cached Retrofit unless the base URL setting has changed since it
        // was built, in which case it builds a new one.
        mApiInterface = ApiClient.getClient().create(ApiInterface.class);
        tEmail = findViewById(R.id.email);
        tPassword = findViewById(R.id.password);

        Button login = (Button) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Login();
            }
        });
        TextView forget = (TextView) findViewById(R.id.forget);
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgetActivity.class));
            }
        });
    }

    /**
     * On "success" the first entry of "response" is the profile; any other status shows the
     * server's message.
     */
    public void Login() {
        // Asynchronous: each tap sends its own request, and the reply is handled later in
        // onResponse.
        Call<ResponseBody> call = mApiInterface.doLogin(tEmail.getText().toString(), tPassword.getText().toString());
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status, for example 503, skips everything below: no dialog, nothing
                // stored, and the form stays open.
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body once. It is parsed so that status, message
                        // and response can be looked up by key.
                        JSONObject res = new JSONObject(response.body().string());
                        Log.d("res:", res.toString());
                        // A missing "status" key throws JSONException, which lands in the catch
                        // below and leaves the user on the form.
                        if (res.getString("status").equals("success")) {
                            // Only index 0 is read, and any further entries are ignored.
                            JSONObject user = res.getJSONArray("response").getJSONObject(0);
                            sharedPrefManager.saveSPString(SharedPrefManager.SP_UID, user.getString("uid"));
                            sharedPrefManager.saveSPString(SharedPrefManager.SP_USER, user.getString("username"));
                            sharedPrefManager.saveSPString(SharedPrefManager.SP_EMAIL, user.getString("email"));
                            sharedPrefManager.saveSPString(SharedPrefManager.SP_PHONE, user.getString("phone"));
                            sharedPrefManager.saveSPString(SharedPrefManager.SP_PHOTO, user.getString("photo"));
                            // The flag is written after all five strings. If, say, "photo" is
                            // missing, the first four are already saved, the catch is reached and
                            // the user stays signed out.
                            sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_SUDAH_LOGIN, true);
                            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                            finish();
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
                            alertDialog.setTitle("Failed");
                            alertDialog.setMessage(res.getString("message"));
                            // A null listener makes Cancel simply dismiss the dialog.
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
                            alertDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
}
