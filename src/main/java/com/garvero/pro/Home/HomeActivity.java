/*
 * Runs the home screen. On creation it reads the cached user profile from SharedPrefManager, wires
 * up the active switch, buttons and avatar, registers the device's Firebase token with the server,
 * and starts asynchronous Retrofit calls for deposit, rating and, when active, the job lists. The
 * `active` flag, mirrored in preferences by the switch, gates navigation to history, new jobs and
 * orders at click time. LoadData chains a second token registration before JobData and CurrentJob,
 * which share one ProgressDialog. Profile edits go through a dialog that posts password and
 * profile updates and restarts the activity after a successful profile save.
 */
package com.garvero.pro.Home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.garvero.pro.History.HistoryActivity;
import com.garvero.pro.Login.LoginActivity;
import com.garvero.pro.NewJob.JobActivity;
import com.garvero.pro.NewJob.getJob;
import com.garvero.pro.Order.OrderActivity;
import com.garvero.pro.R;
import com.garvero.pro.Rest.ApiClient;
import com.garvero.pro.Rest.ApiInterface;
import com.garvero.pro.SharedPrefManager;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity {
    String username,
            uid,
            useremail,
            userphone,
            photo,
            JobDetString,
            refreshedToken;
    /**
     * job holds the number of new jobs shown on the NewJob button; depo holds the last parsed
     * deposit and stays null until a deposit string parses as an integer.
     */
    Integer job,
            depo;
    Button NewJob;
    ProgressDialog loadingProgress;
    /**
     * Read from preferences in onCreate and kept in step by the switch listener; every click
     * listener checks it when the click happens, not when the listener was set.
     */
    boolean active;
    SharedPrefManager sharedPrefManager;
    TextView rating, deposit;
    private EditText oldPassword;
    private EditText rePassword;
    private EditText newPassword;
    /**
     * Filled by CurrentJob from the server response and passed to showCurJob; it stays null until
     * a successful response arrives.
     */
    private ArrayList<currentJob.curJob> CurJobs;
    private ArrayList<getJob.NewJob> JobList = new ArrayList<>();
    Locale localeID = new Locale("in", "ID");
    /**
     * Currency formatter for the "in"/"ID" locale, used only by CallDepo to render the deposit
     * amount.
     */
    NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);
    ApiInterface mApiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The API client must exist before any call below; the token registration, deposit, rating
        // and job calls all go through this one instance.
        mApiInterface = ApiClient.getClient().create(ApiInterface.class);

        sharedPrefManager = new SharedPrefManager(this);
        uid = sharedPrefManager.getSpUid();
        useremail = sharedPrefManager.getSPEmail();
        username = sharedPrefManager.getSpUser();
        userphone = sharedPrefManager.getSpPhone();
        photo = sharedPrefManager.getSpPhoto();
        //slider
        final Switch active_stat = (Switch) findViewById(R.id.actived);
        // The switch is set from the stored flag before its listener is attached, so this initial
        // setChecked does not fire the listener and re-save the value.
        active = sharedPrefManager.getSPAktif();
        active_stat.setChecked(active);
        active_stat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // [START onCheckedChanged]
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates the in-memory flag and the stored flag together. Turning the switch on
                // does not call LoadData; the job lists load only in onCreate.
                if (isChecked) {
                    active = true;
                    sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_IS_ACTIVE, true);
                } else {
                    sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_IS_ACTIVE, false);
                    active = false;
                }
            }
            // [END onCheckedChanged]
        });
        ImageView PP = (ImageView) findViewById(R.id.avatar);
        // Picasso loads the stored photo URL asynchronously into the avatar view.
        Picasso.with(this).load(photo).into(PP);
        Log.d("uid", photo);

        TextView history = (TextView) findViewById(R.id.more);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (active) {
                    Intent i = new Intent(HomeActivity.this, HistoryActivity.class);
                    startActivity(i);
                } else {
                    // Toast
                    Toast.makeText(getBaseContext(),
                            "Status Inactive",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        //update devId
        refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Refreshed token: ", uid);
        // This registration only logs its outcome; nothing waits on it, unlike the registration
        // inside LoadData, which gates the job fetches.
        mApiInterface.doRegDev(uid, refreshedToken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("resp:", String.valueOf(response));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("resp:", String.valueOf(t));
            }
        });

        // The job lists are fetched only if the stored flag was on at creation, while deposit and
        // rating are fetched every time.
        if (active) {
            LoadData();
        }
        CallDepo();
        callRate();

        NewJob = findViewById(R.id.newjob);
        NewJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (active) {
                    Intent i = new Intent(HomeActivity.this, JobActivity.class);
                    startActivity(i);
                } else {
                    // Toast
                    Toast.makeText(getBaseContext(),
                            "Status Inactive",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        final Toolbar toolbar = (Toolbar) findViewById(R.id.user);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the toolbar logs out. It clears the login flag and starts LoginActivity
                // with CLEAR_TOP and NEW_TASK, and finish() keeps this screen from staying on the
                // back stack.
                Intent i = new Intent(HomeActivity.this, LoginActivity.class);
                sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_SUDAH_LOGIN, false);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        });
        // Same avatar view that Picasso filled above; tapping it opens the profile edit dialog.
        ImageView profile = (ImageView) findViewById(R.id.avatar);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setProfile();
            }
        });

    }

    /**
     * Shows the spinner, registers the device token, and only then fetches new jobs and current
     * jobs. JobData and CurrentJob each dismiss the same dialog, in whichever order they return.
     * If registration fails, neither runs and the dialog is dismissed here.
     */
    public void LoadData() {
        // A new dialog is created on each call and replaces the field, so the callbacks in JobData
        // and CurrentJob dismiss whichever dialog this call showed.
        loadingProgress = new ProgressDialog(HomeActivity.this);
        loadingProgress.setMax(100);
        loadingProgress.setMessage("loading....");
        loadingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingProgress.show();
        refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Refreshed token: ", String.valueOf(refreshedToken != null));
        mApiInterface.doRegDev(uid, refreshedToken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("resp:", String.valueOf(response));
                JobData(uid);
                CurrentJob();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("resp:", String.valueOf(t));
                loadingProgress.dismiss();
            }
        });
    }

    /**
     * Fetches the deposit and expects a JSON body with a "status" string and a "response" array.
     * The first element's "deposit" string is parsed to an Integer and shown as currency; for
     * example "150000" becomes 150000 and is formatted with the Indonesian locale.
     */
    public void CallDepo() {
        deposit = findViewById(R.id.deposit);
        mApiInterface.getDepo(uid).enqueue(new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject responData = new JSONObject(response.body().string());
                        // The array is read before the status is checked, so a body without a
                        // "response" array throws JSONException, which is only printed, and the
                        // text view is left as it was.
                        JSONArray jsonArray = responData.getJSONArray("response");
                        Log.d("res:", responData.toString());
                        if (responData.getString("status").equals("success")) {
                            String dps = jsonArray.getJSONObject(0).getString("deposit");
                            Log.d("dps:", dps + jsonArray.getString(0));
                            try {
                                // A non-numeric deposit keeps depo at its previous value (null on
                                // the first call), so the null check below leaves the text
                                // unchanged.
                                depo = Integer.parseInt(dps);
                            } catch (NumberFormatException nfe) {
                                System.out.println("Could not parse " + nfe);
                            }
                            if (depo != null) {
                                deposit.setText(formatRupiah.format((double) depo));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A network failure is ignored, and the deposit view keeps its layout text.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Same request and parse shape as CallDepo, but the "rating" string from the first array
     * element is shown as is, with no number parsing or formatting.
     */
    public void callRate() {
        rating = findViewById(R.id.rating);
        mApiInterface.getRating(uid).enqueue(new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject responseRating = new JSONObject(response.body().string());
                        JSONArray jsonArray = responseRating.getJSONArray("response");
                        Log.d("res:", responseRating.toString());
                        if (responseRating.getString("status").equals("success")) {
                            String rate = jsonArray.getJSONObject(0).getString("rating");
                            Log.d("rate:", rate + jsonArray.getString(0));
                            rating.setText(rate);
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

    /**
     * Fetches jobs already assigned to this user. The cast works because currentJob stores its
     * list in an ArrayList field. An empty list leaves the ListView untouched, and the dialog is
     * dismissed on every outcome.
     */
    public void CurrentJob() {
        mApiInterface.currentJob(uid).enqueue(new Callback<currentJob>() {
            @Override
            public void onResponse(Call<currentJob> call, Response<currentJob> response) {
                if (response.isSuccessful()) {
                    CurJobs = (ArrayList<currentJob.curJob>) response.body().getListDataJob();
                    Log.d("new", String.valueOf(CurJobs.size()));
                    if (CurJobs.size() >= 1) {
                        showCurJob(CurJobs);
                    }
                }
                loadingProgress.dismiss();
            }

            @Override
            public void onFailure(Call<currentJob> call, Throwable t) {
                loadingProgress.dismiss();
            }
        });
    }


    /**
     * Inflates profile_dialog, shows it, and fills name, email and phone from the cached values.
     * Saving sends uid, the cached username and the phone field's current text; a successful
     * profile save stores the phone and restarts the activity.
     */
    public void setProfile() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(HomeActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View DialogView = inflater.inflate(R.layout.profile_dialog, null);
        dialog.setView(DialogView);
        dialog.show();

        final EditText name = DialogView.findViewById(R.id.name);
        final EditText email = DialogView.findViewById(R.id.email);
        final EditText phone = DialogView.findViewById(R.id.phone);
        // Kept in fields so checkChangePassword can read them; opening the dialog again replaces
        // them with the new dialog's views.
        newPassword = DialogView.findViewById(R.id.newpass);
        rePassword = DialogView.findViewById(R.id.repass);

        name.setText(username);
        email.setText(useremail);
        phone.setText(userphone, TextView.BufferType.EDITABLE);
        final String newPhone = phone.getText().toString();
        //edit profile
        Button update = (Button) DialogView.findViewById(R.id.send);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("nwp:", newPhone);
                // With a valid matching password, the password and profile updates are sent
                // together and not in sequence. Only the profile response restarts the activity,
                // and a password failure only shows a toast.
                if (checkChangePassword()) {
                    mApiInterface.updatePass(uid, newPassword.getText().toString()).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (!response.isSuccessful()) {
                                Toast.makeText(getBaseContext(), "password gagal diperbarui..", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Toast.makeText(getBaseContext(), "password gagal diperbarui..", Toast.LENGTH_SHORT).show();
                        }
                    });
                    mApiInterface.updateProf(uid, username, phone.getText().toString()).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                sharedPrefManager.saveSPString(SharedPrefManager.SP_PHONE, phone.getText().toString());
                                Toast.makeText(getBaseContext(),
                                        "profile berhasil diperbarui..",
                                        Toast.LENGTH_SHORT).show();
                                // Restarting this activity reloads the values from preferences.
                                // An error code leaves the dialog open and saves nothing.
                                Intent i = new Intent(HomeActivity.this, HomeActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                        }

                    });
                } else {
                    // When checkChangePassword fails, the profile is saved only if both password
                    // fields are blank. A filled but mismatched pair shows the error and sends
                    // nothing. A blank new password with a filled confirmation also sends nothing
                    // and sets no error.
                    if (newPassword.getText().toString().trim().length() == 0 && rePassword.getText().toString().trim().length() == 0) {
                        mApiInterface.updateProf(uid, username, phone.getText().toString()).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (response.isSuccessful()) {
                                    sharedPrefManager.saveSPString(SharedPrefManager.SP_PHONE, phone.getText().toString());
                                    Toast.makeText(getBaseContext(),
                                            "profile berhasil diperbarui..",
                                            Toast.LENGTH_SHORT).show();
                                    Intent i = new Intent(HomeActivity.this, HomeActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {

                            }

                        });
                    }
                }
            }
        });
    }


    /**
     * Compares the trimmed inputs, so "abc " and "abc" both become "abc" and match. An empty new
     * password returns false without setting an error, which lets the caller treat it as "no
     * password change".
     */
    private boolean checkChangePassword() {
        String newPass = newPassword.getText().toString().trim();
        String rePass = rePassword.getText().toString().trim();
        if (newPass.length() == 0) {
            return false;
        }
        if (rePass.length() == 0) {
            rePassword.setError("Can't empty");
            return false;
        }
        if (!newPass.equals(rePass)) {
            rePassword.setError("New password not match");
            return false;
        }
        // Clears errors left on the fields by an earlier failed attempt in the same dialog.
        newPassword.setError(null);
        rePassword.setError(null);
        return true;
    }


    /**
     * Binds the list to jobList through currentAdapter. A click, allowed only while active,
     * serializes that item with Gson into the "jobDetail" extra for OrderActivity.
     */
    public void showCurJob(final ArrayList<currentJob.curJob> curList) {
        final ArrayAdapter adapter = new currentAdapter(this, 0, curList);
        adapter.notifyDataSetChanged();
        ListView listjob = findViewById(R.id.jobList);
        listjob.setAdapter(adapter);
        listjob.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                if (active) {
                    Intent intent = new Intent(HomeActivity.this, OrderActivity.class);
                    intent.putExtra("jobDetail", new Gson().toJson(curList.get(position)));
                    startActivity(intent);
                } else {
                    // Toast
                    Toast.makeText(getBaseContext(),
                            "Status Inactive",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Fetches new jobs for the given uid and shows their count on the button; for example, 3 items
     * gives "New Job (3)" and an empty list gives "New Job (0)". The dialog is dismissed on
     * success, error code or failure.
     */
    public void JobData(String uid) {
        mApiInterface.newJob(uid).enqueue(new Callback<getJob>() {
            @Override
            public void onResponse(Call<getJob> call, Response<getJob> response) {
                if (response.isSuccessful()) {
                    // Unchecked cast of the returned list. Only its size is used here.
                    JobList = (ArrayList) response.body().getListDataJob();
                    Log.d("new", String.valueOf(JobList.size()));
                    if (JobList.size() >= 1) {
                        job = JobList.size();
                    } else {
                        job = 0;
                    }
                    NewJob.setText("New Job (" + job + ")");
                }
                loadingProgress.dismiss();
            }

            @Override
            public void onFailure(Call<getJob> call, Throwable t) {
                loadingProgress.dismiss();
            }
        });
    }

    /**
     * Adapter for the current-job list. getView inflates a fresh list_current_job row on every
     * call, without reusing convertView, and shows the item's invoice and job date.
     */
    class currentAdapter extends ArrayAdapter<currentJob.curJob> {
        private Context context;
        private ArrayList<currentJob.curJob> CurJob;

        public currentAdapter(@NonNull Context context, int resource, ArrayList<currentJob.curJob> objects) {
            super(context, resource, objects);
            this.context = context;
            CurJob = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.list_current_job, null);

            currentJob.curJob curJob = CurJob.get(position);
            Gson gson = new Gson();
            // The field is overwritten for each row drawn, so it ends up holding the JSON of the
            // last row rendered.
            JobDetString = gson.toJson(curJob);

            TextView invoice = rowView.findViewById(R.id.refid);
            TextView time = rowView.findViewById(R.id.waktu);

            invoice.setText(curJob.getInvoice());
            time.setText(curJob.getJob_date());
            return rowView;
        }
    }
}
