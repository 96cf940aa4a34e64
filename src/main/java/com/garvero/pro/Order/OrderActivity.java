/*
 * Shows one job that arrives as JSON text in the "jobDetail" intent extra. onCreate copies its
 * values into string fields, fills the text views and wires buttons for going home, map
 * directions, a phone call, an SMS and finishing the job. Those fields, together with uid from
 * SharedPrefManager, are shared with the click handlers and with getAddin. getAddin fetches the
 * booking's additional services and hands them to showAddin for the ListView. Finishing posts to
 * finish_job and returns to HomeActivity only when the server answers with a success status.
 */
package com.garvero.pro.Order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garvero.pro.Home.HomeActivity;
import com.garvero.pro.NewJob.getAddinJob;
import com.garvero.pro.R;
import com.garvero.pro.Rest.ApiClient;
import com.garvero.pro.Rest.ApiInterface;
import com.garvero.pro.SharedPrefManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderActivity extends AppCompatActivity {


    ApiInterface mApiInterface;
    SharedPrefManager sharedPrefManager;
    /**
     * Holds the parsed job, and stays null when the extra cannot be parsed.
     */
    JSONObject obj;
    ListView addition;

    /**
     * Values copied out of the job JSON. They stay null if parsing fails, and the click handlers
     * below read them when tapped.
     */
    String jumlah, total, alamat, name, Maps, phone, uid, idx, remarks;
    String waktu, refid, service;
    Integer total2, total3, totalI;

    NumberFormat format = NumberFormat.getCurrencyInstance(Locale.ENGLISH);
    Locale localeID = new Locale("in", "ID");
    /**
     * Formats amounts in the Indonesian rupiah currency style, for both the job total and each
     * additional service rate.
     */
    NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        Gson gson = new Gson();

        // Retrofit service used for the additional-services request and the finish request.
        mApiInterface = ApiClient.getClient().create(ApiInterface.class);
        sharedPrefManager = new SharedPrefManager(this);
        // Sent as the uid form field with both server calls from this screen.
        uid = sharedPrefManager.getSpUid();

        addition = findViewById(R.id.addin);

        // Any failure while parsing this text is caught below, so the screen still opens with the
        // remaining fields null.
        String job = getIntent().getStringExtra("jobDetail");
        // optString gives "" for a missing key (Gson leaves out null fields), so one missing key
        // does not stop the keys after it from being read.
        try {
            obj = new JSONObject(job);
            waktu = obj.optString("job_date");
            refid = obj.optString("invoice");
            service = obj.optString("service_name");
            jumlah = obj.optString("total_item");
            total = obj.optString("grand_total");
            alamat = obj.optString("location_address");
            name = obj.optString("name");
            Maps = obj.optString("maps");
            phone = obj.optString("phone");
            idx = obj.optString("idx");
            remarks = obj.optString("remarks");

            Log.d("My App", obj.toString());
        } catch (Throwable t) {
            // Logs the raw text and carries on, so the views below get null values rather than the
            // screen closing.
            Log.e("My App", "Could not parse malformed JSON: \"" + job + "\"");
        }

        Log.d("job",job);

        TextView member = (TextView) findViewById(R.id.member);
        TextView service_name = (TextView) findViewById(R.id.service);
        TextView time = (TextView) findViewById(R.id.time);
        TextView amount = (TextView) findViewById(R.id.jumlah);
        TextView price = (TextView) findViewById(R.id.harga);
        TextView address = (TextView) findViewById(R.id.alamat);
        TextView description = (TextView) findViewById(R.id.deskripsi);

        description.setText(remarks);

        try {
            // For example "150000" gives 150000. An empty string, from a missing key, or null
            // throws NumberFormatException and leaves totalI null.
            totalI = Integer.parseInt(total);
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }

        // Runs only after the parse, because the request needs idx; the list fills in later, when
        // the asynchronous answer arrives.
        getAddin();

        final Button map = findViewById(R.id.map);

        final ImageButton call = findViewById(R.id.call);

        ImageButton msg = findViewById(R.id.message);

        Button finish = findViewById(R.id.finish);

        member.setText(name);
        service_name.setText(service);
        time.setText(waktu);
        amount.setText("Jumlah: "+jumlah);
        // The price text below is built from total3, so it depends on this parse; when it fails,
        // no price is shown.
        try {
            total3 = Integer.parseInt(total);
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }
        if (total3 != null) {
            price.setText(formatRupiah.format((double) total3));
        }
        address.setText("Alamat: "+alamat);

        Toolbar toolbar = (Toolbar) findViewById(R.id.user);
        // Tapping the toolbar opens HomeActivity, and finish() removes this screen so Back does
        // not return to it.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String addr = Maps.replaceAll("/maps/\\?q","/maps/dir/?api=1&origin=Current+Location&destination");
                // Replaces every "www" in the URL, so the example host becomes maps.google.com.
                addr = addr.replaceAll("www","maps");
                System.out.println(addr);
                Uri gmmIntentUri = Uri.parse(addr);
                // ACTION_VIEW hands the URL to whichever installed app handles it.
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                startActivity(mapIntent);
            }
        });

        call.setOnClickListener(new View.OnClickListener() {
            // ACTION_CALL places the call directly instead of opening the dialer, so it needs the
            // CALL_PHONE permission at run time. The annotation only silences the lint check.
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                Log.d("telp",phone);
                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                phoneIntent.setData(Uri.parse("tel:" + phone));
                startActivity(phoneIntent);
            }
        });

        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sms = new Intent(Intent.ACTION_VIEW);
                // Opens a messaging app with the job's phone number as recipient; no message text
                // is filled in.
                sms.setData(Uri.parse("sms:" + phone));
                startActivity(sms);
            }
        });

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // idx is sent as the id_booking form field.
                Call<ResponseBody> finishJob = mApiInterface.finishJob(uid, idx);
                // Only a successful answer shows the toast and returns home. On an error status or a
                // network failure the screen stays as it is.
                finishJob.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            Toast.makeText(getBaseContext(), "pekerjaan selesai", Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(OrderActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            }
        });


    }


//    SET ADDIN
    public void getAddin() {
        Log.d("Addin",idx);
        // Retrofit on Android delivers the callback on the main thread, so showAddin can touch
        // views directly.
        Call<getAddinJob> addinJobCall = mApiInterface.additionJob(uid, idx);
        addinJobCall.enqueue(new Callback<getAddinJob>() {
            @Override
            public void onResponse(Call<getAddinJob> call, Response<getAddinJob> response) {

                if (response.isSuccessful()) {
                    // The cast requires getListDataJob to return an ArrayList at run time.
                    ArrayList<getAddinJob.AddinJob> addinID = (ArrayList<getAddinJob.AddinJob>) response.body().getListDataJob();
                    Log.d("Addin", String.valueOf(addinID.size()));
                    showAddin(addinID);
                }

            }

            @Override
            public void onFailure(Call<getAddinJob> call, Throwable t) {

            }
        });
    }

    /**
     * Wraps the list in an ArrayAdapter and sets it on the addin ListView. Each response replaces
     * the adapter.
     */
    public void showAddin(final ArrayList<getAddinJob.AddinJob> addinID) {
        ArrayAdapter arrayAdapter = new ArrayAdapter<getAddinJob.AddinJob>(this, R.layout.list_cur_addin, addinID) {

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                LayoutInflater inflater = getLayoutInflater();
                View customView = inflater.inflate(R.layout.list_addin, parent, false);

                TextView serv = (TextView) customView.findViewById(R.id.serv);
                TextView rate = (TextView) customView.findViewById(R.id.rate);


                serv.setText(addinID.get(position).getAdditional_service_name());
                // The total is widened to double because the currency formatter formats numbers.
                rate.setText(formatRupiah.format((double) addinID.get(position).getTotal()));

                return customView;
            }
        };
        addition.setAdapter(arrayAdapter);
    }

}
