/*
 * Reads and writes rows of the push user table through the DBOpenHelper handed in by
 * PushMessageManagerUtil, mapping each row to and from a PushUserBean with that class's
 * column-name constants. Each method gets the writable database, wraps its single insert, query or
 * update in a transaction, marks it successful and ends it before returning. Reads copy cursor
 * values into fresh beans and close the cursor before the transaction ends.
 */
package com.vellatro.tools.push.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: PushUserDAO  <br/>
 * Description: PushUser的数据解析类 <br/>
 */
public class PushUserDAO {
	private DBOpenHelper dbOpenHelper = null;
	private Context mContext = null;
	
	public PushUserDAO (Context context , DBOpenHelper dbOpenHelper) {
		this.dbOpenHelper = dbOpenHelper;
		this.mContext = context;
	}
	
	/**
	 * A null bean is ignored. All eight fields are copied, so a null field stores NULL in its
	 * column. insert reports failure through its return value, which is not checked: saving a
	 * userId that already exists leaves the stored row unchanged and raises no error.
	 */
	public void save(PushUserBean pushUserBean) {
		if (null != pushUserBean) {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues pushContentValues = new ContentValues();
			pushContentValues.put(PushMessageManagerUtil.ICAST_PUSH_USER_CITY, pushUserBean.getCity());
			pushContentValues.put(PushMessageManagerUtil.ICAST_PUSH_USER_COUNTRY, pushUserBean.getCountry());
			pushContentValues.put(PushMessageManagerUtil.ICAST_PUSH_USER_HEADIMGURL, pushUserBean.getHeadimgurl());
			pushContentValues.put(PushMessageManagerUtil.ICAST_PUSH_USER_HEADIMGURLNET, pushUserBean.getHeadimgurlnet());
			pushContentValues.put(PushMessageManagerUtil.ICAST_PUSH_USER_NICKNAME, pushUserBean.getNickname());
			pushContentValues.put(PushMessageManagerUtil.ICAST_PUSH_USER_PRIVINCE, pushUserBean.getProvince());
			pushContentValues.put(PushMessageManagerUtil.ICAST_PUSH_USER_SEX, pushUserBean.getSex());
			pushContentValues.put(PushMessageManagerUtil.ICAST_PUSH_USER_USERID, pushUserBean.getUserId());
			db.insert(PushMessageManagerUtil.MESSAGER_MANAGER_USER_TABLE, null, pushContentValues);
			db.setTransactionSuccessful();
			db.endTransaction();	
		}
	}
	
	/**
	 * Never returns null: when no row has this userId, the freshly built empty bean comes back, so
	 * callers must check its fields rather than the reference. Because userId is the primary key,
	 * at most one row matches, and only the first row is read.
	 */
	public PushUserBean queryById(String id ){
		PushUserBean pushUserBean = new PushUserBean();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		Cursor cursor = db.query(PushMessageManagerUtil.MESSAGER_MANAGER_USER_TABLE, null, PushMessageManagerUtil.ICAST_PUSH_USER_USERID + "= ?", 
				new String[]{id},
				null, null, null);
		if (cursor.moveToNext()) {
			// Indices are looked up by name, so the table's column order does not matter.
			int cityIndex = cursor.getColumnIndex(PushMessageManagerUtil.ICAST_PUSH_USER_CITY);
			int countryIndex = cursor.getColumnIndex(PushMessageManagerUtil.ICAST_PUSH_USER_COUNTRY);
			int headurlIndex = cursor.getColumnIndex(PushMessageManagerUtil.ICAST_PUSH_USER_HEADIMGURL);
			int headurlnetIndex = cursor.getColumnIndex(PushMessageManagerUtil.ICAST_PUSH_USER_HEADIMGURLNET);
			int nicknameIndex = cursor.getColumnIndex(PushMessageManagerUtil.ICAST_PUSH_USER_NICKNAME);
			int privinceIndex = cursor.getColumnIndex(PushMessageManagerUtil.ICAST_PUSH_USER_PRIVINCE);
			int sexIndex = cursor.getColumnIndex(PushMessageManagerUtil.ICAST_PUSH_USER_SEX);
			int userIdIndex = cursor.getColumnIndex(PushMessageManagerUtil.ICAST_PUSH_USER_USERID);
			
			pushUserBean.setCity(cursor.getString(cityIndex));
			pushUserBean.setCountry(cursor.getString(countryIndex));
			pushUserBean.setHeadimgurl(cursor.getString(headurlIndex));
			pushUserBean.setHeadimgurlnet(cursor.getString(headurlnetIndex));
			pushUserBean.setNickname(cursor.getString(nicknameIndex));
			pushUserBean.setProvince(cursor.getString(privinceIndex));
			pushUserBean.setSex(cursor.getString(sexIndex));
			pushUserBean.setUserId(cursor.getString(userIdIndex));
		}
		// The cursor is closed before the transaction ends.
		cursor.close(); 
		db.setTransactionSuccessful();
		db.endTransaction();
		return pushUserBean;
	}
	
	/**
	 * Returns one bean per row, in whatever order SQLite yields them, since no orderBy is given;
	 * an empty table gives an empty list, not null.
	 */
	public List<PushUserBean> queryAll() {
		List<PushUserBean> list = new ArrayList<PushUserBean>();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		Cursor cursor = db.query(PushMessageManagerUtil.MESSAGER_MANAGER_USER_TABLE, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			int cityIndex = cursor.getColumnIndex(PushMessageManagerUtil.ICAST_PUSH_USER_CITY);
			int countryIndex = cursor.getColumnIndex(PushMessageManagerUtil.ICAST_PUSH_USER_COUNTRY);
			int headurlIndex = cursor.getColumnIndex(PushMessageManagerUtil.ICAST_PUSH_USER_HEADIMGURL);
			int headurlnetIndex = cursor.getColumnIndex(PushMessageManagerUtil.ICAST_PUSH_USER_HEADIMGURLNET);
			int nicknameIndex = cursor.getColumnIndex(PushMessageManagerUtil.ICAST_PUSH_USER_NICKNAME);
			int privinceIndex = cursor.getColumnIndex(PushMessageManagerUtil.ICAST_PUSH_USER_PRIVINCE);
			int sexIndex = cursor.getColumnIndex(PushMessageManagerUtil.ICAST_PUSH_USER_SEX);
			int userIdIndex = cursor.getColumnIndex(PushMessageManagerUtil.ICAST_PUSH_USER_USERID);
			
			PushUserBean pushUserBean = new PushUserBean();
			pushUserBean.setCity(cursor.getString(cityIndex));
			pushUserBean.setCountry(cursor.getString(countryIndex));
			pushUserBean.setHeadimgurl(cursor.getString(headurlIndex));
			pushUserBean.setHeadimgurlnet(cursor.getString(headurlnetIndex));
			pushUserBean.setNickname(cursor.getString(nicknameIndex));
			pushUserBean.setProvince(cursor.getString(privinceIndex));
			pushUserBean.setSex(cursor.getString(sexIndex));
			pushUserBean.setUserId(cursor.getString(userIdIndex));
			list.add(pushUserBean);
		}
		cursor.close(); 
		db.setTransactionSuccessful();
		db.endTransaction();
		return list;
	}
	
	/**
	 * Colunmname itself becomes the ContentValues key, so it must be one of the user-column
	 * constants, while id is bound as a where argument. If no row has that userId, nothing changes
	 * and no error is raised.
	 */
	public void updataById(String id , String Colunmname, String Colunmvalue) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		ContentValues pushContentValues = new ContentValues();
		pushContentValues.put(Colunmname, Colunmvalue);
		db.update(PushMessageManagerUtil.MESSAGER_MANAGER_USER_TABLE, pushContentValues, PushMessageManagerUtil.ICAST_PUSH_USER_USERID + "=?", 
				new String[]{id});
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * A null where clause makes update touch every row: with three users stored, all three get
	 * Colunmvalue in that column.
	 */
	public void updateAll(String Colunmname, String Colunmvalue) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		ContentValues pushContentValues = new ContentValues();
		pushContentValues.put(Colunmname, Colunmvalue);
		db.update(PushMessageManagerUtil.MESSAGER_MANAGER_USER_TABLE, pushContentValues, null, null);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Queries all columns but reads only userId; its index is found once before the loop because
	 * it is the same for every row.
	 */
	public List<String> queryAllId() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		Cursor cursor = db.query(PushMessageManagerUtil.MESSAGER_MANAGER_USER_TABLE, null, null, null, null, null, null);
		List<String> list = new ArrayList<String>();
		int index = cursor.getColumnIndex(PushMessageManagerUtil.ICAST_PUSH_USER_USERID);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(index));
		}
		cursor.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		return list;
	}
	
}
