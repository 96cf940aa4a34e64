package com.garvero.pro.NewJob;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model for a booking's additional services: status, message, and the services under
 * "response".
 */
public class getAddinJob {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    /**
     * Starts as an empty ArrayList; OrderActivity casts the list to ArrayList.
     */
    @SerializedName("response")
    private ArrayList<AddinJob> listJob = new ArrayList<AddinJob>();

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<AddinJob> getListDataJob() {
        return listJob;
    }

    public class AddinJob {
        String additional_service_name;
        Integer total;

        public String getAdditional_service_name() {
            return additional_service_name;
        }

        public Integer getTotal() {
            return total;
        }
    }
}
