/*
 * Gson model for the current-job response: a top-level status and message, plus the "response"
 * array mapped to listJob. Each array element becomes an inner curJob whose fields take JSON keys
 * matching their names. HomeActivity reads the list through getListDataJob, shows invoice and
 * job_date for each row, and turns whole curJob items back into JSON for OrderActivity.
 */
package com.garvero.pro.Home;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class currentJob {


    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("response")
    private ArrayList<curJob> listJob = new ArrayList<curJob>();

    String uid;


    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<curJob> getListDataJob() {
        return listJob;
    }

    public void setListCurJob(List<curJob> listJob) {
        // The cast needs an ArrayList argument; any other List type throws ClassCastException.
        this.listJob = (ArrayList<curJob>) listJob;
    }

    /**
     * Fields have no annotations, so Gson matches them to JSON keys by exact name. Every field
     * except idx is a String, so amounts such as grand_total arrive as text, and any missing key
     * leaves its field null.
     */
    public class curJob {
        Integer idx;
        String service_name, remarks, name, phone, customer_address, location_address, maps, id_service,
                total_item, job_date, status, booking_date, invoice, payment_status, grand_total;

        public Integer getIdx() {
            return idx;
        }

        public String getInvoice() {
            return invoice;
        }

        public String getJob_date() {
            return job_date;
        }

        public String getBooking_date() {
            return booking_date;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getCustomer_address() {
            return customer_address;
        }

        public String getLocation_address() {
            return location_address;
        }

        public String getMaps() {
            return maps;
        }

        public String getId_service() {
            return id_service;
        }

        public String getPayment_status() {
            return payment_status;
        }

        public String getService_name() {
            return service_name;
        }

        public String getTotal_item() {
            return total_item;
        }

        public String getGrand_total() {
            return grand_total;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getStatus() {
            return status;
        }
    }
}
