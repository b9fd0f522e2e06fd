package plugin.tpnlibrarybase;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DataNotification class encapsulates all the data necesary to retrieve a notification data.
 * This class contains the type of notification {@link #getNotificationType()}, {@link #NOTIFICATION_TYPE_FIELD}, a unique {@link #getMessageId()}, {@link #MESSAGE_ID_FIELD}, and the data ({@link #getGameData()} {@link #GAME_DATA_FIELD})
 * It can also be read from an Intent {@link #fromIntent(Intent)}, fill an Intent with all this data {@link #populateIntent(Intent)} and encode itself to a {@link JSONObject} {@link #toJson()}.
 */
public class DataNotification {

    private final static String NOTIFICATION_TYPE_FIELD = "notification_type";
    private final static String MESSAGE_ID_FIELD = "message_id";
    private final static String GAME_DATA_FIELD = "game_data";

    @NonNull
    private final String gameData;
    @NonNull
    private final String messageId;
    private final int notificationType;

    public DataNotification(int notificationType, @NonNull String gameData, @NonNull String messageId) {
        this.notificationType = notificationType;
        this.gameData = gameData;
        this.messageId = messageId;
    }

    public DataNotification(int notificationType, @NonNull Map<String, Object> gameData, @NonNull String messageId) {
        // The map is serialized up front, e.g. {level=3} is stored as the text {"level":3}.
        // gameData is always held as a string.
        this(notificationType, new JSONObject(gameData).toString(), messageId);
    }

    @Nullable
    public static DataNotification fromIntent(@NonNull Intent data) {
        // -1 marks a missing extra, so a notification whose type really is -1 is treated as
        // missing too.
        final int notificationType = data.getIntExtra(NOTIFICATION_TYPE_FIELD, -1);
        final String messageId = data.getStringExtra(MESSAGE_ID_FIELD);
        final String gameData = data.getStringExtra(GAME_DATA_FIELD);
        // Returns null unless all three extras are present.
        return notificationType != -1 && messageId != null && gameData != null ? new DataNotification(notificationType, gameData, messageId) : null;
    }

    @NonNull
    public static DataNotification fromJson(@NonNull JSONObject payload) throws JSONException {
        int notificationType = payload.getInt(NOTIFICATION_TYPE_FIELD);
        String gameData = payload.getString(GAME_DATA_FIELD);
        String messageId = payload.getString(MESSAGE_ID_FIELD);
        return new DataNotification(notificationType, gameData, messageId);
    }

    @NonNull
    public String getGameData() {
        return gameData;
    }

    @NonNull
    public String getMessageId() {
        return this.messageId;
    }

    public int getNotificationType() {
        return notificationType;
    }

    /**
     * Writes the same keys fromIntent reads, so populateIntent followed by fromIntent rebuilds an
     * equal notification.
     */
    public void populateIntent(@NonNull Intent intent) {
        intent.putExtra(NOTIFICATION_TYPE_FIELD, this.notificationType);
        intent.putExtra(MESSAGE_ID_FIELD, this.messageId);
        intent.putExtra(GAME_DATA_FIELD, gameData);
    }

    @NonNull
    public JSONObject toJson() {
        Map<String, Object> payload = new HashMap<>();
        payload.put(MESSAGE_ID_FIELD, getMessageId());
        payload.put(GAME_DATA_FIELD, getGameData());
        payload.put(NOTIFICATION_TYPE_FIELD, getNotificationType());
        return new JSONObject(payload);
    }

}
