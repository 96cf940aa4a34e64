package com.garvero.pro.NewJob;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model for the new-job reply: status, message, and the jobs nobody has picked under
 * "response".
 */
public class getJob {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    /**
     * Starts as an empty ArrayList, so a reply without "response" gives an empty list; callers
     * cast it to ArrayList.
     */
    @SerializedName("response")
    private ArrayList<NewJob> listJob = new ArrayList<NewJob>();

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<NewJob> getListDataJob() {
        return listJob;
    }

    public class NewJob {
        Integer idx;
        String invoice, job_date;

        public Integer getIdx() {
            return idx;
        }

        public String getInvoice() {
            return invoice;
        }

        public String getJob_date() {
            return job_date;
        }
    }
}
