/*
 * Creates and versions the local SQLite database with four tables: first-level menu apps,
 * draggable apps, second-level apps with download state, and weather. Upgrades never migrate rows:
 * onUpgrade drops every table and calls onCreate again, so any version change wipes the stored
 * data.
 */
package com.dalsanex.tongren.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "MSDTERMINAL.DB";

	/**
	 * Raising this triggers onUpgrade on existing installs, which deletes all table contents.
	 */
	private static final int DB_VERSION = 4;

	public SQLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//首页一级菜单表
		db.execSQL("CREATE TABLE IF NOT EXISTS MAIAPPLEVELA"
				+" (_id integer NOT NULL PRIMARY KEY,"
				+ "ID TEXT,"
				+ "AppName TEXT,"
				+ "AppIconUrl TEXT,"
				+ "AppSort TEXT, "
				+ "AppStatus TEXT, "
				+ "StrategyStatus TEXT,"
				+ "isUserAdded integer DEFAULT 0)");

		//首页可以拖动的应用

		db.execSQL("drop table if exists appmenu");
		// SQLite table names ignore case, so the drop just above removes APPMENU before it is
		// recreated, even on a fresh create.
		String APPMENU= "CREATE TABLE IF NOT EXISTS APPMENU"
				+ " (_id integer not null primary key ,"
				+ "AppName text,"
				+ "AppIconUrl text,"
				+ "AppType text ,"
				+ "AppPackage text,"
				+ "AppVersion text,"
				+ "AppLinkUrl text,"
				+ "CategoryId text,"
				+ "appPackageName text,"
				+ "clientUrl text,"
				+ "lanchActivity text)";
		db.execSQL(APPMENU);
		//二级菜单app表


		db.execSQL("CREATE TABLE IF NOT EXISTS MAIAPPLEVELB"
				+" (_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "AppName TEXT,"
				+ " PackageName TEXT ,"
				+ " AppLaucherActivity TEXT, "
				+ "AppletVersion TEXT, "
				+ "AppDesc TEXT,"
				+ "AppletSDAID TEXT, "
				+ "AppSigned TEXT, "
				+ "APKVersion TEXT, "
				+ "APKURL TEXT, "
				+ "PicURL TEXT, "
				+ "InstallStatus INTEGER, "
				+ "DownPath TEXT, "
				+ "STATE INTEGER,"
				+ "DOWNLENGTH INTEGER,"
				+ "TOTALLENGTH INTEGER,"
				+ "DOWNSUFFIX TEXT, "
				+ "AppLevelAID TEXT, "
				+ "UpdateTime TEXT)");
		//天气表
		db.execSQL("CREATE TABLE IF NOT EXISTS WEATHER"
				+" (_id integer NOT NULL PRIMARY KEY,"
				+ "Weathers TEXT,"
				+ "UpdateTime TEXT,"
				+ "Type TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS MAIAPPLEVELA");
		db.execSQL("DROP TABLE IF EXISTS MAIAPPLEVELB");
		db.execSQL("DROP TABLE IF EXISTS WEATHER");
		db.execSQL("drop table if exists appmenu");
		onCreate(db);
	}
	/**
	 * Uses the same file name as DB_NAME, so it removes this helper's database file; the result is
	 * false if nothing was deleted.
	 */
	public boolean deleteDatabase(Context context) {
	    return context.deleteDatabase("MSDTERMINAL.DB");
	  }

}
