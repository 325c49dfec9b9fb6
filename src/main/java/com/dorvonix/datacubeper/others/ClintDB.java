/*
 * Wraps the app's SQLite file datacube.db: it creates two tables from the column lists in
 * ClintDBRes and offers insert, delete, update and select calls that build SQL text. Callers make
 * each WHERE, SET or ORDER BY fragment with the static helpers and pass arrays of them in. The
 * instance methods join conditions with " and ", and join SET parts and sort keys with ", ".
 * isState and isUpdate return sentinel strings for null or empty values, and selectData and
 * updateData drop these before building the statement.
 */
package com.dorvonix.datacubeper.others;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvonix.datacubeper.others.ClintDBRes.ClintDBTbName;

import java.util.ArrayList;
import java.util.List;

public class ClintDB extends SQLiteOpenHelper
{
	private static final String DB_NAME = "datacube.db";
	private static final String NO_CONDITION = "no condition";
	private static final String NO_UPDATE = "no update";

	
	/**
	 * Indexed by ClintDBTbName.ordinal() everywhere, so its order must match the enum's
	 * declaration order: Tbl_Message maps to tb_message and Tbl_News to tbl_news.
	 */
	public static String [] AllTbNams = new String[]{
			"tb_message",
			"tbl_news"};

	public enum ClintDBStateType{
		StateType_Big,
		StateType_Equal,
		StateType_Small,
		StateType_BigEqual,
		StateType_SmallEqual,
		StateType_NotEqual
	}
	/**
	 * Operator text is picked by ClintDBStateType.ordinal(), so entries must stay in the enum's
	 * order; for example StateType_BigEqual (ordinal 3) gives ">=".
	 */
	private static String [] type_states = new String[]{
			">",
			"=",
			"<",
			">=",
			"<=",
			"!="};
	public enum  ClintDBSortType{
		SortType_ASC,
		SortType_DESC
	}
	/**
	 * Picked by ClintDBSortType.ordinal(), so SortType_ASC gives "asc" and SortType_DESC gives
	 * "desc".
	 */
	private static String [] type_sorts = new String[]{
			"asc",
			"desc"
	};
	private SQLiteDatabase sqliteDb;
	public ClintDB(Context context) {
		// 3 is the schema version handed to SQLiteOpenHelper, which runs onCreate when the
		// database file is first created.
		super(context, DB_NAME, null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		sqliteDb = db;
		createTbWithName(ClintDBTbName.Tbl_Message, db);
		createTbWithName(ClintDBTbName.Tbl_News, db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	/**
	 * Builds untyped columns after an autoincrement _id; for Tbl_Message this gives "create table
	 * tb_message (_id integer primary key autoincrement,mess_id,read)". The key array needs at
	 * least one name, because the last one is appended outside the loop at index length-1.
	 */
	private void createTbWithName(ClintDBTbName tbname,SQLiteDatabase db){
		String[] allKeys = ClintDBRes.allKeyForTable(tbname);
		String tbNameStr = AllTbNams[tbname.ordinal()];

		StringBuilder tabStr = new StringBuilder("create table "+tbNameStr+" (_id integer primary key autoincrement,");
		for (int i = 0;i < allKeys.length-1;i++){
			tabStr.append(allKeys[i]+",");
		}
		tabStr.append(allKeys[allKeys.length-1]+")");
		db.execSQL(tabStr.toString());
	}

	public void clearAllData(){
		SQLiteDatabase db = this.getWritableDatabase();
		for (String aTab : AllTbNams) {
			db.execSQL("delete from " + aTab);
			// Deleting rows does not reset an AUTOINCREMENT counter, so the table's
			// sqlite_sequence entry is set back to 0 and the next _id starts at 1.
			db.execSQL("update sqlite_sequence SET seq = 0 where name ='" + aTab + "'");
		}
	}
	public void deleteTbData(ClintDBTbName tbname){
		SQLiteDatabase db = this.getWritableDatabase();
		String tbNameStr = AllTbNams[tbname.ordinal()];
		String delSql = "delete from "+tbNameStr;
		db.execSQL(delSql);
		db.execSQL("update sqlite_sequence SET seq = 0 where name ='" + tbNameStr + "'");
	}
	/**
	 * Both tables run the same duplicate check through a parameterised query; a missing mess_id
	 * key becomes the text "null" through String.valueOf. Tables not named in the switch are
	 * ignored.
	 */
	public void insertData(ClintDBTbName tbname,ContentValues values){
		SQLiteDatabase db = this.getWritableDatabase();
		String tbNameStr = AllTbNams[tbname.ordinal()];
		switch (tbname){
			case Tbl_Message: {
				// only insert when no row with this mess_id exists yet
				Cursor aCur = db.rawQuery("select * from " + tbNameStr + " where mess_id = ?", new String[]{String.valueOf(values.get("mess_id"))});
				if (aCur.getCount() == 0) {
					db.insert(tbNameStr, null, values);
				}
				aCur.close();
			}
			break;
			case Tbl_News: {
				Cursor aCur = db.rawQuery("select * from " + tbNameStr + " where mess_id = ?", new String[]{String.valueOf(values.get("mess_id"))});
				if (aCur.getCount() == 0) {
					db.insert(tbNameStr, null, values);
				}
				aCur.close();
			}
				break;
			default:
				break;
		}
	}
	/**
	 * Joins the conditions with " and " after WHERE; a null or empty array deletes every row but
	 * leaves sqlite_sequence unchanged, unlike deleteTbData.
	 */
	public void deleteData(ClintDBTbName tbname,String[] states){
		SQLiteDatabase db = this.getWritableDatabase();
		String tbNameStr = AllTbNams[tbname.ordinal()];
		StringBuilder delSql = new StringBuilder("delete from "+tbNameStr);
		if (states !=null && states.length != 0) {
			delSql.append(" where ");
			for (int i = 0; i < states.length - 1; i++) {
				delSql.append(states[i] + " and ");
			}

			delSql.append(states[states.length - 1]);
		}
		db.execSQL(delSql.toString());
	}
	/**
	 * Removes the NO_UPDATE sentinels from isUpdate and runs nothing if none remain. For example,
	 * updates {"read='1'", "no update"} with states {"mess_id='5'"} give "update tb_message set
	 * read='1' where mess_id='5'". The updates array must not be null.
	 */
	public void updateData(ClintDBTbName tbname,String[] updates,String[] states){
		SQLiteDatabase db = this.getWritableDatabase();
		String tbNameStr = AllTbNams[tbname.ordinal()];
		List<String> realUpDates = new ArrayList<>();
		for (int i = 0; i < updates.length;i++){
			if (updates[i].equals(NO_UPDATE)){
					continue;
			}
			realUpDates.add(updates[i]);
		}
		if (realUpDates.size() <=0){
			return;
		}

		StringBuilder upSql = new StringBuilder("update "+tbNameStr+" set ");

		for (int i = 0; i < realUpDates.size() - 1; i++) {
			upSql.append(realUpDates.get(i) + ", ");
		}

		upSql.append(realUpDates.get(realUpDates.size() - 1));

		if (states != null && states.length != 0) {
			upSql.append(" where ");
			for (int i = 0; i < states.length - 1; i++) {
				upSql.append(states[i] + " and ");
			}

			upSql.append(states[states.length - 1]);
		}

		db.execSQL(upSql.toString());
	}
	/**
	 * Conditions equal to NO_CONDITION are skipped, and WHERE is left out when none remain. For
	 * example, states {"no condition"} with sorts {"_id desc"} give "select * from tbl_news order
	 * by _id desc". The caller must close the returned cursor.
	 */
	public Cursor selectData(ClintDBTbName tbname,String[] states,String[] sorts){
		SQLiteDatabase db = this.getWritableDatabase();
		String tbNameStr = AllTbNams[tbname.ordinal()];
		StringBuilder selcSql = new StringBuilder("select * from "+tbNameStr);

		if (states!= null&& states.length !=0) {
			List<String> effectiveCons = new ArrayList<>();
			for (int i = 0; i < states.length; i++){
				if (states[i].equals(NO_CONDITION)){
					continue;
				}
				effectiveCons.add(states[i]);
			}
			if (effectiveCons.size()!=0) {
				selcSql.append(" where ");
				for (int i = 0; i < effectiveCons.size() - 1; i++) {
					selcSql.append(effectiveCons.get(i) + " and ");
				}

				selcSql.append(effectiveCons.get(effectiveCons.size() - 1));
			}
		}

		if (sorts!= null&&sorts.length != 0) {
			selcSql.append(" order by ");
			for (int i = 0; i < sorts.length - 1; i++) {
				selcSql.append(sorts[i] + ", ");
			}
			selcSql.append(sorts[sorts.length - 1]);
		}

		return db.rawQuery(selcSql.toString(), null);
	}
	/**
	 * Counts sqlite_master entries of type table with this name; any exception while opening or
	 * querying is reported as false.
	 */
	public boolean tabIsExist(ClintDBTbName tbname){
		boolean flag = false;

		String tbNameStr = AllTbNams[tbname.ordinal()];
		if (tbNameStr == null){
			return false;
		}
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "select count(*) as c from sqlite_master where type ='table' and name ='" + tbNameStr.trim() + "'";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					flag = true;
				}
			}
		}catch (Exception e){
			return flag;
		}

		return flag;
	}
	/**
	 * Appends condNum without quoting, for numeric comparisons: numState("_id", StateType_Big,
	 * "10") gives "_id>10".
	 */
	public static String numState(String str,ClintDBStateType stateType,String condNum){
		StringBuilder result = new StringBuilder();
		result.append(str);
		result.append(type_states[stateType.ordinal()]);
		result.append(condNum);
		return result.toString();
	}
	/**
	 * Quotes the value with sqlEscapeString, so state("mess_id", StateType_Equal, "7") gives
	 * "mess_id='7'"; a null value becomes the quoted text 'null'.
	 */
	public static String state(String str,ClintDBStateType stateType,String condStr){
		StringBuilder result = new StringBuilder();
		result.append(str);
		result.append(type_states[stateType.ordinal()]);
		result.append(DatabaseUtils.sqlEscapeString(String.valueOf(condStr)));
		return result.toString();
	}
	public static String sort(String str,ClintDBSortType sortType){
		StringBuilder result = new StringBuilder();
		result.append(str);
		result.append(" "+type_sorts[sortType.ordinal()]);
		return result.toString();
	}
	/**
	 * Produces a SET part with the value quoted, e.g. update("read", "1") gives "read='1'".
	 */
	public static String update(String str,String upDAteStr){
		StringBuilder result = new StringBuilder();
		result.append(str);
		result.append("="+DatabaseUtils.sqlEscapeString(String.valueOf(upDAteStr)));
		return result.toString();
	}
	/**
	 * Returns the NO_UPDATE sentinel for a null or empty value so that updateData leaves that
	 * column out; otherwise it gives the same quoted assignment as update.
	 */
	public static String isUpdate(String str,String upDAteStr){
		StringBuilder result = new StringBuilder();
		if (upDAteStr == null){
			result.append(NO_UPDATE);
			return result.toString();
		}

		if (upDAteStr.equals("")){
			result.append(NO_UPDATE);
			return result.toString();
		}
		result.append(str);
		result.append("="+DatabaseUtils.sqlEscapeString(upDAteStr));
		return result.toString();
	}
	/**
	 * Returns the NO_CONDITION sentinel for a null or empty value so that selectData drops it;
	 * otherwise it builds the same quoted condition as state.
	 */
	public static String isState(String str,ClintDBStateType stateType,String condStr){
		StringBuilder result = new StringBuilder();
		if (condStr == null){
			result.append(NO_CONDITION);
			return result.toString();
		}

		if (condStr.equals("")){
			result.append(NO_CONDITION);
			return result.toString();
		}

		result.append(str);
		result.append(type_states[stateType.ordinal()]);

		result.append(DatabaseUtils.sqlEscapeString(condStr));
		return result.toString();
	}
	/**
	 * Builds an arithmetic SET part from the given operator, with the operand quoted:
	 * calUpdate("read", "1", "+") gives "read = read + '1'".
	 */
	public static String calUpdate(String column,String value,String yunSuanFu){
		StringBuilder result = new StringBuilder();
		result.append(column+" = "+column+" "+yunSuanFu+" "+DatabaseUtils.sqlEscapeString(String.valueOf(value)));
		return result.toString();
	}
}
