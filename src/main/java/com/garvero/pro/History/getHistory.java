/*
 * Gson model of the job-history response: a "status" string, a "message" string, and a "response"
 * array mapped to inner `hist` records. `HistoryActivity` reads `getListDataHistory` and the
 * `hist` getters to fill its list and detail dialog.
 */
package com.garvero.pro.History;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class getHistory {

    String uid;


    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("response")
    private ArrayList<hist> listHistory = new ArrayList<>();

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStatus(){
        return status;
    }

    public String getMessage(){
        return message;
    }

    public void setMessage(String message){
        this.message = message;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public List<hist> getListDataHistory(){
        return listHistory;
    }

    public void setListHistory(List<hist> listHistories){
        // The cast requires an `ArrayList`; any other `List` implementation throws
        // `ClassCastException`.
        this.listHistory = (ArrayList<hist>) listHistories;
    }

    /**
     * The fields carry no `SerializedName`, so Gson matches JSON keys to field names exactly, such
     * as "job_date" and "spesial_instruction". A missing key leaves object fields null, and
     * `rating` at 0.0.
     */
    public class hist {

        Integer idx;

        String invoice;

        String job_date;

        String service_name;

        String total_item;

        String grand_total;

        String status;

        String photo;

        String name;

        String phone;

        String spesial_instruction;

        String review;

        float rating;


        public Integer getIdx() {
            return idx;
        }
        public String getInvoice() {
            return invoice;
        }
        public String getJob_date(){
            return job_date;
        }
        public String getService_name() {
            return service_name;
        }
        public String getTotal_item(){
            return total_item;
        }
        public String getGrand_total() {
            return grand_total;
        }
        public String getStatus(){
            return status;
        }
        public String getSpesial_instruction(){ return spesial_instruction;}
        public String getName(){ return name;}
        public String getPhone(){ return phone;}
        public String getPhoto(){ return photo;}
        public String getReview(){ return review;}
        public float getRating(){ return rating;}

    }
}
