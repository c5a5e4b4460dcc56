/*
 * Creates and upgrades the SQLite database favorites.db, giving every name in
 * FavoritesDatabase.tableNames the same column layout. onCreate issues one CREATE TABLE IF NOT
 * EXISTS per name. onUpgrade drops each table and then calls onCreate, so an upgrade discards all
 * stored rows instead of migrating them.
 */
package com.gardenor.musicplayer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class FavoritesDbHelper extends SQLiteOpenHelper 
{
	/**
	 * Builds the DDL for one favorites table: _id is the integer primary key, play_order and _data
	 * are required, and the remaining track metadata columns may be null.
	 */
	private static String createTableSql(String tableName) {
		StringBuilder builder = new StringBuilder( "CREATE TABLE IF NOT EXISTS " );
		
		builder.append( tableName );
		builder.append( " (" );
		builder.append( "_id" );
		builder.append( " INTEGER PRIMARY KEY," );
		builder.append( "play_order" );
		builder.append( " INTEGER NOT NULL," );
		builder.append( "_data" );
		builder.append( " TEXT NOT NULL," );
		builder.append( "uri" );
		builder.append( " TEXT," );
		builder.append( "media_id" );
		builder.append( " INTEGER," );
		builder.append( "date_added" );
		builder.append( " INTEGER," );
		builder.append( "bookmark" );
		builder.append( " INTEGER," );
	    builder.append( "duration" );
		builder.append( " INTEGER," );
		builder.append( "title" );
		builder.append( " TEXT," );
		builder.append( "album" );
		builder.append( " TEXT," );
		builder.append( "artist" );
		builder.append( " TEXT," );
		builder.append( "track" );
		builder.append( " TEXT," );
		builder.append( "album_id" );
		builder.append( " INTEGER," );
		builder.append( "artist_id" );
		builder.append( " INTEGER" );
		builder.append( ");" );
		
		return builder.toString();
	}
	
	private static String dropTableSql(String tableName) {
		StringBuilder builder = new StringBuilder( "DROP TABLE IF EXISTS " );
		
		builder.append( tableName );
		builder.append( ";" );
		
		return builder.toString();
	}
	
	FavoritesDbHelper( Context context ) {
		// Schema version is 1; raising it makes SQLiteOpenHelper call onUpgrade on existing
		// databases.
		super( context, "favorites.db", null, 1 );
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		for (int index=0; index < FavoritesDatabase.tableNames.length; ++index)
			db.execSQL( createTableSql(FavoritesDatabase.tableNames[ index ]) );
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{		
		for (int index=0; index < FavoritesDatabase.tableNames.length; ++index)
			db.execSQL( dropTableSql(FavoritesDatabase.tableNames[ index ]) );
			
		// Recreates the tables after the drops; without it the database would be left with no
		// favorites tables.
		onCreate(db); 
	}	
}
