/*
 * Shows the signed-in user's jobs, using the uid stored by `SharedPrefManager`. `onCreate` starts
 * three independent Retrofit calls. One sets the New Job button's count, one fills the current-job
 * list `R.id.history`, and one fills the history list `R.id.history2`; each callback touches only
 * its own view, so arrival order does not matter. A switch saves an active flag to shared
 * preferences, and New Job opens `JobActivity` only while that flag is set. Tapping a current job
 * passes its Gson JSON to `OrderActivity` as "jobDetail". Tapping a history entry opens a detail
 * dialog.
 */
package com.garvero.pro.History;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garvero.pro.Home.HomeActivity;
import com.garvero.pro.Home.currentJob;
import com.garvero.pro.NewJob.JobActivity;
import com.garvero.pro.NewJob.getJob;
import com.garvero.pro.Order.OrderActivity;
import com.garvero.pro.R;
import com.garvero.pro.Rest.ApiClient;
import com.garvero.pro.Rest.ApiInterface;
import com.garvero.pro.SharedPrefManager;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

public class HistoryActivity extends AppCompatActivity {
    ApiInterface mApiInterface;
    SharedPrefManager sharedPrefManager;

    /**
     * `JobDetString` is overwritten by both adapters' `getView` with the JSON of the most recently
     * rendered row, which need not be the row the user taps.
     */
    String uid, JobDetString;
    /**
     * Mirrors the stored `SP_IS_ACTIVE` flag and decides whether New Job may open `JobActivity`.
     */
    boolean active;
    Button NewJob;

    AlertDialog alertDialog, profileDialog, passDialog, logoutDialog;

    private ArrayList<String> CurJobs;
    private ArrayList<getHistory.hist> hists = new ArrayList<>();


    ArrayList<Objects> AllJobs;

    /**
     * Set by the `JobData` callback to the number of new jobs returned; null until the first
     * successful response.
     */
    Integer job;


    ProgressDialog loadingProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        mApiInterface = ApiClient.getClient().create(ApiInterface.class);
        sharedPrefManager = new SharedPrefManager(this);
        // An empty string if no uid was ever stored, because `getSpUid` defaults to "".
        uid = sharedPrefManager.getSpUid();

        // Tapping the toolbar switches to `HomeActivity` and finishes this screen, so Back will
        // not return here.
        Toolbar user = (Toolbar) findViewById(R.id.user);
        user.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intentprofile = new Intent(HistoryActivity.this, HomeActivity.class);
                startActivity(intentprofile);
                finish();
            }
        });


        // All three calls are only queued here. Retrofit on Android delivers callbacks on the main
        // thread, so none runs before `onCreate` returns, and `NewJob` is assigned further down
        // before `JobData`'s callback uses it.
        JobData(uid);
        CurrentJob();
        historyJob();

        Switch s = (Switch) findViewById(R.id.actived);
        // Defaults to false when never saved. The switch is set before its listener is attached,
        // so this initial `setChecked` does not write the value back.
        active  = sharedPrefManager.getSPAktif();
        s.setChecked(active);
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Both branches update the field and the preference together so the button check
                // and the stored flag agree.
                if(isChecked){
                    active = true;
                    sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_IS_ACTIVE,true);
                } else {
                    sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_IS_ACTIVE, false);
                    active = false;
                }
            }
        });

        NewJob = (Button) findViewById(R.id.newjob);
        NewJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(active){
                    Intent intent = new Intent(HistoryActivity.this, JobActivity.class);
                    startActivity(intent);
                }
                else {
                    // While inactive, New Job only shows a toast and opens nothing.
                    Toast.makeText(HistoryActivity.this.getBaseContext(), "Status Inactive", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    public void JobData(String uid){
        Call<getJob> call = mApiInterface.newJob(uid);
        call.enqueue(new retrofit2.Callback<getJob>() {
            @Override
            public void onResponse(Call<getJob> call, Response<getJob> response) {
                if (response.isSuccessful()) {
                    ArrayList<getJob.NewJob> oldjob = (ArrayList<getJob.NewJob>) response.body().getListDataJob();

                    Log.d("new", String.valueOf(oldjob.size()) );
                    // Either branch yields the list size, so 3 jobs give "New Job (3)" and an
                    // empty list gives "New Job (0)".
                    if (oldjob.size() >= 1){
                        job = oldjob.size();
                    }
                    else job=0;

                    NewJob.setText("New Job (" + job + ")");
                }

            }

            @Override
            public void onFailure(Call<getJob> call, Throwable t) {

            }
        });
    }

    public void historyJob() {


        Call<getHistory> call = mApiInterface.histJob(uid);
        call.enqueue(new retrofit2.Callback<getHistory>() {
            @Override
            public void onResponse(Call<getHistory> call, Response<getHistory> response) {
                if (response.isSuccessful()) {
                    // The cast holds because `getHistory` keeps its entries in an `ArrayList`
                    // field.
                    ArrayList<getHistory.hist> histori = (ArrayList<getHistory.hist>) response.body().getListDataHistory();

                    Log.d("hist", String.valueOf(histori.size()) );
                    // An empty history still replaces the adapter, which shows an empty list.
                    showHisJob(histori);
                }

            }

            @Override
            public void onFailure(Call<getHistory> call, Throwable t) {

            }
        });

    }


    public void CurrentJob(){


        Call<currentJob> call = mApiInterface.currentJob(uid);
        call.enqueue(new retrofit2.Callback<currentJob>() {
            @Override
            public void onResponse(Call<currentJob> call, Response<currentJob> response) {
                if (response.isSuccessful()) {
                    ArrayList<currentJob.curJob> curjob = (ArrayList<currentJob.curJob>) response.body().getListDataJob();

                    Log.d("new", String.valueOf(curjob.size()) );
                    // Only a non-empty result replaces the list, so an empty response leaves
                    // whatever `R.id.history` already showed.
                    if (curjob.size() >= 1){

                        showCurJob(curjob);
                    }
                }


            }

            @Override
            public void onFailure(Call<currentJob> call, Throwable t) {

            }
        });

    }

    /**
     * The click listener indexes the same list the adapter renders, so position i maps to the
     * tapped job.
     */
    public void showCurJob(final ArrayList<currentJob.curJob> currentJobs){
        ArrayAdapter adapter=new currentAdapter(this,0, currentJobs);
        adapter.notifyDataSetChanged();
        final ListView lista=(ListView)findViewById(R.id.history);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(HistoryActivity.this, OrderActivity.class);
                // serialize the tapped job, not whichever row was rendered last
                intent.putExtra("jobDetail", new Gson().toJson(currentJobs.get(i)));
                startActivity(intent);
            }
        });
    }

    /**
     * Each tap inflates a fresh `history_dialog` view and fills it from the tapped history entry.
     */
    public void showHisJob(final ArrayList<getHistory.hist> historyJobs){
        ArrayAdapter adapter=new histAdapter(this,0, historyJobs);
        adapter.notifyDataSetChanged();
        final ListView lista=(ListView)findViewById(R.id.history2);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, int i, long l) {

                AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View diag = inflater.inflate(R.layout.history_dialog, null);
                builder.setView(diag);
                final TextView idx, status, time, jumlah,special,review,name;
                idx = (TextView)diag.findViewById(R.id.refid);
                status = (TextView)diag.findViewById(R.id.stat);
                time = (TextView)diag.findViewById(R.id.time);
                jumlah = (TextView)diag.findViewById(R.id.jumlah);
                special = (TextView)diag.findViewById(R.id.special);
                review = (TextView)diag.findViewById(R.id.review);
                name = (TextView)diag.findViewById(R.id.name);
                ImageButton sms = (ImageButton)diag.findViewById(R.id.sms);
                ImageButton call = (ImageButton)diag.findViewById(R.id.call);

                idx.setText(historyJobs.get(i).getInvoice());
                name.setText(historyJobs.get(i).getName());
                time.setText(historyJobs.get(i).getJob_date());
                // Renders the label "Jumlah :" in black and the item count in blue inside one
                // `TextView`.
                jumlah.setText(Html.fromHtml("<font color=#000>Jumlah : </font> <font color=#4D5DBA>"+ historyJobs.get(i).getTotal_item() +"</font"));
                status.setText(historyJobs.get(i).getStatus());
                review.setText(historyJobs.get(i).getReview());
                special.setText(historyJobs.get(i).getSpesial_instruction());

                RatingBar rb = (RatingBar)diag.findViewById(R.id.ratingBar);
                rb.setRating(historyJobs.get(i).getRating());


                // The feedback section becomes visible only for the exact status "Done"; other
                // statuses keep the layout's own visibility.
                if (historyJobs.get(i).getStatus().equals("Done")){
                    diag.findViewById(R.id.feedback).setVisibility(View.VISIBLE);
                }


                // The field keeps only the latest dialog; each tap creates a new one.
                alertDialog = builder.create();
                alertDialog.show();

            }
        });
    }

    /**
     * Renders each history row into the `list_current_job` layout, showing its invoice and job
     * date. A new row view is inflated on every call rather than reusing `convertView`.
     */
    class histAdapter extends ArrayAdapter<getHistory.hist> {
        private Context context;
        private ArrayList<getHistory.hist> Histo;


        public histAdapter(@NonNull Context context, int resource, ArrayList<getHistory.hist> objects) {
            super(context, resource, objects);
            this.context = context;
            this.Histo = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.list_current_job, null);
            TextView invoice, time;

            getHistory.hist histori = Histo.get(position);
            Gson gson = new Gson();
            // Runs on every row render, so `JobDetString` ends up holding the last rendered entry.
            JobDetString = gson.toJson(histori);

            invoice = (TextView) view.findViewById(R.id.refid);
            time = (TextView) view.findViewById(R.id.waktu);

            invoice.setText(histori.getInvoice());
            time.setText(histori.getJob_date());


            return view;
        }

    }

    /**
     * Same row rendering as `histAdapter`, applied to current jobs: invoice and job date in
     * `list_current_job`.
     */
    class currentAdapter extends ArrayAdapter<currentJob.curJob> {
        private Context context;
        private ArrayList<currentJob.curJob> CurJob;


        public currentAdapter(@NonNull Context context, int resource, ArrayList<currentJob.curJob> objects) {
            super(context, resource, objects);
            this.context = context;
            this.CurJob = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.list_current_job, null);
            TextView invoice, time;

            currentJob.curJob curJob = CurJob.get(position);
            Gson gson = new Gson();
            JobDetString = gson.toJson(curJob);

            invoice = (TextView) view.findViewById(R.id.refid);
            time = (TextView) view.findViewById(R.id.waktu);

            invoice.setText(curJob.getInvoice());
            time.setText(curJob.getJob_date());


            return view;
        }

    }
}
