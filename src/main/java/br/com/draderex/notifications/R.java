package br.com.draderex.notifications;

public final class R {
	private R() {}

	public static final class string {
		private string() {}

		public static final int default_channel_description = 2131427416;
		public static final int default_channel_id;
		public static final int default_channel_name;

		static {
			default_channel_id = 2131427417;
			default_channel_name = 2131427418;
		}
	}
}
