/*
 * Stores one row per topic ARN, with an optional subscription ARN, in a local SQLite database.
 * This is the device's own record of which topics it is subscribed to. Each operation opens the
 * database through the helper on demand, and callers close the helper when they are done.
 */
package com.zentetec.on.amazon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SubcriptionDBHelper extends SQLiteOpenHelper{
	
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "SubcriptionDB";
	private static final String TABLE_NAME = "subscription_table";
	private static final String KEY_ID_TOPIC_ARN = "topic_arn";
	private static final String KEY_SUBSCRIPTION_ARN = "subscription_arn";
	/**
	 * The topic ARN is the primary key, so a topic has at most one row.
	 */
	private static final String QUERY_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +TABLE_NAME +"(" 
			+ KEY_ID_TOPIC_ARN +" TEXT PRIMARY KEY, " 
			+ KEY_SUBSCRIPTION_ARN + " TEXT);"	
			;
	
	public SubcriptionDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(QUERY_CREATE_TABLE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and every stored subscription, then recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
		onCreate(db);
	}
	
	public void insert_update(Subscription record){
		ContentValues cv = new ContentValues();
		cv.put(KEY_ID_TOPIC_ARN, record.topicArn);
		cv.put(KEY_SUBSCRIPTION_ARN, record.subscriptionArn);
		// CONFLICT_REPLACE replaces any existing row for the same topic, so this serves as both
		// insert and update; subscriptionArn may be null.
		this.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	public int removeByTopicArn(Subscription record){
		String whereClause = KEY_ID_TOPIC_ARN + "=?;";
		// Returns the number of rows deleted, 0 when the topic is not stored.
		return this.getWritableDatabase().delete(TABLE_NAME, whereClause, new String[]{record.topicArn});
	}
	
	public int removeBySubscriptionArn(Subscription record){
		String whereClause = KEY_SUBSCRIPTION_ARN + "=?;";
		return this.getWritableDatabase().delete(TABLE_NAME, whereClause, new String[]{record.subscriptionArn});
	}

	public int removeAllRecord(){
		// A null where clause matches every row; the count of rows deleted is returned.
		return this.getWritableDatabase().delete(TABLE_NAME, null, null);
	}
	
	public List<Subscription> getFullList(){
		String[] columns = null;
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		
		// All columns, all rows, in no set order.
		Cursor cursor = this.getReadableDatabase().query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy);
		List<Subscription> list = new ArrayList<Subscription>();
		// On an empty table moveToFirst is false, and an empty list is returned.
		if (cursor.moveToFirst()){
			do{
				String topicArn = cursor.getString(cursor.getColumnIndex(KEY_ID_TOPIC_ARN));
				String subscriptionArn = cursor.getString(cursor.getColumnIndex(KEY_SUBSCRIPTION_ARN));
				Subscription subscription = new Subscription(topicArn, subscriptionArn);
				list.add(subscription);
			}while(cursor.moveToNext());
		}
		// Only the cursor is closed here; the database stays open until the helper is closed.
		cursor.close();
		return list;		
	}
}
