/*
 * Saves data notifications as a JSON array string in a private SharedPreferences file so they can
 * be replayed later. The constructor loads the saved array, addNotification appends in memory, and
 * commit writes the whole array back; getDataNotifications decodes the in-memory entries. clear
 * wipes the stored data but leaves this instance's array as it was. TPNEnvironment makes a fresh
 * instance for each use under a class-level lock.
 */
package br.com.draderex.tpnlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plugin.tpnlibrarybase.DataNotification;

public class DataNotificationPersistence {

    private SharedPreferences sharedPreferences;
    private final JSONArray jsonArray;
    private static final String DATA_FIELD = "data";

    public DataNotificationPersistence(@NonNull Context context) {
        sharedPreferences = context.getSharedPreferences("data-notification-persistence", Context.MODE_PRIVATE);
        // Missing data reads as an empty array; unparsable data is logged and also treated as
        // empty.
        String jsonString = sharedPreferences.getString(DATA_FIELD, "[]");
        JSONArray decodedArray;
        try {
            decodedArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            TPNEnvironment.logException(new Exception("Exception when decoding persisted data notifications: " + e));
            decodedArray = new JSONArray();
        }
        jsonArray = decodedArray;
    }

    public void addNotification(@NonNull DataNotification dataNotification) {
        jsonArray.put(dataNotification.toJson());
    }

    public void commit() {
        sharedPreferences.edit().putString(DATA_FIELD, jsonArray.toString()).apply();
    }

    public List<DataNotification> getDataNotifications() {
        List<DataNotification> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // An entry that fails to decode is logged and skipped, so the others are still
                // returned.
                list.add(DataNotification.fromJson((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                TPNEnvironment.logException(new Exception("Exception when creating a DataNotification from stored data: " + e));
            }
        }
        return list;
    }

    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

}
