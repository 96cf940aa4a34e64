/*
 * Reads and writes login and status values in one private `SharedPreferences` file named by
 * `SP_JAGO`. The `SP_` constants are the keys callers pass to the save methods and that the
 * getters read. Each save writes through one shared editor and commits immediately. Each getter
 * supplies a default, "" for strings and false for flags, when the key was never written.
 */
package com.garvero.pro;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {
    public static final String SP_JAGO = "spJago";

    public static final String SP_UID = "spUID";
    public static final String SP_USER = "spUser";
    public static final String SP_EMAIL = "spEmail";
    public static final String SP_PHOTO = "spPhoto";
    public static final String SP_SUDAH_LOGIN = "spSudahLogin";
    public static final String SP_PHONE ="spPhone";
    public static final String SP_IS_ACTIVE ="spAktif";



    SharedPreferences sp;
    /**
     * Created once per instance and reused by every save, so a put and its commit always go
     * through the same editor.
     */
    SharedPreferences.Editor spEditor;

    public SharedPrefManager(Context context) {
        sp = context.getSharedPreferences(SP_JAGO , Context.MODE_PRIVATE);
        spEditor = sp.edit();
    }

    public void saveSPString(String keySP, String value) {
        spEditor.putString(keySP, value);
        // `commit` writes to storage synchronously on the calling thread before returning, so a
        // read right after a save sees the new value.
        spEditor.commit();
    }

    public void saveSPInt(String keySP, int value) {
        spEditor.putInt(keySP, value);
        spEditor.commit();
    }

    public void saveSPBoolean(String keySP, boolean value) {
        spEditor.putBoolean(keySP, value);
        spEditor.commit();
    }

    public String getSpUid(){
        return sp.getString(SP_UID, "");
    }

    public String getSPEmail(){
        return sp.getString(SP_EMAIL, "");
    }

    public String getSpUser(){
        return sp.getString(SP_USER, "");
    }
    public String getSpPhone(){
        return sp.getString(SP_PHONE, "");
    }

    public String getSpPhoto(){
        return sp.getString(SP_PHOTO, "");
    }

    /**
     * Returns false, not null, for a user who never logged in on this device.
     */
    public Boolean getSPSudahLogin(){
        return sp.getBoolean(SP_SUDAH_LOGIN, false);
    }

    /**
     * Backs the active switch in `HistoryActivity`; false until `SP_IS_ACTIVE` is first saved.
     */
    public Boolean getSPAktif(){
        return sp.getBoolean(SP_IS_ACTIVE, false);
    }


}
