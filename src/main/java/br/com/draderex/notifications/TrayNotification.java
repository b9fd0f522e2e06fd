/*
 * Holds one tray notification's content and look in final fields for
 * NotificationSystem.baseNotificationBuilder. Title, sound, color, large-icon flag and LED pattern
 * may be null and are then defaulted or skipped, while body and data are required. The data object
 * is copied into the launch intent when the notification is tapped.
 */
package br.com.draderex.notifications;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.List;

import plugin.tpnlibrarybase.DataNotification;

public class TrayNotification {

	private final String title;
	@NonNull
	private final String body;
	private final Uri sound;
	/**
	 * Ordered [r, g, b, a], each 0 to 255.
	 */
	private final List<Integer> color;
	private final Boolean useLargeIcon;
	/**
	 * Ordered [on ms, off ms].
	 */
	private final List<Integer> notificationLed;

	@NonNull
	private final DataNotification data;

	public TrayNotification(@NonNull DataNotification data,
	                        String title,
	                        @NonNull String body,
	                        Uri sound,
	                        List<Integer> color,
	                        Boolean useLargeIcon,
	                        List<Integer> notificationLed) {
		this.data = data;
		this.title = title;
		this.body = body;
		this.sound = sound;
		this.color = color;
		this.useLargeIcon = useLargeIcon;
		this.notificationLed = notificationLed;
	}

	@NonNull
	public String getBody() {
		return body;
	}

	public Uri getSound() {
		return sound;
	}

	public List<Integer> getColor() {
		return color;
	}

	Boolean getUseLargeIcon() {
		return useLargeIcon;
	}

	List<Integer> getNotificationLed() {
		return notificationLed;
	}

	public String getTitle() {
		return title;
	}

	@NonNull
	public DataNotification getData() {
		return data;
	}
}
