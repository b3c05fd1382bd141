package com.gardeno.io;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite
 * <br>
 *
 */
public class SQLiteUtil {
	/**
	 * One shared instance; every caller uses the same sqlite and helper fields, so one caller's
	 * open or close affects the others.
	 */
	private static SQLiteUtil utils = null;
	/**
	 * Static, so the name set by createDB or the named openDB is the one the unnamed openDB uses
	 * later.
	 */
	private static String mDBname;
	private SQLiteDatabase sqlite = null;
	private LSQLiteOpenHelper helper = null;
	public static SQLiteUtil getInstance(){
		if(utils==null){
			utils = new SQLiteUtil();
		}
		return utils;
	}
	/**
	 * 用来创建数据库
	 * @param context android 上下文
	 * @param DBname 数据库名称
	 * @param dbVersion 版本，建议1
	 * @param createDb 创建SQL
	 */
	public void createDB(Context context,String DBname,int dbVersion,String[] createDb){
		mDBname = DBname;
		// Constructing the helper does not open the file; onCreate and onUpgrade only run on the
		// first getWritableDatabase call.
		helper = new LSQLiteOpenHelper(context,DBname,dbVersion,createDb);
		helper.close();
	}
	/**
	 * 执行sql语句，无需open和close操作,直接在方法内部完成。
	 * @param context android 上下文
	 * @param DBname 数据库名称
	 * @param sql sql语句
	 * @param dbVersion 版本，建议1
	 * @param createDb 创建SQL
	 */
	public void execSQL(Context context,String DBname,String sql,int dbVersion,String[] createDb){
		android.util.Log.i("sql execute", sql);
		// Uses its own helper and connection, so a connection from an earlier openDB stays open.
		LSQLiteOpenHelper execHelper = new LSQLiteOpenHelper(context,DBname,dbVersion,createDb);
		SQLiteDatabase db = execHelper.getWritableDatabase();
		db.execSQL(sql);
		execHelper.close();
	}
	/**
	 * 打开到数据库的连接
	 * @param context android 上下文
	 * @param dbVersion 版本
	 * @param createDb 创建语句
	 */
	public void openDB(Context context,int dbVersion,String[] createDb){
		// Requires an earlier createDB or named openDB; a null or empty name throws.
		if(TextUtils.isEmpty(mDBname)){
			throw new RuntimeException("unknow db name");
		}
		if(helper!=null){
			helper.close();
		}
		helper = new LSQLiteOpenHelper(context, mDBname, dbVersion, createDb);
		// Runs onCreate for a new file, or onUpgrade when dbVersion is above the stored version.
		sqlite = helper.getWritableDatabase();
	}
	/***
	 * 打开到制定数据库的连接
	 * @param context Android上下文
	 * @param DBname 数据库名称
	 * @param dbVersion 版本号
	 * @param createDb 初始化创建的SQL语句组
	 */
	public void openDB(Context context,String DBname,int dbVersion,String[] createDb){
		mDBname = DBname;
		if(helper!=null){
			helper.close();
		}
		helper = new LSQLiteOpenHelper(context, DBname, dbVersion, createDb);
		sqlite = helper.getWritableDatabase();
	}
	/**
	 * Trims the name before matching; any exception, including a null table_name, yields false.
	 */
	public boolean hasTable(String table_name,SQLiteDatabase db) {
		boolean result = false;
		try {
			String	sql_table = "select count(1) from sqlite_master where type='table' and name =?";
			Cursor cur = db.rawQuery(sql_table,new String[]{table_name.trim()});
			if(cur.moveToNext()) {
				int count = cur.getInt(0);
				if(count>0) {
					result = true;
				}
			}
			cur.close();
		}catch (Exception e) {
		}
		return result;
	}
	/**
	 * 执行一条sql语句
	 * @param sql sql语句
	 */
	public void execSQL(String sql){
		android.util.Log.i("sql execute", sql);
		// Requires an earlier open; before any open, sqlite is null.
		if(!sqlite.isOpen()){
			throw new RuntimeException("数据库连接已关闭，请先执行open操作");
		}
		sqlite.execSQL(sql);
	}
	/***
	 * 插入一条数据
	 * @param tableName 表名
	 * @param values 值
	 */
	public void execInsert(String tableName,ContentValues values){
		if(!sqlite.isOpen()){
			throw new RuntimeException("数据库连接已关闭，请先执行open操作");
		}
		// Passing "id" as the null column lets an empty values set still insert a row.
		sqlite.insert(tableName,"id", values);
	}
	/**
	 * 更新一条数据
	 * @param tableName 表名
	 * @param values 值
	 * @param id id
	 */
	public void execUpdate(String tableName,ContentValues values,int id){
		if(!sqlite.isOpen()){
			throw new RuntimeException("数据库连接已关闭，请先执行open操作");
		}
		// The int is bound as text, for example 5 becomes "5".
		String [] args = new String[]{String.valueOf(id)};
		sqlite.update(tableName, values, "id=?", args);
	}
	/**
	 * 更新一条数据
	 * @param tableName 表名
	 * @param values 值
	 * @param whereArgs 条件
	 * @param whereValues 条件值
	 */
	public void execUpdate(String tableName, ContentValues values,String whereArgs,String[] whereValues){
		if(!sqlite.isOpen()){
			throw new RuntimeException("数据库连接已关闭，请先执行open操作");
		}
		sqlite.update(tableName, values, whereArgs, whereValues);
	}
	/**
	 * 删除一行数据
	 * @param tableName 表名
	 * @param primaryKey 主键名
	 * @param key 主键值
	 */
	public void execDeleteRow(String tableName,String primaryKey,String key){
		// primaryKey goes into the clause as written; only key is bound as an argument.
		sqlite.delete(tableName, primaryKey+"=?", new String[]{key});
	}
	/**
	 * 获得一个结果集
	 * @param tableName 表名
	 * @param condition 条件
	 * @param fields 字段
	 * @return 结果集
	 */
	public Cursor getResultSet(String tableName,String condition,Object[] fields){
		StringBuffer sb = new StringBuffer();
		String allFields = "";
		// Null fields selects all columns. Otherwise the names are joined with commas and the
		// trailing comma is cut, so {"id","time"} gives "id,time". An empty array makes
		// substring(0, -1) throw.
		if(fields==null){
			allFields = "*";
		}else{
			for(int i=0; i<fields.length; i++){
				allFields += fields[i].toString()+",";
			}
			allFields = allFields.substring(0, allFields.length()-1);
		}
		// Always adds a where clause, so condition must be non-empty; it is appended as raw SQL.
		sb.append("select ")
			.append(allFields)
			.append(" from ")
			.append(tableName)
			.append(" where ")
			.append(condition);
		android.util.Log.i("sql query", sb.toString());
		return sqlite.rawQuery(sb.toString(), null);
	}
	/**
	 * 获得一个结果集
	 * @param sql 查询sql语句
	 * @return 结果集
	 */
	public Cursor getResultSet(String sql){
		android.util.Log.i("sqlquery",sql);
		// Returns null, instead of throwing, when no connection was ever set.
		if (sqlite!=null) {
			return sqlite.rawQuery(sql, null);
		}
		return null;
	}
	/**
	 * 携带分页参数的返回一个结果集
	 * @param sql 查询sql语句
	 * @param pageSize 每页数量
	 * @return 包含多条记录，每条记录值是一个map的List集合
	 */
	public List<Map<String,String>> getResultSet(String sql,int pageSize){
		android.util.Log.i("sql 1 query",sql+"11111  "+pageSize);
		Cursor cursor = sqlite.rawQuery(sql, null);
		int count = cursor.getCount();
		int columnCount = cursor.getColumnCount();
		android.util.Log.d("Column Count", ""+columnCount);
		List<Map<String,String>> list = new ArrayList<Map<String,String>>(count);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Map<String,String> entity = new HashMap<String,String>(columnCount);
			// Every value is read with getString, so numbers arrive as text and SQL NULL as null.
			// A repeated column name overwrites the earlier entry.
			for(int columnIndex = 0;columnIndex<columnCount;columnIndex++){
				android.util.Log.d("Column Found", cursor.getColumnName(columnIndex)+" : "+cursor.getString(columnIndex));
				entity.put(cursor.getColumnName(columnIndex), cursor.getString(columnIndex));
			}
			list.add(entity);
		}
		cursor.close();
		return list;
	}
	/**
	 * 关闭SQLite连接
	 */
	public void close(){
		// Needs sqlite set by an open call; createDB or the context-taking execSQL alone leaves it unset.
		sqlite.close();
		helper.close();
	}
	/**
	 * Inner, non-static class, so onUpgrade can call the outer hasTable.
	 */
	class LSQLiteOpenHelper extends SQLiteOpenHelper{
		/**
		 * Used only by onUpgrade to add the recorder table.
		 */
		private String create_table = "CREATE TABLE `recorder` ( " + 
				" `id` INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				" `withWho` INTEGER NOT NULL DEFAULT 0, " + 
				" `filename` TEXT DEFAULT '', " + 
				" `myIdentity` INTEGER NOT NULL DEFAULT 0, " + 
				" `otherIdentity` INTEGER NOT NULL DEFAULT 0, " + 
				" `filepath` TEXT DEFAULT '', " + 
				" `time` INTEGER NOT NULL DEFAULT 0, " + 
				" `length` INTEGER NOT NULL DEFAULT 0" + 
				");";
		private String[] createSql;
		private static final String TAG = "LSQLiteOpenHelper";
		public LSQLiteOpenHelper(Context context, String name, int version,String[] createDb) {
			super(context, name, null, version);
			createSql = createDb;
		}

		/**
		 * Leaves createSql null, so onCreate through this constructor fails in bootstrapDB.
		 */
		public LSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			bootstrapDB(db,createSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i(TAG, "Upgrading DB from version "+oldVersion+" to "+newVersion);
			// Only an upgrade from version 1 adds recorder; other old versions change nothing. The
			// hasTable check avoids failing when createDb already made the table.
			if(oldVersion == 1){
				if(!hasTable("recorder", db)) {
					db.execSQL(create_table);
				}
			}
			android.util.Log.v("do upgrade", "我更新了。。。");
		}
		private void bootstrapDB(SQLiteDatabase db,String[] sqlArray) {
		        Log.i(TAG, "Bootstrapping create database");
		        // Runs the statements in array order; an exception stops the remaining ones.
		        for (String createSql : sqlArray) {
				Log.i(TAG, "Bootstrapping create database"+createSql);
				db.execSQL(createSql);
			}
		}
	}
}
