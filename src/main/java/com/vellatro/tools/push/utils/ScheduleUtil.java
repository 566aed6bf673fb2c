/*
 * Wraps the program-schedule table, the message-schedule table and the push-message store behind
 * one object. The constructor reads the database name and version from a raw properties resource,
 * opens one helper and hands it to both DAOs. Program schedules leave as JSON, either through a
 * main-thread Handler to a WebView callback or returned directly as a string. Each payload is
 * built from the stored body column, plus an unread push count in the WebView form. Alarms are set
 * and cancelled as broadcast PendingIntents keyed by each schedule's integer id, and resetSchedule
 * re-arms them from the table.
 */
package com.vellatro.tools.push.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.tools.html5.interactive.SmitTimerBroadcastReceiver;
import com.vellatro.tools.html5.interactive.WebViewContainer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleUtil {

	private Context mContext = null;
	private ProgramScheduleDAO programScheduleDAO = null;
	private MessageScheduleDAO messageScheduleDAO = null;
	/**
	 * A single helper is passed to both DAOs, and closeDatabase closes this same instance.
	 */
	private DBOpenHelper dbOpenHelper = null;
	
	public ScheduleUtil(Context context) {
		this.mContext = context;
		
		// These are the defaults if reading the resource fails. A parse error on dbversion leaves
		// both defaults in place, while a missing dbname key with a valid version sets dbname to
		// null.
		int dbversion = 1;
		String dbname = "ronghepush.db";
		InputStream inputStream = null;
		try {
			Properties properties = new Properties();
			inputStream = mContext.getResources().openRawResource(R.raw.pushdb);  
            properties.load(inputStream);
            dbversion = Integer.parseInt(properties.getProperty("dbversion"));
            dbname = properties.getProperty("dbname");
		} catch (Exception e) {
		} finally {
			// The stream is closed in finally so the raw resource is released whether loading
			// succeeded or not, and close errors are ignored.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
	
		// The helper is built before the DAOs that receive it. The push-message manager is created
		// here too, although its field is declared near the end of the class.
		dbOpenHelper = new DBOpenHelper(context, dbname, null, dbversion);
		pushMessageManagerUtil = new PushMessageManagerUtil(mContext);
		programScheduleDAO = new ProgramScheduleDAO(mContext, dbOpenHelper);
		messageScheduleDAO = new MessageScheduleDAO(mContext, dbOpenHelper);
	}

	/**
	 * 添加节目预约
	 * @param programSchedule
	 */
	public boolean addProgramSchedule(ProgramSchedule programSchedule) {
		
		return  programScheduleDAO.save(programSchedule);
		
	}

	/**
	 * 删除节目预约
	 * @param eventId
	 */
	public void removeProgramSchedule(String eventId) {
		
		programScheduleDAO.delete(eventId);		
		
	}
	
	/**
	 * 根据eventId查询节目预约
	 * @param eventId
	 * @return
	 */
	public ProgramSchedule findProgramScheduleByEventId(String eventId) {
		
		return programScheduleDAO.findById(eventId);
	}
	
	/**
	 * 将节目预约标记为已提醒
	 * @param eventId
	 */
	public void updateScheduleByEventId(String eventId) {
		// Stores the string "true" in the alertFlag column. resetSchedule re-arms only rows whose
		// flag equals "false", so a marked row is never rescheduled there.
		programScheduleDAO.updateById(eventId, PROGRAM_SCHEDULE_FIELD_ALERTFLAG, "true");
	}

	/**
	 * 开机加载提醒列表长度
	 */
	public int[] getBootScheduleCount() {
		// Slot 0 holds the number of rows findByOutmoded returns and slot 1 holds the unread push
		// count. Each has its own try, so a failure in one gives 0 there and leaves the other
		// intact.
		int[] count = new int[2];
		try {
			count[0] = programScheduleDAO.findByOutmoded().size();
		} catch (Exception e) {
			count[0] = 0;
		}
		try {
			count[1] = getUnreadCount();
		} catch (Exception e) {
			count[1] = 0;
		}
		return count;
	}
	
	/**
	 * 提醒List查询
	 */
	public void findProgramSchedule(
			WebViewContainer.IGetAllScheduleCallBack getAllScheduleCallBack,
			WebViewContainer.GET_SCHEDULE_TYPE_ENUM type) {
		List<ProgramSchedule> programSchedules = null;
		// The callback is stored in a field because the Handler reads it only when the message is
		// delivered. A second call before delivery therefore redirects the earlier result to the
		// newer callback.
		this.getAllScheduleCallBack = getAllScheduleCallBack;
		
		// Any type other than remind or scheduled leaves the list null, which produces the
		// empty-list JSON.
		if (type == WebViewContainer.GET_SCHEDULE_TYPE_ENUM.remind) {
			programSchedules = programScheduleDAO.findByOutmoded();
		} else if (type == WebViewContainer.GET_SCHEDULE_TYPE_ENUM.scheduled) {
			programSchedules = programScheduleDAO.findAll();
		}

		String programSchedulesJson = createProgramSchedulesJsonStruct(programSchedules);

		if (getAllScheduleCallBack != null) {
			// Delivery goes through the Handler, so setAllSchedule runs later on the Handler's
			// thread rather than inside this call.
			Message msg = new Message();
			msg.what = GET_ALL_SCHEDULE_CALLBACK_WHAT;
			msg.obj = programSchedulesJson;
			handler.sendMessage(msg);
		}
		 
	}
	
	/**
	 * Builds {"push":<unread>,"l":[...]}, where each array element is one schedule's body column
	 * parsed as a JSON object. A body that fails to parse, or a null or empty list, falls back to
	 * a hand-built string with an empty list. That fallback quotes the count (for example
	 * "push":"3"), while the normal path writes the number 3.
	 */
	private String createProgramSchedulesJsonStruct(
			List<ProgramSchedule> programSchedules) {
		if (programSchedules != null && programSchedules.size() > 0) {
			try {
				JSONObject jsonObject = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				
				for (ProgramSchedule programSchedule : programSchedules) {
					JSONObject bodyJsonObject = new JSONObject(
							programSchedule.getBody());
					jsonArray.put(bodyJsonObject);
				}

				jsonObject.put("push", getUnreadCount());

				jsonObject.put("l", jsonArray);

				return jsonObject.toString();
			} catch (Exception e) {
				StringBuffer sb = new StringBuffer();
				sb.append("{").append("\"push\":\"").append(getUnreadCount()).append("\",")
						.append("\"l\":[]").append("}");
				return sb.toString();
			}
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append("{").append("\"push\":\"").append(getUnreadCount()).append("\",")
					.append("\"l\":[]").append("}");
			return sb.toString();
		}

	}
	
	/**
	 * 未读推送消息数量
	 */	
	private int getUnreadCount() {
		// Counts entries whose isRead is not exactly "true". For example, with 5 messages of which
		// 2 are "true", temp holds 2 indices and the result is 5 - 2 = 3. Any exception, including
		// a null list or a null isRead value, yields 0.
		int length = 0;
		try {
			List<PushMessageBean> list = pushMessageManagerUtil
					.queryPushMessageAll();
			List<Integer> temp = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getIsRead().equals("true")) {
					temp.add(i);
				}
			}
			length = list.size() - temp.size();

			list.clear();
			temp.clear();
		} catch (Exception e) {
			length = 0;
		}
		return length;
	}
	
	/**
	 * 查询所有节目预约List
	 * @return
	 */
	public String findProgramScheduleHttp() {
		// A failing query is swallowed and leaves null, which the builder turns into the success
		// reply with an empty list.
		List<ProgramSchedule> programSchedules = null;
		try {
			programSchedules = programScheduleDAO.findAll();
		} catch (Exception e) {
		}
		String programSchedulesJson = createProgramSchedulesJsonStructHttp(programSchedules);

		return programSchedulesJson;
	}	
	
	/**
	 * Filters the queried list in place, dropping entries whose isRead is "true". The index steps
	 * back after each removal so the element shifted into slot i is still checked. Returns null if
	 * the query or any check throws.
	 */
	public List<PushMessageBean> getAllNotReadMessage() {
		List<PushMessageBean> list = null;
		try {
			list = pushMessageManagerUtil
					.queryPushMessageAll();
			for(int i = 0; i < list.size(); i++){
				if(list.get(i).getIsRead().equals("true")){
					list.remove(i);
					i --;
				}
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}
	
	/**
	 * Uses the same body-to-array step as the WebView variant but wraps the result as
	 * {"s":"T","l":[...]}. A body parse error returns {"s":"F","c":...} with a failure text and no
	 * list. Null or empty input returns {"s":"T","l":[]}.
	 */
	private String createProgramSchedulesJsonStructHttp(
			List<ProgramSchedule> programSchedules) {
		if (programSchedules != null && programSchedules.size() > 0) {
			try {
				JSONObject jsonObject = new JSONObject();
				
				JSONArray jsonArray = new JSONArray();
			
				for (ProgramSchedule programSchedule : programSchedules) {
					JSONObject bodyJsonObject = new JSONObject(
							programSchedule.getBody());
					jsonArray.put(bodyJsonObject);
				}

				jsonObject.put("s", "T");

				jsonObject.put("l", jsonArray);

				return jsonObject.toString();
			} catch (Exception e) {
				StringBuffer sb = new StringBuffer();
				sb.append("{").append("\"s\":\"F").append("\",")
						.append("\"c\":\"获取失败").append("\"}");
				return sb.toString();
			}
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append("{").append("\"s\":\"T").append("\",")
					.append("\"l\":[]").append("}");
			return sb.toString();
		}

	}

	/**
	 * 添加信息预约
	 * @param messageSchedule
	 */
	public boolean addMessageSchedule(MessageSchedule messageSchedule) {
		
		return  messageScheduleDAO.save(messageSchedule);
		
	}

	/**
	 * 删除信息预约
	 * @param eventId
	 */
	public void removeMessageSchedule(String eventId) {
		
		messageScheduleDAO.delete(eventId);		
		
	}
	
	/**
	 * 根据eventId查询信息预约
	 * @param eventId
	 * @return
	 */
	public MessageSchedule findMessageScheduleByEventId(String eventId) {
		
		return messageScheduleDAO.findById(eventId);
	}
	
	/**
	 * 查询所有信息预约List
	 * @return
	 */
	public List<MessageSchedule> findMessageScheduleAll() {
		
		return messageScheduleDAO.findAll();
		
	}	
	
	/**
	 * Schedules a one-shot RTC_WAKEUP broadcast at timer, an absolute wall-clock time in
	 * milliseconds. The request code number together with the intent identifies the PendingIntent.
	 * Setting again with the same number and an equal intent replaces the earlier alarm, and
	 * FLAG_UPDATE_CURRENT refreshes its extras.
	 */
	public void setAlarm(Intent intent, int number, long timer) {
		try {
			AlarmManager alarmMgr = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendIntent = PendingIntent.getBroadcast(mContext,
					number, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmMgr.set(AlarmManager.RTC_WAKEUP, timer, pendIntent);
		} catch (Exception e) {
			System.out.println("e = " + e);
		}
	}

	/**
	 * Only an intent that matches the one passed to setAlarm (same action and class) and the same
	 * number refers to that alarm. Intent matching ignores extras, so a bare intent is enough. Any
	 * exception is swallowed.
	 */
	public void cancelAlarm(Intent intent, int number) {
		try {
			AlarmManager alarmMgr = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendIntent = PendingIntent.getBroadcast(mContext,
					number, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmMgr.cancel(pendIntent);
		} catch (Exception e) {
			
		}
	}

	public void cancelAllAlarm() {
		// A single intent with the timer action and receiver class is reused for every row,
		// mirroring the intents resetSchedule builds, so each alarm is addressed by its
		// scheduleId.
		Intent intent = new Intent("smit.intent.action.PROGRAM_SCHEDULE_TIMER");
		List<ProgramSchedule> list = programScheduleDAO.findAll();
		for (ProgramSchedule programSchedule : list) {
			intent.setClass(mContext, SmitTimerBroadcastReceiver.class);
			cancelAlarm(intent, programSchedule.getScheduleId());
		}
	}

	/**
	 * beginTimer is in seconds, and only calendar dates in the default time zone are compared. The
	 * result is true if today's year is later, or the same year with a later month, or the same
	 * month with today more than one day past the program's day. A program on the 10th is not
	 * overdue on the 11th but is on the 12th. A program on the 31st is already overdue on the 1st
	 * of the next month, because the month test decides first.
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean isOverdue(long beginTimer) {
		boolean boo;
		try {
			Date currentDate = new Date(System.currentTimeMillis());
			Date programDate = new Date(beginTimer * 1000L);
			Calendar cal = Calendar.getInstance();
			cal.setTime(currentDate);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(programDate);
			int year1 = cal.get(Calendar.YEAR);
			int month1 = cal.get(Calendar.MONTH);
			int day1 = cal.get(Calendar.DAY_OF_MONTH);

			int year2 = cal2.get(Calendar.YEAR);
			int month2 = cal2.get(Calendar.MONTH);
			int day2 = cal2.get(Calendar.DAY_OF_MONTH);

			if (year1 > year2) {
				boo = true;
			} else if (year1 == year2 && month1 > month2) {
				boo = true;
			} else if (year1 == year2 && month1 == month2 && day1 > day2 + 1) {
				boo = true;
			} else {
				boo = false;
			}

		} catch (Exception e) {
			boo = false;
		}
		return boo;

	}
	
	/**
	 * Rebuilds the timer alarm for each stored schedule whose end time, taken as seconds, has not
	 * passed and whose alertFlag is exactly "false". Every other row is marked alerted instead.
	 * The intent carries the channel name, program name, begin and end times as strings, and the
	 * eventId.
	 */
	public void resetSchedule() {
		
		List<ProgramSchedule> programSchedules = programScheduleDAO.findAll();
		
		System.out.println("resetSchedule: programSchedules = " + programSchedules.size());
		
		for(ProgramSchedule programSchedule : programSchedules) {
			Intent bootIntent = new Intent("smit.intent.action.PROGRAM_SCHEDULE_TIMER");
			
			bootIntent.setClass(mContext, SmitTimerBroadcastReceiver.class);
			bootIntent.putExtra("cn", programSchedule.getChannelName());
			bootIntent.putExtra("pro", programSchedule.getProgramName());
			bootIntent.putExtra("time", programSchedule.getBeginTime() + "");
			bootIntent.putExtra("te", programSchedule.getEndTime() + "");
			bootIntent.putExtra("eventId", programSchedule.getEventId());

			String alertFlag = programSchedule.getAlertFlag();
			
			long current = System.currentTimeMillis();
			if(current <= programSchedule.getEndTime() * 1000L
					&& "false".equals(alertFlag)) {
				
				// If the start is at least 300 000 ms away, the alarm fires TIMER_ADVANCE before
				// it. Otherwise it fires five more minutes earlier. For a start 2 minutes away
				// that is begin - TIMER_ADVANCE - 5 min, which is before now unless TIMER_ADVANCE
				// is negative, and AlarmManager delivers a past trigger time right away.
				if(programSchedule.getBeginTime() * 1000L - current >= RESET_SCHEDULE_ADVANCE_TIME) {
					LogUtil.debug("SmitTimerBroadcastReceiver", "---重置定时器--不需要提前--" + programSchedule.getProgramName());
					setAlarm(bootIntent, programSchedule.getScheduleId(), programSchedule.getBeginTime() * 1000L - SmitTimerBroadcastReceiver.TIMER_ADVANCE);
				} else {
					LogUtil.debug("SmitTimerBroadcastReceiver", "---重置定时器--需要提前--" + programSchedule.getProgramName());
					setAlarm(bootIntent, programSchedule.getScheduleId(), programSchedule.getBeginTime() * 1000L - SmitTimerBroadcastReceiver.TIMER_ADVANCE - RESET_SCHEDULE_ADVANCE_TIME);
				}
				
			} else {
				
				updateScheduleByEventId(programSchedule
						.getEventId());
				
				LogUtil.debug("SmitTimerBroadcastReceiver", "---不重置定时器---" + programSchedule.getProgramName());
			}
		}
	}
	
	/**
	 * Closes the helper shared by both DAOs, so it belongs after their last use.
	 */
	public void closeDatabase() {
		dbOpenHelper.close();
	}
	/**
	 * Set in the constructor. getUnreadCount and getAllNotReadMessage both query through it.
	 */
	private PushMessageManagerUtil pushMessageManagerUtil = null;
	
	/**
	 * These table and column names are used by updateScheduleByEventId and by the CREATE
	 * statements below, which Utils.CREATE_ALL_TABLE_SQL also includes.
	 */
	public static final String PROGRAM_SCHEDULE_TABLE = "program_schedule";
	public static final String PROGRAM_SCHEDULE_FIELD_EVENT_ID = "eventId";
	public static final String PROGRAM_SCHEDULE_FIELD_CHANNEL_NAME = "channelName";
	public static final String PROGRAM_SCHEDULE_FIELD_PROGRAM_NAME = "programName";
	public static final String PROGRAM_SCHEDULE_FIELD_PROGRAM_TYPE = "programType";
	public static final String PROGRAM_SCHEDULE_FIELD_BEGIN_TIME = "beginTime";
	public static final String PROGRAM_SCHEDULE_FIELD_END_TIME = "endTime";
	public static final String PROGRAM_SCHEDULE_FIELD_ALERTFLAG = "alertFlag";
	public static final String PROGRAM_SCHEDULE_FIELD_SCHEDULE_ID = "scheduleId";
	public static final String PROGRAM_SCHEDULE_FIELD_BODY = "body";
	
	public static final String MESSAGE_SCHEDULE_TABLE = "message_schedule";
	public static final String MESSAGE_SCHEDULE_FIELD_EVENT_ID = "eventId";
	public static final String MESSAGE_SCHEDULE_FIELD_TIME = "alarmTime";
	public static final String MESSAGE_SCHEDULE_FIELD_CONTENT = "content";
	public static final String MESSAGE_SCHEDULE_FIELD_SCHEDULE_ID = "scheduleId";
	public static final String MESSAGE_SCHEDULE_FIELD_BODY = "body";
	
	/**
	 * 5 × 60 × 1000 = 300 000 ms. It serves both as the threshold and as the extra lead time in
	 * resetSchedule.
	 */
	private static final int RESET_SCHEDULE_ADVANCE_TIME = 5 * 60 * 1000;
	
    /**
     * eventId is the primary key, so SQLite rejects a second row with the same eventId. The times
     * and the alert flag are kept as fixed-width text columns.
     */
    public static final String CREATE_PROGRAM_SCHEDULE_SQL = "CREATE TABLE IF NOT EXISTS "
            + ScheduleUtil.PROGRAM_SCHEDULE_TABLE
            + "("
            + ScheduleUtil.PROGRAM_SCHEDULE_FIELD_EVENT_ID + " VARCHAR(64) PRIMARY KEY,"
            + ScheduleUtil.PROGRAM_SCHEDULE_FIELD_CHANNEL_NAME + " VARCHAR(64),"
            + ScheduleUtil.PROGRAM_SCHEDULE_FIELD_PROGRAM_NAME + " VARCHAR(64),"
            + ScheduleUtil.PROGRAM_SCHEDULE_FIELD_PROGRAM_TYPE + " VARCHAR(64),"
            + ScheduleUtil.PROGRAM_SCHEDULE_FIELD_BEGIN_TIME + " CHAR(13),"
            + ScheduleUtil.PROGRAM_SCHEDULE_FIELD_END_TIME + " CHAR(13),"
            + ScheduleUtil.PROGRAM_SCHEDULE_FIELD_ALERTFLAG + " CHAR(8),"
            + ScheduleUtil.PROGRAM_SCHEDULE_FIELD_SCHEDULE_ID + " INTEGER, "
            + ScheduleUtil.PROGRAM_SCHEDULE_FIELD_BODY + " VARCHAR(1000))";

    public static final String CREATE_MESSAGE_SCHEDULE_SQL = "CREATE TABLE IF NOT EXISTS "
            + ScheduleUtil.MESSAGE_SCHEDULE_TABLE
            + "("
            + ScheduleUtil.MESSAGE_SCHEDULE_FIELD_EVENT_ID + " VARCHAR(64) PRIMARY KEY,"
            + ScheduleUtil.MESSAGE_SCHEDULE_FIELD_CONTENT + " VARCHAR(1000),"
            + ScheduleUtil.MESSAGE_SCHEDULE_FIELD_TIME + " CHAR(13),"
            + ScheduleUtil.MESSAGE_SCHEDULE_FIELD_SCHEDULE_ID + " INTEGER, "
            + ScheduleUtil.MESSAGE_SCHEDULE_FIELD_BODY + " VARCHAR(1000))";

	
	/**
	 * Holds the last callback given to findProgramSchedule, which the Handler reads when a message
	 * is delivered.
	 */
	private WebViewContainer.IGetAllScheduleCallBack getAllScheduleCallBack;


	/**
	 * The Handler matches this tag to route the JSON string to the callback.
	 */
	private static final int GET_ALL_SCHEDULE_CALLBACK_WHAT = 10086;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs this ScheduleUtil. That thread must already have a Looper, or construction
	 * throws.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_ALL_SCHEDULE_CALLBACK_WHAT:
				// obj carries the JSON string posted by findProgramSchedule.
				String programSchedulesJson = msg.obj.toString();
				if (getAllScheduleCallBack != null) {
					getAllScheduleCallBack.setAllSchedule(programSchedulesJson);
				}
				break;

			default:
				break;
			}

		}

	};
}
