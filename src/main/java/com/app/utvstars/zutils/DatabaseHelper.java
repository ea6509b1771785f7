/*
 * Stores the user's favourite movies, videos and spotted items in three SQLite tables, one per
 * kind, and reads them back into the screens' item classes. One shared instance, built from the
 * application context, holds a single database handle. Every public data method is synchronized:
 * it reopens the handle with openDatabase if an earlier call closed it, does its work, and closes
 * the handle again with closeDatabase before returning. Rows are keyed by an autoincrement _id,
 * which the delete methods take, while the item's own Id is a separate column that
 * getFavouriteRowId looks up. Every row is written with its favourite flag set to 1.
 */
package com.app.utvstars.zutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.utvstars.movies.MoviesActivity;
import com.app.utvstars.spotted.SpottedActivity;
import com.app.utvstars.videos.VideosActivity;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {


	// ****************************//
	// Table Spotted And Their Coloumns //
	// ****************************//
	private static final String TABLE_Spotted = "SpottedTable";
	/**
	 * Spotted table columns; its _id key column has no constant and is written as the literal
	 * "_id" in the create, read and delete statements.
	 */
	private static final String KEY_Spotted_Id = "Spotted_Id";
	private static final String KEY_Spotted_ThumbImage = "Spotted_ThumbImage";
	private static final String KEY_Spotted_Title = "Spotted_Title";
	private static final String KEY_Spotted_Description = "Spotted_Description";
	private static final String KEY_Spotted_DateTime = "Spotted_DateTime";
	private static final String KEY_Spotted_URL = "Spotted_URL";
	private static final String KEY_Spotted_isFav = "Spotted_Fav";
	private static final String KEY_Spotted_Type = "Spotted_Type";

	// ****************************//
	// Table Videos And Their Coloumns //
	// ****************************//
	private static final String TABLE_Videos = "VideosTable";
	/**
	 * Video table columns; Video_Id is stored as text, unlike the integer Spotted_Id.
	 */
	private static final String KEY_Video_Table_id = "_id";
	private static final String KEY_Video_Title = "Video_Title";
	private static final String KEY_Video_Date_Time = "Date_Time";
	private static final String KEY_Video_Description = "Video_Description";
	private static final String KEY_Video_Duration = "Video_Duration";
	private static final String KEY_Video_Guid = "Video_Guid";
	private static final String KEY_Video_Id = "Video_Id";
	private static final String KEY_Video_isRate = "Video_isRate";
	private static final String KEY_Video_Rate = "Video_Rate";
	private static final String KEY_Video_ThumbImage = "Video_ThumbImage";
	private static final String KEY_Video_URL = "Video_URL";
	private static final String KEY_Video_View = "Video_View";
	private static final String KEY_Video_isFav = "Video_isFav";
	// ****************************//
	// Table Movies And Their Coloumns //
	// ****************************//
	private static final String TABLE_Movies = "MoviesTable";
	/**
	 * Movie table columns; the key shares the name _id with the video table, and the item Id is
	 * stored as text.
	 */
	private static final String KEY_Movie_Table_id = "_id";
	private static final String KEY_Movie_Title = "Movie_Title";
	private static final String KEY_Movie_URL = "Movie_URL";
	private static final String KEY_Movie_Description = "Movie_Description";
	private static final String KEY_Movie_Guid = "Movie_Guid";
	private static final String KEY_Movie_Duration = "Movie_Duration";
	private static final String KEY_Movie_ThumbImage = "Movie_ThumbImage";
	private static final String KEY_Movie_Id = "Movie_Id";
	private static final String KEY_Movie_Cost = "Movie_Cost";
	private static final String KEY_Movie_Rate = "Movie_Rate";
	private static final String KEY_Movie_ReleaseDate = "Movie_ReleaseDate";
	private static final String KEY_Movie_banner = "Movie_banner";
	private static final String KEY_Movie_ItunesProduct = "Movie_ItunesProduct";
	private static final String KEY_Movie_MovieCategory = "Movie_MovieCategory";
	private static final String KEY_Movie_isRate = "Movie_isRate";
	private static final String KEY_Movie_isFav="Movie_isFav";


	/**
	 * Name of the database that the constructor opens with schema version 1.
	 */
	public static String Database_Name = "UTVStarsDatabase";
	/**
	 * Created lazily by getInstance and never reset afterwards.
	 */
	private static DatabaseHelper mInstance = null;
	/**
	 * Current handle; the close after each call leaves it closed, so code must call openDatabase
	 * before touching it.
	 */
	private SQLiteDatabase db;


	/**
	 * Only the first call's context is used; later calls return the same instance whatever context
	 * they pass.
	 */
	public static DatabaseHelper getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new DatabaseHelper(ctx.getApplicationContext());
		}
		return mInstance;
	}

	private DatabaseHelper(Context context) {
		super(context, Database_Name, null, 1);
		// Opening here runs onCreate when the database does not exist yet, so the tables are there
		// before any method uses them.
		db = this.getWritableDatabase();

	}

	/**
	 * Inserts a movie as a favourite, copying every item field into its column, and returns the
	 * new row _id, or -1 when the insert fails.
	 */
	public synchronized long addMovieItem(MoviesActivity.MovieItem spotted) {
		openDatabase();


		ContentValues values = new ContentValues();
		values.put(KEY_Movie_Title, spotted.Title);
		values.put(KEY_Movie_URL, spotted.URL);
		values.put(KEY_Movie_Description, spotted.Description);
		values.put(KEY_Movie_Guid, spotted.Guid);
		values.put(KEY_Movie_Duration, spotted.Duration);
		values.put(KEY_Movie_ThumbImage, spotted.ThumbImage);
		values.put(KEY_Movie_Id, spotted.Id);
		values.put(KEY_Movie_Cost, spotted.Cost);
		values.put(KEY_Movie_Rate, spotted.Rate);
		values.put(KEY_Movie_ReleaseDate, spotted.ReleaseDate);
		values.put(KEY_Movie_banner, spotted.banner);
		values.put(KEY_Movie_ItunesProduct, spotted.ItunesProduct);
		values.put(KEY_Movie_MovieCategory, spotted.MovieCategory);
		values.put(KEY_Movie_isRate, spotted.isRate);
		values.put(KEY_Movie_isFav, 1);
		
		// Inserting Row
		long templong = db.insert(TABLE_Movies, null, values);
		closeDatabase();
		return templong;
	}

	/**
	 * Inserts a spotted item as a favourite. Its Id string is parsed into the integer Spotted_Id
	 * column, so an Id of "1234" is stored as 1234, while a non-numeric Id throws
	 * NumberFormatException before the insert.
	 */
	public synchronized long addSpottedItem(SpottedActivity.SpottedItem spotted) {
		openDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_Spotted_Title, spotted.Title);
		values.put(KEY_Spotted_Description, spotted.Description);
		values.put(KEY_Spotted_Id, Integer.parseInt(spotted.Id));
		values.put(KEY_Spotted_DateTime,spotted.DateTime);
		values.put(KEY_Spotted_URL, spotted.URL);
		System.out.println("spotted.type================"+spotted.type);
		values.put(KEY_Spotted_Type, spotted.type);
		values.put(KEY_Spotted_ThumbImage, spotted.Thumbimage);
		values.put(KEY_Spotted_isFav, 1);

		// Inserting Row
		long tempLong = db.insert(TABLE_Spotted, null, values);
		closeDatabase();

		return tempLong; // Here we return the id of the row or -1 if the
							// insertion failed
	}

	/**
	 * Inserts a video as a favourite, keeping its Id as text; the favourite flag is always 1.
	 */
	public synchronized long addVideoItem(VideosActivity.VideosItem spotted) {
		openDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_Video_Description, spotted.Description);
		values.put(KEY_Video_Date_Time, spotted.DateTime);
		values.put(KEY_Video_Duration, spotted.Duration);
		values.put(KEY_Video_Guid, spotted.Guid);
		values.put(KEY_Video_Id, spotted.Id);
		values.put(KEY_Video_isRate, spotted.isRate);
		values.put(KEY_Video_Rate, spotted.Rate);
		values.put(KEY_Video_ThumbImage, spotted.ThumbImage);
		values.put(KEY_Video_Title, spotted.Title);
		values.put(KEY_Video_URL, spotted.URL);
		values.put(KEY_Video_View, spotted.View);
		values.put(KEY_Video_isFav,1 );

		// Inserting Row
		long id = db.insert(TABLE_Videos, null, values);
		closeDatabase();
		return id; // Here we return the id of the row or -1 if the insertion
					// failed
	}

	/**
	 * Closes the handle only if it is still open, so a second close in a row does nothing.
	 */
	private void closeDatabase() {
		if (db.isOpen())
			db.close();
	}

	
	/**
	 * Deletes by the local row _id, not the item Id; getFavouriteRowId turns an item Id into that
	 * _id. An _id with no row deletes nothing.
	 */
	public synchronized void deleteMovieItem(int _id) {
		openDatabase();
		db.delete(TABLE_Movies, KEY_Movie_Table_id + " = ?",
				new String[] { String.valueOf(_id) });
		closeDatabase();
	}

	/**
	 * Works like deleteMovieItem, but on the spotted table.
	 */
	public synchronized void deleteSpottedItem(int _id) {
		openDatabase();
		db.delete(TABLE_Spotted,
				"_id = ?", new String[] { String.valueOf(_id) });
		closeDatabase();

	}
	
	public synchronized void deleteVideoItem(int _id) {
		openDatabase();
		db.delete(TABLE_Videos,
				KEY_Video_Table_id + " = ?", new String[] { String.valueOf(_id) });
		closeDatabase();

	}

	/**
	 * Runs only when the database does not exist yet; "if not exists" keeps a repeated run from
	 * failing on tables that are already there. Favourite and rate flags are integer columns, and
	 * most other fields are text.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// create spotted table
		String CREATE_Spotted_TABLE = "create table if not exists "
				+ TABLE_Spotted + " ( _id"
				+ " integer PRIMARY KEY AUTOINCREMENT, " + KEY_Spotted_Title
				+ " text , " + KEY_Spotted_Description + " text , "
				+ KEY_Spotted_DateTime + " text , " + KEY_Spotted_URL
				+ " text , " + KEY_Spotted_isFav + " integer , "
				+ KEY_Spotted_ThumbImage + " text , " + KEY_Spotted_Id
				+ " integer ," + KEY_Spotted_Type + " text );";
		// create videos table
		String CREATE_Videos_TABLE = "create table if not exists  "
				+ TABLE_Videos + "  ( " + " " + KEY_Video_Table_id
				+ "  integer PRIMARY KEY AUTOINCREMENT, " + KEY_Video_Title
				+ " text , " + KEY_Video_Date_Time + " text , "
				+ KEY_Video_Description + " text , " + KEY_Video_Duration
				+ " text , " + KEY_Video_Guid + " text , " + KEY_Video_Id
				+ " text , " + KEY_Video_isRate + " integer ," + KEY_Video_Rate
				+ " text ," + KEY_Video_ThumbImage + " text , " + KEY_Video_URL
				+ " text , " + KEY_Video_View + " text ," + KEY_Video_isFav
				+ " integer );";

		// create movies table
		String CREATE_MOVIES_TABLE = " create table if not exists  "
				+ TABLE_Movies + " ( " + KEY_Movie_Table_id
				+ " integer PRIMARY KEY AUTOINCREMENT , " + KEY_Movie_Title + " text , "
				+ KEY_Movie_URL + " text , " + KEY_Movie_Description
				+ " text , "
				+ KEY_Movie_Guid + " text , " + KEY_Movie_Duration + " text , "
				+ KEY_Movie_ThumbImage + " text , " + KEY_Movie_Id + " text , "
				+ KEY_Movie_Cost + " text , " + KEY_Movie_Rate + " text ,"
				+ KEY_Movie_ReleaseDate + " text , " + KEY_Movie_banner
				+ " text ," + KEY_Movie_ItunesProduct + " text , "
				+ KEY_Movie_MovieCategory + " text ," + KEY_Movie_isRate
				+ " integer ," + KEY_Movie_isFav + " integer );";

		db.execSQL(CREATE_Spotted_TABLE);
		db.execSQL(CREATE_Videos_TABLE);
		db.execSQL(CREATE_MOVIES_TABLE);

	}


	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Reads the whole movies table into new items, one per row; an empty table yields an empty
	 * list. isFavourite is set to true for every row, since only favourites are stored here.
	 */
	public synchronized List<MoviesActivity.MovieItem> getAllMovieItems() {
		List<MoviesActivity.MovieItem> contactList = new ArrayList<MoviesActivity.MovieItem>();
		openDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_Movies;

		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				MoviesActivity.MovieItem spottedItem = new MoviesActivity.MovieItem();
				spottedItem._id = cursor.getInt(cursor.getColumnIndex(KEY_Movie_Table_id));
				spottedItem.Title = cursor.getString(cursor.getColumnIndex(KEY_Movie_Title));
				spottedItem.URL = cursor.getString(cursor.getColumnIndex(KEY_Movie_URL));
				spottedItem.Description = cursor.getString(cursor.getColumnIndex(KEY_Movie_Description));
				spottedItem.Guid = cursor.getString(cursor.getColumnIndex(KEY_Movie_Guid));
				spottedItem.Duration = cursor.getString(cursor.getColumnIndex(KEY_Movie_Duration));
				spottedItem.ThumbImage = cursor.getString(cursor.getColumnIndex(KEY_Movie_ThumbImage));
				spottedItem.Id = cursor.getString(cursor.getColumnIndex(KEY_Movie_Id));
				spottedItem.Cost = cursor.getString(cursor.getColumnIndex(KEY_Movie_Cost));
				spottedItem.Rate = cursor.getString(cursor.getColumnIndex(KEY_Movie_Rate));
				spottedItem.ReleaseDate = cursor.getString(cursor.getColumnIndex(KEY_Movie_ReleaseDate));
				spottedItem.banner = cursor.getString(cursor.getColumnIndex(KEY_Movie_banner));
				spottedItem.ItunesProduct = cursor.getString(cursor.getColumnIndex(KEY_Movie_ItunesProduct));
				spottedItem.MovieCategory = cursor.getString(cursor.getColumnIndex(KEY_Movie_MovieCategory));
				spottedItem.isRate = cursor.getInt(cursor.getColumnIndex(KEY_Movie_isRate));
				spottedItem.isFavourite = true;
				contactList.add(spottedItem);

			} while (cursor.moveToNext());
		}
		cursor.close();
		closeDatabase();
		return contactList; // Return all the items we selected from the
							// database
	}

	/**
	 * Reads every spotted row. Unlike the other two readers, it takes isFavourite from the stored
	 * flag, which addSpottedItem always writes as 1. The integer Spotted_Id comes back through
	 * getString, so 1234 returns as "1234".
	 */
	public synchronized List<SpottedActivity.SpottedItem> getAllSpottedItems() {
		List<SpottedActivity.SpottedItem> contactList = new ArrayList<SpottedActivity.SpottedItem>();
		openDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_Spotted;

		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				SpottedActivity.SpottedItem spottedItem = new SpottedActivity.SpottedItem();
				spottedItem._id = cursor.getInt(cursor.getColumnIndex("_id"));
				spottedItem.Title = cursor.getString(cursor.getColumnIndex(KEY_Spotted_Title));
				spottedItem.Description = cursor.getString(cursor.getColumnIndex(KEY_Spotted_Description));
				spottedItem.DateTime = cursor.getString(cursor.getColumnIndex(KEY_Spotted_DateTime));
				spottedItem.URL = cursor.getString(cursor.getColumnIndex(KEY_Spotted_URL));
				// the favourite flag is stored as an integer
				spottedItem.isFavourite = cursor.getInt(cursor.getColumnIndex(KEY_Spotted_isFav)) != 0;
				spottedItem.Id = cursor.getString(cursor.getColumnIndex(KEY_Spotted_Id));
				spottedItem.Thumbimage = cursor.getString(cursor.getColumnIndex(KEY_Spotted_ThumbImage));
				spottedItem.type = cursor.getString(cursor.getColumnIndex(KEY_Spotted_Type));

				contactList.add(spottedItem);
			} while (cursor.moveToNext());
		}
		cursor.close();
		closeDatabase();
		return contactList;
	}

	/**
	 * Reads every video row into items marked as favourites; an empty table yields an empty list.
	 */
	public synchronized List<VideosActivity.VideosItem> getAllVideoItems() {
		List<VideosActivity.VideosItem> contactList = new ArrayList<VideosActivity.VideosItem>();
		openDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_Videos;

		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				VideosActivity.VideosItem spottedItem = new VideosActivity.VideosItem();
				spottedItem._id = cursor.getInt(cursor.getColumnIndex(KEY_Video_Table_id));
				spottedItem.Description = cursor.getString(cursor.getColumnIndex(KEY_Video_Description));
				spottedItem.Duration = cursor.getString(cursor.getColumnIndex(KEY_Video_Duration));
				spottedItem.DateTime = cursor.getString(cursor.getColumnIndex(KEY_Video_Date_Time));
				spottedItem.Guid = cursor.getString(cursor.getColumnIndex(KEY_Video_Guid));
				spottedItem.Id = cursor.getString(cursor.getColumnIndex(KEY_Video_Id));
				spottedItem.isRate = cursor.getInt(cursor.getColumnIndex(KEY_Video_isRate));
				spottedItem.Rate = cursor.getString(cursor.getColumnIndex(KEY_Video_Rate));
				spottedItem.ThumbImage = cursor.getString(cursor.getColumnIndex(KEY_Video_ThumbImage));
				spottedItem.Title = cursor.getString(cursor.getColumnIndex(KEY_Video_Title));
				spottedItem.URL = cursor.getString(cursor.getColumnIndex(KEY_Video_URL));
				spottedItem.View = cursor.getString(cursor.getColumnIndex(KEY_Video_View));
				spottedItem.isFavourite = true;

				contactList.add(spottedItem);
			} while (cursor.moveToNext());
		}
		cursor.close();
		closeDatabase();
		return contactList;
	}


	/**
	 * The row _id of the stored favourite with this item Id, or 0 when none is stored. Types
	 * "Video" and "Movie" look in their own tables, any other type (Tweet, TweetPic) among the
	 * spotted items. The lists keep it in the item's _id, so that the star can delete the row.
	 */
	public synchronized int getFavouriteRowId(String type, int ID) {
		openDatabase();
		// Only the item Id is bound as a parameter; type only chooses among fixed table and column
		// names. For type "video" and ID 42 this runs SELECT _id FROM VideosTable WHERE Video_Id =
		// ? with "42", which matches the text column. Against the integer Spotted_Id, SQLite's
		// column affinity turns "42" into 42 before comparing.
		String where = type.equalsIgnoreCase("Video") ? TABLE_Videos + " WHERE " + KEY_Video_Id
				: type.equalsIgnoreCase("Movie") ? TABLE_Movies + " WHERE " + KEY_Movie_Id
						: TABLE_Spotted + " WHERE " + KEY_Spotted_Id;
		Cursor cursor = db.rawQuery("SELECT _id FROM " + where + " = ?", new String[] { String.valueOf(ID) });
		// If the same Id was stored twice, only the first matching row counts; AUTOINCREMENT keys
		// start at 1, so 0 can never be a real row.
		int rowId = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		closeDatabase();
		return rowId;
	}

	/**
	 * Reopens the handle through the helper when an earlier call closed it; each add, delete and
	 * read method calls this first.
	 */
	private void openDatabase()
	{
		if(!db.isOpen())
			db = this.getWritableDatabase();
	}
}
