/*
 * Gathers the table and column names used by the SQL in SmitSqls, the migration in DatabaseHelper
 * and callers of SqliteBaseUtil, with one nested holder per table. Defines adds a set of integer
 * codes.
 */
package com.vellatro.livevideo.db;

public final class Tables {

	/**
	 * Several codes share a value: EDIT_TYPE, AUTHORIZED_TYPE, GROUP_ALL_TYPE and HIDE_FLAG are
	 * all 1, so a value alone does not show which set it belongs to.
	 */
	public final static class Defines {
		public static final int SMART_TYPE = 0;
		public static final int EDIT_TYPE = 1;
		public static final int AUTHORIZED_TYPE = 1;
		public static final int UNAUTHORIZED_TYPE = 0;
		public static final int ALL_TYPE = 2;
		public static final int GROUP_ALL_TYPE = 1;

		public static final int SHOW_FLAG = 0;
		public static final int HIDE_FLAG = 1;
	}



	/**
	 * 喜爱
	 */
	public final static class Favorite {
		public static final String tableName = "favorite";
		public static final String id = "_id";
		public static final String movie_id = "movie_id";
		public static final String movie_name = "movie_name";
		public static final String movie_image_url = "movie_image_url";
	}
	/**
	 * 记录
	 */
	public final static class History {
		public static final String tableName = "history";
		public static final String id = "_id";
		public static final String movie_id = "movie_id";
		public static final String movie_name = "movie_name";
		public static final String movie_image_url = "movie_image_url";
	}
	/**
	 * 经常看
	 */
	public final static class OftenWatch {
		public static final String tableName = "often_watch";
		public static final String id = "_id";
		public static final String movie_time = "movie_time";
		public static final String movie_play_number = "movie_play_number";
		public static final String record_time = "record_time";
		public static final String movie_score = "movie_score";
		public static final String movie_name = "movie_name";
		/**
		 * The field name differs from its column: movie_image maps to movie_image_url.
		 */
		public static final String movie_image = "movie_image_url";
	}

	
	/**
	 * alias channels
	 */
	public final static class AliasTable {
		/**
		 * Named channel, the same name as the table read from the bundled asset in the 1→2
		 * upgrade; its _id column is written literally in SmitSqls.
		 */
		public static final String tableName = "channel";
		public static final String prog_num = "prog_num";
		public static final String name = "name";
		public static final String alias = "alias";
	}

	/**
	 * 编辑列表
	 */
	public final static class EditTable {
		public static final String tableName = "edit_table";
		public static final String id = "_id";

		/**
		 * Together with channelName, this forms the key the 3→4 migration uses to find a
		 * dvb_channel row.
		 */
		public static final String index = "_index";		//普通列表中的索引
		public static final String group = "_group";		//所属分组
		public static final String newIndex = "_newIndex";	//智能列表中的索引
		public static final String type = "_type";			//所属列表
		// common
		public static final String hideFlag = "hideFlag";	//隐藏标记（表面上该节目是否在列表中）
		public static final String channelName = "channelName";
		public static final String channelNumber = "channelNumber";
		public static final String authFlag = "authFlag";
		public static final String url = "url";

		/**
		 * Holds the matched dvb_channel _id, or -1 on upgraded rows with no match.
		 */
		public static final String oid = "oid"; 			//源dvb_Channel表的id字段, 唯一定位一个频点的索引
		/**
		 * Set during migration to playTimes*1200 + watchTime.
		 */
		public static final String score = "score";			//得分
		public static final String playTimes = "playTimes"; //播放次数
		/**
		 * Stored in seconds by the migration.
		 */
		public static final String watchTime = "watchTime"; //观看时长
	}
	

	
	/**
	 * IP channels
	 */
	public final static class IPChannel {
		public static final String tableName = "ip_channel";
		public static final String id = "_id";
		public static final String group = "_group";
		public static final String index = "_index";
		public static final String channelName = "channelName";
		public static final String channelNumber = "channelNumber";
		public static final String url = "url";
	}
	
	/**
	 * dvb channels
	 */
	public final static class DVBChannel {
		public static final String tableName = "dvb_channel";
		public static final String id = "_id";
		public static final String group = "_group";
		/**
		 * Joined with channelName by '#' to match edit_table rows during migration.
		 */
		public static final String index = "_index";
		public static final String channelName = "channelName";
		public static final String channelNumber = "channelNumber";
		public static final String freq = "freq";
		public static final String sym = "sym";
		public static final String mod = "mod";
		public static final String authFlag = "authFlag";
	}

}
