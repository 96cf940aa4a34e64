/*
 * Sends a password-reset request built from an email field and a phone field when the send button
 * is tapped. Forget reads both fields and passes them to the Retrofit `sendForget` call. The
 * asynchronous callback parses the raw body as JSON and shows a dialog with the server's "message"
 * text. On a "success" status the dialog's OK button opens `LoginActivity` and closes this screen.
 * Any other status shows the message with a Cancel button that only dismisses it. `mApiInterface`
 * is created in `onCreate`, before the listener that calls Forget can fire.
 */
package com.garvero.pro.Forget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garvero.pro.Login.LoginActivity;
import com.garvero.pro.R;
import com.garvero.pro.Rest.ApiClient;
import com.garvero.pro.Rest.ApiInterface;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ForgetActivity extends AppCompatActivity {

    ApiInterface mApiInterface;

    EditText tEmail, tPhone;

    /**
     * Filled by Forget from the text fields at tap time, so they hold whatever was last sent.
     */
    String email, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        mApiInterface = ApiClient.getClient().create(ApiInterface.class);
        tEmail = findViewById(R.id.email);
        tPhone = findViewById(R.id.phone);

        Button letsgo = (Button) findViewById(R.id.send);
        letsgo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Forget();
            }
        });
    }

    public void Forget (){
        // Empty fields are read as empty strings and still sent.
        email = tEmail.getText().toString();
        phone = tPhone.getText().toString();

        Log.d("phone:", phone + "email:" + email );

        Call<ResponseBody> call = mApiInterface.sendForget(email,phone);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is built before the status is known; the branch below sets its title,
                // message and button.
                AlertDialog alertDialog = new AlertDialog.Builder(ForgetActivity.this).create();
                if(response.isSuccessful()) {
                    try {
                        // The body can be read only once; a read failure lands in the
                        // `IOException` catch below, and malformed JSON lands in the
                        // `JSONException` catch.
                        JSONObject res = new JSONObject(response.body().string());
                        Log.d("res:", res.toString());
                        // Only the exact string "success" takes this branch; any other value, such
                        // as "Success" or "error", shows the Failed dialog. A missing "status" or
                        // "message" key throws `JSONException`, so no dialog appears.
                        if(res.getString("status").equals("success")){

                            String mess = res.getString("message");
                            alertDialog.setTitle("Success");
                            alertDialog.setMessage(mess);
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.i("clicks", "You Clicked B1");
                                            Intent intent = new Intent(ForgetActivity.this, LoginActivity.class);
                                            // With `CLEAR_TOP`, an existing `LoginActivity` in the
                                            // back stack has the activities above it removed
                                            // instead of another copy being stacked.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                            alertDialog.show();

                        }
                        else{
                            String mess = res.getString("message");
                            alertDialog.setTitle("Failed");
                            alertDialog.setMessage(mess);
                            // A null listener makes Cancel just dismiss the dialog and leaves the
                            // user on this screen.
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
                            alertDialog.show();

                        }



                    } catch (JSONException e) {
                        // Parse and read errors are only logged, so the user sees no dialog in
                        // these cases.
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
