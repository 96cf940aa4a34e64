/*
 * Lists jobs on offer for this uid and lets the user take one. onCreate reads the uid and the API
 * once, requests newJob, and on a 2xx reply passes the parsed list to showJob. showJob binds the
 * list through jobAdapter and turns a row tap into that job's idx. pick() sends uid and idx to
 * pickOrder, toasts the server's message when the reply parses, then starts HomeActivity and
 * finishes in every onResponse case.
 */
package com.garvero.pro.NewJob;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvero.pro.Home.HomeActivity;
import com.garvero.pro.R;
import com.garvero.pro.Rest.ApiClient;
import com.garvero.pro.Rest.ApiInterface;
import com.garvero.pro.SharedPrefManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the jobs nobody has picked; tapping one picks it for this uid and returns Home.
 */
public class JobActivity extends AppCompatActivity {
    ApiInterface mApiInterface;
    /**
     * Read once in onCreate and reused by pick(), so a uid stored after this screen opens is not
     * seen here.
     */
    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job);
        mApiInterface = ApiClient.getClient().create(ApiInterface.class);
        uid = new SharedPrefManager(this).getSpUid();

        mApiInterface.newJob(uid).enqueue(new Callback<getJob>() {
            @Override
            public void onResponse(Call<getJob> call, Response<getJob> response) {
                if (response.isSuccessful()) {
                    // The cast holds because getJob declares its list as an ArrayList and starts
                    // it empty, so a reply with no "response" key shows an empty list.
                    showJob((ArrayList<getJob.NewJob>) response.body().getListDataJob());
                }
            }

            @Override
            public void onFailure(Call<getJob> call, Throwable t) {

            }
        });
    }

    public void showJob(final ArrayList<getJob.NewJob> jobs) {
        ListView list = findViewById(R.id.jobList);
        // Resource 0 is passed because jobAdapter inflates list_current_job itself in getView.
        list.setAdapter(new jobAdapter(this, 0, jobs));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // jobs is the same list the adapter shows, so position indexes the tapped job; a
                // tap on row 0 picks the first job's idx.
                pick(jobs.get(position).getIdx());
            }
        });
    }

    /**
     * The server's message is shown whether the pick succeeded or the job was already taken.
     */
    public void pick(Integer idx) {
        mApiInterface.pickOrder(uid, idx).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject res = new JSONObject(response.body().string());
                        Toast.makeText(getBaseContext(), res.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
                // This sits outside the isSuccessful check, so a non-2xx reply also returns Home,
                // just without a toast.
                startActivity(new Intent(JobActivity.this, HomeActivity.class));
                finish();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Shows each new job's invoice and job date in a list_current_job row.
     */
    class jobAdapter extends ArrayAdapter<getJob.NewJob> {
        /**
         * The same list handed to super, kept so getView can read invoice and job date by
         * position.
         */
        private ArrayList<getJob.NewJob> jobs;

        public jobAdapter(@NonNull Context context, int resource, ArrayList<getJob.NewJob> objects) {
            super(context, resource, objects);
            jobs = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView and a recycled one are treated alike: a fresh row is inflated on
            // each call.
            View rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_current_job, parent, false);
            ((TextView) rowView.findViewById(R.id.refid)).setText(jobs.get(position).getInvoice());
            ((TextView) rowView.findViewById(R.id.waktu)).setText(jobs.get(position).getJob_date());
            return rowView;
        }
    }
}
