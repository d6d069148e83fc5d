/*
 * Keeps the app's local SQLite store of vehicle valuations, on-sale and sold listings, their price
 * histories, one search-tree selection and a capped search history, and reads and writes them
 * through bean objects. On construction it copies a prebuilt database from the app's assets into
 * the databases directory when no file is there yet, and it adds columns when the helper reports a
 * version upgrade. Every query, insert, update and delete method opens its own read-write handle
 * into the shared database field and wraps its work in one transaction. It logs and swallows any
 * exception, then ends the transaction, closes the handle and asks SQLite to release memory.
 * Private helpers map beans to ContentValues and cursor rows back to beans, and the nested classes
 * hold the table and column names.
 */
package com.telvito.live.android.glassradar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvito.live.android.glassradar.beans.HistoryBean;
import com.telvito.live.android.glassradar.beans.OnSaleVehicleBean;
import com.telvito.live.android.glassradar.beans.PriceHistoryBean;
import com.telvito.live.android.glassradar.beans.VehicleBean;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.Utils;
import com.valnerix.AndroidLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper for its create, upgrade and close bookkeeping, but the tables are read
 * and written through a separate handle that openDataBase opens by path, not through the helper's
 * own getWritableDatabase.
 */
public class GlassDBHelper extends SQLiteOpenHelper {
	private static final String TAG = GlassDBHelper.class.getSimpleName();
	/**
	 * Version handed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on an
	 * existing file whose stored version is lower, which adds the ModelField and GlassCode
	 * columns.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * File name under the databases directory; the helper, checkDataBase, copyDataBase and
	 * openDataBase all refer to this same file.
	 */
	private static final String DB_NAME = "GlassRadarDB.db";
	public static final String COLUMN_ID = "_id";

	/**
	 * Static, so each new instance overwrites it with its own context's data directory plus
	 * /databases/, the folder where the helper places DB_NAME.
	 */
	private static String DB_PATH = "";
	/**
	 * Handle set by openDataBase and closed at the end of each data method; the transaction
	 * wrappers and close() act on whichever handle it holds last.
	 */
	private SQLiteDatabase database;
	private final Context context;
	/**
	 * Path inside the app's assets of the prebuilt database that copyDataBase writes out byte for
	 * byte as DB_NAME.
	 */
	private static final String ASSET_DB_NAME = "Database/GlassRadarDB.sqlite";

	/**
	 * The context is kept so copyDataBase can open the asset later; a null CursorFactory gives the
	 * default cursor type.
	 */
	public GlassDBHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		// Must be set before createDataBase runs, because the existence check and the copy both
		// build their paths from it.
		DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
		this.context = context;
		// Runs the check and asset copy right away, so the file is in place before any data method
		// opens it by path.
		createDataBase();
	}

	public void createDataBase() {
		// The check must come before getWritableDatabase, because that call itself creates the
		// file and would make the check report it as present every time.
		boolean dbExist = checkDataBase();
		SQLiteDatabase db = null;

		try {
			if (dbExist) {
				// For an existing file, opening it through the helper lets SQLiteOpenHelper
				// compare stored and current versions and run onUpgrade if needed.
				db = this.getWritableDatabase();
			} else {
				// Opening through the helper creates the file and the databases folder it lives
				// in, so the FileOutputStream in copyDataBase has a directory to write into.
				db = this.getWritableDatabase();
				// The connection is closed before the copy, so no open handle or journal of the
				// empty file is written back over the asset.
				db.close();
				try {
					// Overwrites the freshly created file with the asset's bytes; onCreate does
					// nothing, so the asset is the only source of the schema and any seed data.
					copyDataBase();
				} catch (IOException e) {
					// A failed copy is only logged, and the file made by getWritableDatabase
					// stays; the next construction then finds a file and skips the copy.
					AndroidLog.e(TAG, e.getStackTrace().toString());
				}
			}
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());

		} finally {
			// Need to Close database object.
			db.close();
		}
	}

	/**
	 * True when a file of that name exists, whatever its content.
	 */
	private boolean checkDataBase() {
		File dbFile = new File(DB_PATH + DB_NAME);
		return dbFile.exists();
	}

	private void copyDataBase() throws IOException {
		InputStream myInput = context.getAssets().open(ASSET_DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		// A FileOutputStream opened without append truncates the file first, so the result holds
		// only the asset's bytes.
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop, and only the count actually read
		// is written, so a short last chunk adds no stray bytes.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	public void openDataBase() throws SQLException {
		String myPath = DB_PATH + DB_NAME;
		// Opens a fresh read-write handle by path rather than through the helper and replaces
		// whatever the field held; each data method closes it again in its finally block.
		database = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);
		// Turns off this handle's own thread locking, so one handle is meant to be used from one
		// thread at a time.
		database.setLockingEnabled(false);
	}

	@Override
	public synchronized void close() {
		// Closes the handle from openDataBase, if one was ever set, before the helper closes its
		// own.
		if (database != null)
			database.close();
		super.close();
	}

	/**
	 * Left empty: the tables come from the asset copy made in createDataBase, not from SQL run
	 * here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	// Adds the columns that are missing from older database versions.
	private void alterTable(SQLiteDatabase sqLiteDatabase) {
		// Each statement adds one TEXT column; SQLite rejects ADD for a column that already
		// exists, and a thrown error stops the statements after it.
		sqLiteDatabase.execSQL(DB_VEHICLE.ALTER_TBLVEHICLE_TABLE_ADD_MODELFIELD_COLUMN);
		sqLiteDatabase.execSQL(DB_VEHICLE.ALTER_TBLVEHICLE_TABLE_ADD_GLASSCODE_COLUMN);
		sqLiteDatabase.execSQL(DB_VST.ALTER_TBLVEHICLESEARCHTREE_TABLE_ADD_GLASSCODE_COLUMN);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only upgrades arrive here; SQLiteOpenHelper sends a lower newVersion to onDowngrade
		// instead.
		if (newVersion > oldVersion) {
			// Upgrade the existing database
			alterTable(db);
		}
	}

	// Just Beginning a transaction.
	public void beginTransaction() {
		// Acts on the field, so openDataBase must have run and its handle must still be open; the
		// data methods below close that handle when they finish.
		database.beginTransaction();
	}

	// Just to indicate a successful transaction.
	public void setTransactionSuccessful() {
		// Marks the current transaction to commit at endTransaction; without this call
		// endTransaction rolls it back.
		database.setTransactionSuccessful();
	}

	// Just To end the Successful transaction.
	public void endTransaction() {
		// Commits if setTransactionSuccessful was called since beginTransaction, otherwise rolls
		// the work back.
		database.endTransaction();
	}

	/**
	 * @return - List <HistoryBean> retrieved from database, newest first.
	 */
	public ArrayList<HistoryBean> getHistory() {
		// Filled while the cursor is read; if mapping a row throws, the rows already added are
		// still returned.
		ArrayList<HistoryBean> arrHistory = new ArrayList<HistoryBean>();
		Cursor cursor = null;

		try {
			openDataBase();
			database.beginTransaction();
			// Null columns selects every column; DESC on DateTime, which addHistoryDetail fills
			// from the vehicle's ActiveRun, puts the latest entry first as SQLite compares those
			// stored values.
			cursor = database.query(DB_HISTORY.TABLE_NAME, null, null, null,
					null, null, DB_HISTORY.DATETIME + " DESC");

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					arrHistory.add(setCursorDataToHistoryBean(cursor));
				}
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} finally {
			// Need to Close database object.
			cursor.close();
			database.endTransaction();
			database.close();
			// Asks SQLite to free memory it does not need now that the handle is closed; every
			// data method ends this way.
			SQLiteDatabase.releaseMemory();

		}
		return arrHistory;
	}

	/**
	 * For Vehicle Table
	 */
	public ArrayList<VehicleBean> getVehicleList(String RegistrationNo,
			String Mileage) {
		ArrayList<VehicleBean> listVehicles = new ArrayList<VehicleBean>();
		Cursor cursor = null;
		try {
			openDataBase();
			database.beginTransaction();

			// replace(?,' ','') strips every space from the given registration before comparing,
			// so "AB12 CDE" matches a stored "AB12CDE"; the stored column itself is compared as
			// is.
			String query = "SELECT * FROM tblVehicle Where RegistrationNo=replace(?,' ','')"
					+ " And Mileage=? Order By ActiveRun DESC";

			// String.valueOf turns a null argument into the text "null", so a null registration or
			// mileage is bound as that word rather than as SQL NULL.
			cursor = database.rawQuery(query, new String[] {
					String.valueOf(RegistrationNo), String.valueOf(Mileage) });

			// Every matching row becomes a bean, highest ActiveRun first; with no match the list
			// stays empty.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					listVehicles.add(setCursorDataToVehicleBean(cursor));
				}
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} finally {
			// Need to Close database object.
			cursor.close();
			database.endTransaction();
			database.close();
			SQLiteDatabase.releaseMemory();
		}
		return listVehicles;
	}

	public VehicleBean getVehicleDetail(String glassCarCode, String Mileage,
			String RegistrationNo) {
		Cursor cursor = null;
		VehicleBean vehicleBean = null;
		try {
			openDataBase();
			database.beginTransaction();

			// With a registration, a row must match code, mileage and registration exactly, with
			// no space stripping; without one, any row with that code and mileage qualifies
			// whatever its registration.
			if (RegistrationNo != null)
				cursor = database
						.query(DB_VEHICLE.TABLE_NAME, null,
								DB_VEHICLE.GLASSCARCODE + " =? AND "
										+ DB_VEHICLE.MILEAGE + " =? AND "
										+ DB_VEHICLE.REGISTRATIONNO + " =?",
								new String[] { glassCarCode, Mileage,
										RegistrationNo }, null, null,
								DB_VEHICLE.ACTIVERUN + " DESC");
			else
				cursor = database.query(DB_VEHICLE.TABLE_NAME, null,
						DB_VEHICLE.GLASSCARCODE + " =? AND "
								+ DB_VEHICLE.MILEAGE + " =?", new String[] {
								glassCarCode, Mileage }, null, null,
						DB_VEHICLE.ACTIVERUN + " DESC");

			// Only the first row is read, which after the DESC sort is the one with the highest
			// ActiveRun; the result is null when nothing matches or an exception occurs.
			if (cursor != null && cursor.moveToNext()) {
				vehicleBean = setCursorDataToVehicleBean(cursor);
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} finally {
			// Need to Close database object.
			cursor.close();
			database.endTransaction();
			database.close();
			SQLiteDatabase.releaseMemory();
		}
		return vehicleBean;
	}

	/**
	 * For OnSale Table
	 */
	public ArrayList<OnSaleVehicleBean> getOnSaleList(String glassCarCode) {
		Cursor cursor = null;
		ArrayList<OnSaleVehicleBean> listOnSaleData = new ArrayList<OnSaleVehicleBean>();
		try {
			openDataBase();
			database.beginTransaction();

			// Filters on GlassCarCode only, with no ORDER BY, so rows come back in whatever order
			// SQLite returns them.
			cursor = database.query(false, DB_ONSALE_SOLD.TABLE_SALE, null,
					DB_ONSALE_SOLD.GLASSCARCODE + "=?",
					new String[] { glassCarCode }, null, null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					OnSaleVehicleBean onSaleVehicleBean = setCursorDataToOnSaleVehicleBean(cursor);
					listOnSaleData.add(onSaleVehicleBean);
				}
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} finally {
			// Need to Close database object.
			cursor.close();
			database.endTransaction();
			database.close();
			SQLiteDatabase.releaseMemory();

		}
		return listOnSaleData;
	}

	/**
	 * For OnSold Table
	 */
	public ArrayList<OnSaleVehicleBean> getSoldList(String glassCarCode) {
		Cursor cursor = null;
		ArrayList<OnSaleVehicleBean> listOnSaleData = new ArrayList<OnSaleVehicleBean>();
		try {
			openDataBase();
			database.beginTransaction();

			// Same as getOnSaleList but against tblOnSold; both tables share the DB_ONSALE_SOLD
			// column names, so one row mapper serves both.
			cursor = database.query(false, DB_ONSALE_SOLD.TABLE_SOLD, null,
					DB_ONSALE_SOLD.GLASSCARCODE + "=?",
					new String[] { glassCarCode }, null, null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					OnSaleVehicleBean onSaleVehicleBean = setCursorDataToOnSaleVehicleBean(cursor);
					listOnSaleData.add(onSaleVehicleBean);
				}
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} finally {
			// Need to Close database object.
			cursor.close();
			database.endTransaction();
			database.close();
			SQLiteDatabase.releaseMemory();
		}
		return listOnSaleData;
	}

	/**
	 * To Add List<VehicleBean> in the DB.
	 * 
	 * @param arrListVehicle
	 *            - List<VehicleBean> to be added .
	 * @throws SQLException
	 *             - SQL Exception should be thrown.
	 */
	public void addVehicleList(ArrayList<VehicleBean> arrListVehicle)
			throws SQLException {
		try {
			openDataBase();
			database.beginTransaction();
			ContentValues vehicleContentValues = new ContentValues();
			// Plain inserts: rows already stored for the same vehicle are kept, so repeated calls
			// add more rows, and getVehicleDetail then picks the one with the highest ActiveRun.
			for (int i = 0; i < arrListVehicle.size(); i++) {
				vehicleContentValues = setVehicleBeanData(arrListVehicle.get(i));
				database.insert(DB_VEHICLE.TABLE_NAME, null,
						vehicleContentValues);
			}
			// Reached only when the loop finished without throwing; SQLiteDatabase.insert reports
			// a rejected row by returning -1 instead of throwing, so that row is skipped while the
			// others still commit.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} finally {
			// Need to Close database object.
			database.endTransaction();
			database.close();
			SQLiteDatabase.releaseMemory();
		}
	}

	/**
	 * Add Search Tree Content. (Current Data will get removed before adding
	 * new Content.)
	 */
	public void addVSTDetail(String year, String plate, String make,
			String model, String bodyType, String derivative, String fuelType,
			String transmission, String engineSize, String glassCarCode,
			String registrationDate, String mileage) {
		try {
			openDataBase();
			database.beginTransaction();
			// Deleting every row first keeps at most one search-tree selection in the table; both
			// steps share the transaction, so an exception in either leaves the previous row in
			// place.
			database.delete(DB_VST.TABLE_NAME, null, null);

			database.insert(
					DB_VST.TABLE_NAME,
					null,
					getVSTSerchValues(year, plate, make, model, bodyType,
							derivative, fuelType, transmission, engineSize,
							glassCarCode, registrationDate, mileage));
			database.setTransactionSuccessful();
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} finally {
			// Need to Close database object.
			database.endTransaction();
			database.close();
			SQLiteDatabase.releaseMemory();
		}
	}

	/**
	 * Add History Content. (Current maximum number of element is 20 in
	 * database)
	 */
	public void addHistoryDetail(VehicleBean vehicleBean) {
		try {
			openDataBase();
			database.beginTransaction();
			// Ascending DateTime makes the first row the oldest entry.
			Cursor cursor = database.query(DB_HISTORY.TABLE_NAME, null, null,
					null, null, null, DB_HISTORY.DATETIME + " ASC");

			/*
			 * If History contains 20 results then one record has to be deleted
			 * to add new record.
			 */
			if (cursor != null && cursor.getCount() >= 20) {
				cursor.moveToNext();
				// Deletes by DateTime, so every row sharing the oldest value goes, not just one.
				database.delete(
						DB_HISTORY.TABLE_NAME,
						DB_HISTORY.DATETIME + "=?",
						new String[] { cursor.getString(cursor
								.getColumnIndex(DB_HISTORY.DATETIME)) });
			}
			cursor.close();
			// The new entry's DateTime comes from the vehicle's ActiveRun, the value both the cap
			// above and getHistory sort on.
			ContentValues historyContentValues = setHistoryBeanData(vehicleBean);
			database.insert(DB_HISTORY.TABLE_NAME, null, historyContentValues);

			database.setTransactionSuccessful();
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} finally {
			// Need to Close database object.
			database.endTransaction();
			database.close();
			SQLiteDatabase.releaseMemory();
		}
	}

	/**
	 * Add Sold Details. (If the table already has rows for the car code, the
	 * matching vehicles are updated; otherwise all vehicles are inserted.)
	 */
	public void addSoldVehicleDetail(
			ArrayList<OnSaleVehicleBean> listOnSaleVehicleBeans, String searchRadius,
			String glassCarCode) throws SQLException {
		try {
			openDataBase();
			database.beginTransaction();
			Cursor cursor = database.query(DB_ONSALE_SOLD.TABLE_SOLD, null,
					DB_ONSALE_SOLD.GLASSCARCODE + "=?",
					new String[] { glassCarCode }, null, null, null);

			// Branches on whether any sold row exists for this car code: if so only rows already
			// stored are refreshed, if not the whole list is inserted.
			if (cursor != null && cursor.getCount() > 0) {
				
				while (cursor.moveToNext()) {
					String soldCurrentId = cursor.getString(cursor
							.getColumnIndex(DB_ONSALE_SOLD.VEHICLEID));
					OnSaleVehicleBean onSaleVehicleBean = null;
					// Linear search for the first bean whose vehicleId equals the stored row's id;
					// the cost grows with stored rows times list size.
					for (int i = 0; i < listOnSaleVehicleBeans.size(); i++) {
						if (listOnSaleVehicleBeans.get(i).getVehicleId()
								.equals(soldCurrentId)) {
							onSaleVehicleBean = listOnSaleVehicleBeans.get(i);
							break;
						}
					}
					// Stored rows with no matching bean stay as they are, and beans with no stored
					// row are not added in this branch; for example stored A and B with list A and
					// C update A only.
					if (onSaleVehicleBean != null) {
						// isSale false makes setOnSaleSoldData write the OnSoldPriceHistory flag
						// rather than the on-sale one.
						ContentValues contentValues = setOnSaleSoldData(onSaleVehicleBean,
								searchRadius,glassCarCode,false);

						/*
						 * Updating in Sold table for the respective vehicle.
						 */
						database.update(
								DB_ONSALE_SOLD.TABLE_SOLD,
								contentValues,
								DB_ONSALE_SOLD.VEHICLEID
										+ "=? And " + DB_ONSALE_SOLD.GLASSCARCODE + "=?",
								new String[] {onSaleVehicleBean.getVehicleId(),glassCarCode});
					}
				}

			} else {
				// First load for this code: one row per bean, with the radius and code taken from
				// the arguments rather than the bean.
				ContentValues contentValues = new ContentValues();

				for (int i = 0; i < listOnSaleVehicleBeans.size(); i++) {
					contentValues = setOnSaleSoldData(
							listOnSaleVehicleBeans.get(i), searchRadius, glassCarCode,false);
					database.insert(DB_ONSALE_SOLD.TABLE_SOLD, null,
							contentValues);
				}

			}
			cursor.close();

			database.setTransactionSuccessful();
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} finally {
			// Need to Close database object.
			database.endTransaction();
			database.close();
			SQLiteDatabase.releaseMemory();
		}
	}
	
	/**
	 * Add OnSale Details. (If the table already has rows for the car code, the
	 * matching vehicles are updated; otherwise all vehicles are inserted.)
	 */
	public void addOnSaleVehicleDetail(
			ArrayList<OnSaleVehicleBean> listOnSaleVehicleBeans, String searchRadius,
			String glassCarCode) throws SQLException {
		try {
			openDataBase();
			database.beginTransaction();
			Cursor cursor = database.query(DB_ONSALE_SOLD.TABLE_SALE, null,
					DB_ONSALE_SOLD.GLASSCARCODE + "=?",
					new String[] {glassCarCode }, null, null, null);

			// Same update-or-insert rule as addSoldVehicleDetail, applied to tblOnSale with isSale
			// true, so the OnSalePriceHistory flag is the one written.
			if (cursor != null && cursor.getCount() > 0) {
				
				while (cursor.moveToNext()) {
					String saleCurrentId = cursor.getString(cursor
							.getColumnIndex(DB_ONSALE_SOLD.VEHICLEID));
					OnSaleVehicleBean onSaleVehicleBean = null;
					for (int i = 0; i < listOnSaleVehicleBeans.size(); i++) {
						if (listOnSaleVehicleBeans.get(i).getVehicleId()
								.equals(saleCurrentId)) {
							onSaleVehicleBean = listOnSaleVehicleBeans.get(i);
							break;
						}
					}
					if (onSaleVehicleBean != null) {
						ContentValues contentValues = setOnSaleSoldData(onSaleVehicleBean,
								searchRadius,glassCarCode,true);

						/*
						 * Updating in OnSale table for the respective vehicle.
						 */
						database.update(
								DB_ONSALE_SOLD.TABLE_SALE,
								contentValues,
								DB_ONSALE_SOLD.VEHICLEID
										+ "=? And " + DB_ONSALE_SOLD.GLASSCARCODE + "=?",
								new String[] {onSaleVehicleBean.getVehicleId(),glassCarCode });
					}
				}

			} else {
				ContentValues contentValues = new ContentValues();

				for (int i = 0; i < listOnSaleVehicleBeans.size(); i++) {
					contentValues = setOnSaleSoldData(
							listOnSaleVehicleBeans.get(i), searchRadius, glassCarCode, true);
					database.insert(DB_ONSALE_SOLD.TABLE_SALE, null,
							contentValues);
				}

			}
			cursor.close();

			database.setTransactionSuccessful();
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} finally {
			// Need to Close database object.
			database.endTransaction();
			database.close();
			SQLiteDatabase.releaseMemory();
		}
	}

	/**
	 * 
	 * @param listPriceHistoryBeans
	 *            - List of price history beans to be added in DB.
	 * @param isSale
	 *            - Indicates if the price history is for OnSale Vehicle or
	 *            Sold Vehicle.
	 * @param glassCarCode
	 *            - CarCode for which the corresponding price history has to be
	 *            added in DB.
	 * 
	 * @param vehicleId
	 *            - Vehicle the price history belongs to.
	 */
	public void addAndUpdatePriceHistory(
			ArrayList<PriceHistoryBean> listPriceHistoryBeans, boolean isSale,
			String glassCarCode, String vehicleId) {
		try {
			openDataBase();
			database.beginTransaction();
			// A price history is keyed by car code, the target table name stored in ForTable, and
			// vehicle id; the ForTable text equals the TABLE_SALE or TABLE_SOLD name.
			Cursor cursor = database.query(DB_PRICE_HISTORY.TABLE_NAME, null,
					DB_PRICE_HISTORY.GLASSCARCODE + "=? And "
							+ DB_PRICE_HISTORY.FORTABLE + "=? And "
							+ DB_PRICE_HISTORY.VEHICLEID + "=?",
					new String[] { glassCarCode,
							isSale ? "tblOnSale" : "tblOnSold", vehicleId },
					null, null, null);

			// Both branches end by inserting every bean, so the net effect replaces the stored
			// history for this key with the given list; an empty list with existing rows just
			// clears them.
			if (cursor != null && cursor.getCount() > 0) {

					// Deleting first keeps the old entries from piling up beside the new ones.
					database.delete(DB_PRICE_HISTORY.TABLE_NAME,
							DB_PRICE_HISTORY.GLASSCARCODE + "=? And "
									+ DB_PRICE_HISTORY.FORTABLE + "=? And "
									+ DB_PRICE_HISTORY.VEHICLEID + "=?",
							new String[] { glassCarCode,
									isSale ? "tblOnSale" : "tblOnSold",
									vehicleId });

					ContentValues contentValues = new ContentValues();


					for (int i = 0; i < listPriceHistoryBeans.size(); i++) {
						contentValues = setPriceHistoryData(
								listPriceHistoryBeans.get(i), isSale,
								glassCarCode, vehicleId);
						database.insert(DB_PRICE_HISTORY.TABLE_NAME, null,
								contentValues);
					}

			} else {
				ContentValues contentValues = new ContentValues();

				for (int i = 0; i < listPriceHistoryBeans.size(); i++) {
					contentValues = setPriceHistoryData(
							listPriceHistoryBeans.get(i), isSale, glassCarCode,
							vehicleId);
					database.insert(DB_PRICE_HISTORY.TABLE_NAME, null,
							contentValues);
				}
			}
			cursor.close();

			database.setTransactionSuccessful();
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} finally {
			// Need to Close database object.
			database.endTransaction();
			database.close();
			SQLiteDatabase.releaseMemory();
		}
	}

	/**
	 * Update Vehicle Details of the rows matching the car code, mileage and,
	 * when present, the registration number.
	 */
	public void updateVehicleDetail(VehicleBean vehicleBean) {
		try {
			openDataBase();
			database.beginTransaction();

			// All bean fields are written, key columns included, so a matched row takes on the
			// bean's values; a null registration leaves that column untouched because
			// setVehicleBeanData omits it.
			ContentValues vehicleContentValues = setVehicleBeanData(vehicleBean);
			int row = 0;
			// With a registration only rows with the same code, mileage and registration change;
			// without one every row with that code and mileage is updated, whatever its
			// registration.
			if (vehicleBean.getRegistrationNo() != null) {
				row = database.update(
						DB_VEHICLE.TABLE_NAME,
						vehicleContentValues,
						DB_VEHICLE.GLASSCARCODE
								+ "=? And " + DB_VEHICLE.MILEAGE
								+ "=? And " + DB_VEHICLE.REGISTRATIONNO
								+ "=?",
						new String[] {
								vehicleBean.getGlassCarCode(),
								vehicleBean.getMileage(),
								vehicleBean.getRegistrationNo() != null ? vehicleBean
										.getRegistrationNo() : "" });
				// Logged at error level with the count of changed rows; zero means no row matched,
				// and nothing is inserted in that case.
				AndroidLog.e(TAG, "No Of Row Updated ==> " + row);
			} else {
				row = database.update(DB_VEHICLE.TABLE_NAME,
						vehicleContentValues, DB_VEHICLE.GLASSCARCODE + "=? And "
								+ DB_VEHICLE.MILEAGE + "=?", new String[] {
								vehicleBean.getGlassCarCode(),
								vehicleBean.getMileage() });
				AndroidLog.e(TAG, "No Of Row Updated ==> " + row);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} finally {
			// Need to Close database object.
			database.endTransaction();
			database.close();
			SQLiteDatabase.releaseMemory();
		}
	}

	/**
	 * Update OnSale Vehicle Details.
	 */
	public void updateOnsaleVehicleDetail(OnSaleVehicleBean onSaleVehicleBean,
			String searchRadius, String glassCarCode) {
		try {
			openDataBase();
			database.beginTransaction();
			Cursor cursor = database.query(DB_ONSALE_SOLD.TABLE_SALE, null,
					DB_ONSALE_SOLD.GLASSCARCODE + "=? And "
							+ DB_ONSALE_SOLD.VEHICLEID + "=?",
					new String[] { glassCarCode,
							onSaleVehicleBean.getVehicleId() }, null, null,
					null);

			// Updates only when exactly one row has this code and vehicle id; zero rows or
			// duplicates leave the table unchanged, and no row is inserted.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				if (cursor.getCount() == 1) {
					// isSale true makes the helper write the OnSalePriceHistory flag.
					ContentValues contentValues = setOnSaleSoldData(onSaleVehicleBean,
							searchRadius, glassCarCode,true);

					// Updating in OnSale table for the respective vehicle.
					database.update(
							DB_ONSALE_SOLD.TABLE_SALE,
							contentValues,
							DB_ONSALE_SOLD.VEHICLEID + "=? And "
									+ DB_ONSALE_SOLD.GLASSCARCODE + "=?",
							new String[] { onSaleVehicleBean.getVehicleId(),
									glassCarCode });
				}

			}
			cursor.close();
			database.setTransactionSuccessful();
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} finally {
			// Need to Close database object.
			database.endTransaction();
			database.close();
			SQLiteDatabase.releaseMemory();
		}
	}

	/**
	 * Update Sold Vehicle Details.
	 */
	public void updateSoldVehicleDetail(OnSaleVehicleBean onSaleVehicleBean,
			String searchRadius, String glassCarCode) {
		try {
			openDataBase();
			database.beginTransaction();
			Cursor cursor = database.query(DB_ONSALE_SOLD.TABLE_SOLD, null,
					DB_ONSALE_SOLD.GLASSCARCODE + "=? And "
							+ DB_ONSALE_SOLD.VEHICLEID + "=?",
					new String[] { glassCarCode,
							onSaleVehicleBean.getVehicleId() }, null, null,
					null);

			// Same exactly-one-row rule as updateOnsaleVehicleDetail, against tblOnSold.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				if (cursor.getCount() == 1) {
					// isSale false makes the helper write the OnSoldPriceHistory flag.
					ContentValues contentValues = setOnSaleSoldData(onSaleVehicleBean,
							searchRadius, glassCarCode,false);

					// Updating in Sold table for the respective vehicle.
					database.update(
							DB_ONSALE_SOLD.TABLE_SOLD,
							contentValues,
							DB_ONSALE_SOLD.VEHICLEID + "=? And "
									+ DB_ONSALE_SOLD.GLASSCARCODE + "=?",
							new String[] { onSaleVehicleBean.getVehicleId(),
									glassCarCode });
				}

			}
			cursor.close();
			database.setTransactionSuccessful();
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} finally {
			// Need to Close database object.
			database.endTransaction();
			database.close();
			SQLiteDatabase.releaseMemory();
		}
	}

	/**
	 * Deletes one history entry identified by car id and date.
	 */
	public void deleteHistoryData(String carID,String date){
		try{
			openDataBase();
			database.beginTransaction();
			
			// Removes rows matching both car id and DateTime; a null date is bound as a single
			// space because Android's string binding rejects null, so it then matches only rows
			// whose DateTime is that space.
			database.delete(DB_HISTORY.TABLE_NAME, 
					DB_HISTORY.CARID + "=? And " + DB_HISTORY.DATETIME + "=?", 
					new String[] {carID, date == null ? " " : date});
			
			database.setTransactionSuccessful();
			
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} finally {
			// Need to Close database object.
			database.endTransaction();
			database.close();
			SQLiteDatabase.releaseMemory();
		}
	}
	
	/**
	 * Deletes every vehicle row for a registration and mileage, stripping spaces from the given
	 * registration the same way getVehicleList does.
	 */
	public void deleteVRMData(String RegistrationNo, String mileage){
		try{
			openDataBase();
			database.beginTransaction();
			
			String deleteQuery = "Delete From " + DB_VEHICLE.TABLE_NAME + " Where " + 
									DB_VEHICLE.REGISTRATIONNO + "= replace(?,' ','') And " + 
									DB_VEHICLE.MILEAGE + " = ?";
			
			// Bind arguments keep the values out of the SQL text; String.valueOf maps a null
			// registration to the text "null".
			database.execSQL(deleteQuery, new Object[] {
					String.valueOf(RegistrationNo), mileage });
			
			database.setTransactionSuccessful();
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} finally {
			// Need to Close database object.
			database.endTransaction();
			database.close();
			SQLiteDatabase.releaseMemory();
		}
	}
	
	/**
	 * Clears history, vehicles, on-sale and sold listings and price histories in one transaction,
	 * so either all five tables are emptied or none; the search-tree table is kept.
	 */
	public void deleteAllHistoryData(){
		try{
			openDataBase();
			database.beginTransaction();
			
			database.delete(DB_HISTORY.TABLE_NAME, null, null);
			database.delete(DB_VEHICLE.TABLE_NAME, null, null);
			
			database.delete(DB_ONSALE_SOLD.TABLE_SALE, null, null);
			database.delete(DB_ONSALE_SOLD.TABLE_SOLD, null, null);
			
			database.delete(DB_PRICE_HISTORY.TABLE_NAME, null, null);
			
			database.setTransactionSuccessful();
		} catch (Exception e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} finally {
			// Need to Close database object.
			database.endTransaction();
			database.close();
			SQLiteDatabase.releaseMemory();
		}
	}

	/**
	 * DB_VEHICLE Starts
	 */

	/**
	 * Builds the table values from the vehicle bean.
	 * 
	 * @return ContentValues Object.
	 */
	private ContentValues setVehicleBeanData(VehicleBean vehicleBean) {
		// Every column except RegistrationNo is put even when the bean value is null, which writes
		// NULL both on insert and on update.
		ContentValues vehicleContentValues = new ContentValues();

		vehicleContentValues.put(DB_VEHICLE.DATE, vehicleBean.getDate());
		vehicleContentValues.put(DB_VEHICLE.NAME, vehicleBean.getName());
		vehicleContentValues.put(DB_VEHICLE.GLASSCARCODE,
				vehicleBean.getGlassCarCode());
		vehicleContentValues.put(DB_VEHICLE.LOCATION, vehicleBean.getLocation());
		vehicleContentValues.put(DB_VEHICLE.MAKE, vehicleBean.getMake());
		vehicleContentValues.put(DB_VEHICLE.MODEL, vehicleBean.getModel());
		vehicleContentValues.put(DB_VEHICLE.DESCRIPTION,
				vehicleBean.getDescription());
		vehicleContentValues.put(DB_VEHICLE.VARIANT, vehicleBean.getVariant());
		vehicleContentValues.put(DB_VEHICLE.BODYTYPE, vehicleBean.getBodyType());
		vehicleContentValues.put(DB_VEHICLE.DOORS, vehicleBean.getDoors());
		vehicleContentValues.put(DB_VEHICLE.ENGINECAPACITY,
				vehicleBean.getEngineCapacity());
		vehicleContentValues.put(DB_VEHICLE.TRANSMISSIONDESCRIPTION,
				vehicleBean.getTransmissionDescription());
		vehicleContentValues.put(DB_VEHICLE.REGISTRATIONDATE,
				vehicleBean.getRegistrationDate());
		vehicleContentValues.put(DB_VEHICLE.STARTDATE, vehicleBean.getStartDate());
		vehicleContentValues.put(DB_VEHICLE.ENDDATE, vehicleBean.getEndDate());
		vehicleContentValues.put(DB_VEHICLE.AVERAGEMILEAGE,
				vehicleBean.getAverageMileage());
		vehicleContentValues.put(DB_VEHICLE.MILEAGE, vehicleBean.getMileage());
		vehicleContentValues.put(DB_VEHICLE.TRADEPRICE,
				vehicleBean.getTradePrice());
		vehicleContentValues.put(DB_VEHICLE.SPOTPRICE, vehicleBean.getSpotPrice());
		vehicleContentValues.put(DB_VEHICLE.CURRENCY, vehicleBean.getCurrency());
		vehicleContentValues.put(DB_VEHICLE.AVGSELLINGTIME,
				vehicleBean.getAvgSellingTime());
		vehicleContentValues.put(DB_VEHICLE.SELLINGTIMECATEGORY,
				vehicleBean.getSellingTimeCategory());
		vehicleContentValues.put(DB_VEHICLE.REGIONID, vehicleBean.getRegionId());
		vehicleContentValues.put(DB_VEHICLE.DATAORIGIN,
				vehicleBean.getDataOrigin());
		vehicleContentValues.put(DB_VEHICLE.YEAROFMANUFACTURE,
				vehicleBean.getYearOfManufacturer());
		// Left out when null, so an insert takes the column default and an update keeps the stored
		// value; otherwise trimmed at both ends only, with inner spaces kept.
		if (vehicleBean.getRegistrationNo() != null)
			vehicleContentValues.put(DB_VEHICLE.REGISTRATIONNO,
					vehicleBean.getRegistrationNo().trim());
		vehicleContentValues.put(DB_VEHICLE.SEARCHRADIUS,
				vehicleBean.getSearchRadius());
		vehicleContentValues.put(DB_VEHICLE.ACTIVERUN, vehicleBean.getActiveRun());
		vehicleContentValues.put(DB_VEHICLE.TRADEPRICEDATE,
				vehicleBean.getTradePriceDate());
		vehicleContentValues.put(DB_VEHICLE.CUSTOMPOSTCODE,
				vehicleBean.getCustomPostCode());
		vehicleContentValues.put(DB_VEHICLE.ORIGINALMILEAGE,
				vehicleBean.getOriginalMileage());
		vehicleContentValues.put(DB_VEHICLE.USEGPS, vehicleBean.getUseGps());
		vehicleContentValues.put(DB_VEHICLE.MODELFIELD,
				vehicleBean.getModelField());		
		vehicleContentValues.put(DB_VEHICLE.GLASSCODE,
				vehicleBean.getGlassCode());

		return vehicleContentValues;
	}

	/**
	 * To Get the Vehicle Details From the cursor.
	 * 
	 * @param cursor
	 *            - Cursor Containing Data from table.
	 * @return - Vehicle Bean containing all the table columns as bean values.
	 */
	private VehicleBean setCursorDataToVehicleBean(Cursor cursor) {
		// The callers' queries select all columns, so each name read here must be a column of
		// tblVehicle.
		VehicleBean vehicleBean = new VehicleBean();
		vehicleBean.setDate(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.DATE)));
		vehicleBean.setName(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.NAME)));
		vehicleBean.setGlassCarCode(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.GLASSCARCODE)));
		// The GlassCarCode column fills both the glass car code and the nat car code.
		vehicleBean.setNatCarCode(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.GLASSCARCODE)));
		vehicleBean.setLocation(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.LOCATION)));
		vehicleBean.setMake(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.MAKE)));
		vehicleBean.setModel(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.MODEL)));
		vehicleBean.setDescription(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.DESCRIPTION)));
		vehicleBean.setVariant(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.VARIANT)));
		// Variant fills both variant and derivative, the field setHistoryBeanData uses when no
		// registration number is set.
		vehicleBean.setDerivative(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.VARIANT)));
		vehicleBean.setBodyType(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.BODYTYPE)));
		vehicleBean.setDoors(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.DOORS)));
		vehicleBean.setEngineCapacity(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.ENGINECAPACITY)));
		vehicleBean.setTransmissionDescription(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.TRANSMISSIONDESCRIPTION)));
		vehicleBean.setRegistrationDate(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.REGISTRATIONDATE)));
		vehicleBean.setStartDate(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.STARTDATE)));
		vehicleBean.setEndDate(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.ENDDATE)));
		vehicleBean.setAverageMileage(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.AVERAGEMILEAGE)));
		vehicleBean.setMileage(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.MILEAGE)));
		vehicleBean.setTradePrice(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.TRADEPRICE)));
		vehicleBean.setSpotPrice(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.SPOTPRICE)));
		vehicleBean.setCurrency(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.CURRENCY)));
		vehicleBean.setAvgSellingTime(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.AVGSELLINGTIME)));
		vehicleBean.setSellingTimeCategory(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.SELLINGTIMECATEGORY)));
		vehicleBean.setRegionId(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.REGIONID)));
		vehicleBean.setDataOrigin(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.DATAORIGIN)));
		vehicleBean.setYearOfManufacturer(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.YEAROFMANUFACTURE)));
		vehicleBean.setRegistrationNo(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.REGISTRATIONNO)));
		vehicleBean.setSearchRadius(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.SEARCHRADIUS)));
		vehicleBean.setActiveRun(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.ACTIVERUN)));
		vehicleBean.setTradePriceDate(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.TRADEPRICEDATE)));
		vehicleBean.setCustomPostCode(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.CUSTOMPOSTCODE)));
		vehicleBean.setOriginalMileage(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.ORIGINALMILEAGE)));
		vehicleBean.setUseGps(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.USEGPS)));
		vehicleBean.setModelField(cursor.getString(cursor
				.getColumnIndex(DB_VEHICLE.MODELFIELD)));
		vehicleBean
				.setGlassCode(cursor.getString(cursor
						.getColumnIndex(DB_VEHICLE.GLASSCODE)));

		return vehicleBean;
	}

	/**
	 * DB_VEHICLE Ends.
	 */

	/**
	 * DB_ONSALE_SOLD Starts
	 */

	/**
	 * To Get the OnSale Vehicle Details From the cursor.
	 * 
	 * @param cursor
	 *            - Cursor Containing Data from table.
	 * @return - OnSaleVehicle Bean containing all the table columns as bean
	 *         values.
	 */
	private OnSaleVehicleBean setCursorDataToOnSaleVehicleBean(Cursor cursor) {
		// Reads listing fields back; SearchRadius, GlassCarCode and the two price history flags
		// are stored but not copied into the bean.
		OnSaleVehicleBean onSaleVehicleBean = new OnSaleVehicleBean();

		onSaleVehicleBean.setVehicleId(cursor.getString(cursor
				.getColumnIndex(DB_ONSALE_SOLD.VEHICLEID)));
		onSaleVehicleBean.setRegionId(cursor.getString(cursor
				.getColumnIndex(DB_ONSALE_SOLD.REGIONID)));
		// The dealerName column maps to the bean's company name, and typeDesc further down to its
		// description.
		onSaleVehicleBean.setCompanyName(cursor.getString(cursor
				.getColumnIndex(DB_ONSALE_SOLD.DEALERNAME)));
		onSaleVehicleBean.setMake(cursor.getString(cursor
				.getColumnIndex(DB_ONSALE_SOLD.MAKE)));
		onSaleVehicleBean.setModel(cursor.getString(cursor
				.getColumnIndex(DB_ONSALE_SOLD.MODEL)));
		onSaleVehicleBean.setDescription(cursor.getString(cursor
				.getColumnIndex(DB_ONSALE_SOLD.TYPEDESC)));
		onSaleVehicleBean.setOriginalDescription(cursor.getString(cursor
				.getColumnIndex(DB_ONSALE_SOLD.ORIGINALTYPEDESC)));
		onSaleVehicleBean.setMileage(cursor.getString(cursor
				.getColumnIndex(DB_ONSALE_SOLD.MILEAGE)));
		onSaleVehicleBean.setAskingPrice(cursor.getString(cursor
				.getColumnIndex(DB_ONSALE_SOLD.ASKINGPRICE)));
		onSaleVehicleBean.setAdvertisementUrl(cursor.getString(cursor
				.getColumnIndex(DB_ONSALE_SOLD.ADVERTISMENTURL)));
		onSaleVehicleBean.setRegistrationDate(cursor.getString(cursor
				.getColumnIndex(DB_ONSALE_SOLD.REGDATE)));
		onSaleVehicleBean.setStockDays(cursor.getString(cursor
				.getColumnIndex(DB_ONSALE_SOLD.STOCKDAYS)));
		onSaleVehicleBean.setDataOrigin(cursor.getString(cursor
				.getColumnIndex(DB_ONSALE_SOLD.DATAORIGIN)));
		onSaleVehicleBean.setSimilarityCategory(cursor.getString(cursor
				.getColumnIndex(DB_ONSALE_SOLD.SIMILARITYCATEGORY)));
		onSaleVehicleBean.setMileage(cursor.getString(cursor
				.getColumnIndex(DB_ONSALE_SOLD.MILEAGE)));
		onSaleVehicleBean.setSpotPrice(cursor.getString(cursor
				.getColumnIndex(DB_ONSALE_SOLD.SPOTPRICE)));
		onSaleVehicleBean.setDiffrence(cursor.getString(cursor
				.getColumnIndex(DB_ONSALE_SOLD.DIFFERENCE)));
		onSaleVehicleBean.setDistance(cursor.getString(cursor
				.getColumnIndex(DB_ONSALE_SOLD.DISTANCE)));

		return onSaleVehicleBean;
	}

	/**
	 * Adding OnSaleVehicle Details Depending upon the boolean.
	 * 
	 * @param onSaleVehicleBean
	 *            - OnSaleVehicle Bean to be added.
	 * @param searchRadius
	 *            - Search radius the vehicle list was fetched with.
	 * 
	 * @param glassCarCode
	 * 
	 * @param isSale
	 *            - Boolean indicating if its an OnSale vehicle or Sold vehicle
	 *            to be added.
	 * @return - ContentValues to be Added.
	 */
	private ContentValues setOnSaleSoldData(
			OnSaleVehicleBean onSaleVehicleBean, String searchRadius,
			String glassCarCode, boolean isSale) {
		ContentValues contentValues = new ContentValues();

		contentValues.put(DB_ONSALE_SOLD.VEHICLEID,
				onSaleVehicleBean.getVehicleId());
		contentValues.put(DB_ONSALE_SOLD.REGIONID,
				onSaleVehicleBean.getRegionId());
		contentValues.put(DB_ONSALE_SOLD.DEALERNAME,
				onSaleVehicleBean.getCompanyName());
		contentValues.put(DB_ONSALE_SOLD.MAKE, onSaleVehicleBean.getMake());
		contentValues.put(DB_ONSALE_SOLD.MODEL, onSaleVehicleBean.getModel());
		contentValues.put(DB_ONSALE_SOLD.TYPEDESC,
				onSaleVehicleBean.getDescription());
		contentValues.put(DB_ONSALE_SOLD.ORIGINALTYPEDESC,
				onSaleVehicleBean.getOriginalDescription());
		contentValues.put(DB_ONSALE_SOLD.MILEAGE,
				onSaleVehicleBean.getMileage());
		contentValues.put(DB_ONSALE_SOLD.ASKINGPRICE,
				onSaleVehicleBean.getAskingPrice());
		contentValues.put(DB_ONSALE_SOLD.ADVERTISMENTURL,
				onSaleVehicleBean.getAdvertisementUrl());
		contentValues.put(DB_ONSALE_SOLD.REGDATE,
				onSaleVehicleBean.getRegistrationDate());
		contentValues.put(DB_ONSALE_SOLD.STOCKDAYS,
				onSaleVehicleBean.getStockDays());
		contentValues.put(DB_ONSALE_SOLD.DATAORIGIN,
				onSaleVehicleBean.getDataOrigin());
		contentValues.put(DB_ONSALE_SOLD.SIMILARITYCATEGORY,
				onSaleVehicleBean.getSimilarityCategory());
		contentValues.put(DB_ONSALE_SOLD.SPOTPRICE,
				onSaleVehicleBean.getSpotPrice());
		contentValues.put(DB_ONSALE_SOLD.DIFFERENCE,
				onSaleVehicleBean.getDiffrence());
		// The radius argument is stored as SearchRadius, while the bean's own distance goes to
		// the Distance column.
		contentValues.put(DB_ONSALE_SOLD.SEARCHRADIUS, searchRadius);
		contentValues.put(DB_ONSALE_SOLD.DISTANCE,
				onSaleVehicleBean.getDistance());

		// Car code comes from the argument and ties each row to its search; the add and update
		// methods match rows on it together with vehicleId.
		contentValues.put(DB_ONSALE_SOLD.GLASSCARCODE, glassCarCode);

		// Only one flag column is written per call, chosen by isSale: "true" when the bean carries
		// a non-empty price history list, "false" for null or empty; the other flag keeps its
		// stored or default value.
		if (onSaleVehicleBean.getListPriceHistoryBean() != null
				&& onSaleVehicleBean.getListPriceHistoryBean().size() > 0) {
			if (isSale)
				contentValues.put(DB_ONSALE_SOLD.ONSALEPRICEHISTORY, "true");
			else
				contentValues.put(DB_ONSALE_SOLD.ONSOLDPRICEHISTORY, "true");
		} else {
			if (isSale)
				contentValues.put(DB_ONSALE_SOLD.ONSALEPRICEHISTORY, "false");
			else
				contentValues.put(DB_ONSALE_SOLD.ONSOLDPRICEHISTORY, "false");
		}
		return contentValues;
	}

	/**
	 * Column names used for both tblOnSale and tblOnSold, so the two tables must share these
	 * columns; the table name alone picks which one a query hits.
	 */
	private class DB_ONSALE_SOLD {
		public static final String TABLE_SALE = "tblOnSale";
		public static final String TABLE_SOLD = "tblOnSold";
		public static final String VEHICLEID = "vehicleId";
		public static final String REGIONID = "regionId";
		public static final String DEALERNAME = "dealerName";
		public static final String MAKE = "Make";
		public static final String MODEL = "Model";
		public static final String TYPEDESC = "typeDesc";
		public static final String ORIGINALTYPEDESC = "originalTypeDesc";
		public static final String MILEAGE = "Mileage";
		public static final String ASKINGPRICE = "askingPrice";
		public static final String ADVERTISMENTURL = "advertismentUrl";
		public static final String REGDATE = "regDate";
		public static final String STOCKDAYS = "stockDays";
		public static final String DATAORIGIN = "dataOrigin";
		public static final String SIMILARITYCATEGORY = "similarityCategory";
		public static final String SPOTPRICE = "spotPrice";
		public static final String DIFFERENCE = "Difference";
		public static final String SEARCHRADIUS = "SearchRadius";
		public static final String DISTANCE = "Distance";
		public static final String GLASSCARCODE = "GlassCarCode";
		public static final String ONSALEPRICEHISTORY = "OnSalePriceHistory";
		public static final String ONSOLDPRICEHISTORY = "OnSoldPriceHistory";
	}

	/**
	 * DB_ONSALE_SOLD Ends.
	 */

	/**
	 * DB_HISTORY starts
	 */

	/**
	 * @param cursor
	 *            Set the values of History Bean Object from The Cursor position.
	 * @return HistoryBean Object
	 */
	private HistoryBean setCursorDataToHistoryBean(Cursor cursor) {
		// getColumnIndexOrThrow raises IllegalArgumentException for a missing column, which
		// getHistory catches, returning the rows mapped before it.
		HistoryBean historyBean = new HistoryBean();
		historyBean.setDateTime(cursor
				.getString(cursor.getColumnIndexOrThrow(DB_HISTORY.DATETIME)));
		historyBean.setName(cursor.getString(cursor
				.getColumnIndexOrThrow(DB_HISTORY.NAME)));
		historyBean.setCarId(cursor.getString(cursor
				.getColumnIndexOrThrow(DB_HISTORY.CARID)));
		historyBean.setLocation(cursor.getString(cursor
				.getColumnIndexOrThrow(DB_HISTORY.LOCATION)));
		historyBean.setDescription(cursor.getString(cursor
				.getColumnIndexOrThrow(DB_HISTORY.DESCRIPTION)));
		historyBean.setRegDate(cursor.getString(cursor
				.getColumnIndexOrThrow(DB_HISTORY.REGISTRATIONDATE)));
		historyBean.setMileage(cursor.getString(cursor
				.getColumnIndexOrThrow(DB_HISTORY.MILEAGE)));
		historyBean.setSpotPrice(cursor.getString(cursor
				.getColumnIndexOrThrow(DB_HISTORY.SPOTPRICE)));
		historyBean.setCurrency(cursor.getString(cursor
				.getColumnIndexOrThrow(DB_HISTORY.CURRENCY)));
		historyBean.setRegNo(cursor.getString(cursor
				.getColumnIndexOrThrow(DB_HISTORY.REGISTRATIONNO)));
		historyBean.setPostCode(cursor.getString(cursor
				.getColumnIndexOrThrow(DB_HISTORY.POSTCODE)));
		historyBean.setOriginalMileage(cursor.getString(cursor
				.getColumnIndexOrThrow(DB_HISTORY.ORIGINALMILEAGE)));
		return historyBean;
	}

	private ContentValues setHistoryBeanData(VehicleBean vehicleBean) {
		ContentValues contentValues = new ContentValues();

		// The summary starts with the registration year: with a registration number the stored
		// date is first parsed by Utils.deserializeDate, otherwise the raw date string is
		// formatted directly.
		String description = "";
		if (vehicleBean.getRegistrationNo() != null
				&& !vehicleBean.getRegistrationNo().equalsIgnoreCase(""))
			description = Utils.getFormatedDate(Utils.deserializeDate(vehicleBean
					.getRegistrationDate()), "yyyy");
		else
			description = Utils.getFormatedDate(vehicleBean.getRegistrationDate(),
					"yyyy");
		// Each present part follows ", "; for example year 2015, make "Alpha", model "Beta",
		// derivative "1.6" and body "Hatchback" give "2015, Alpha, Beta, 1.6, Hatchback".
		if (vehicleBean.getMake() != null)
			description += ", " + vehicleBean.getMake();
		if (vehicleBean.getModel() != null)
			description += ", " + vehicleBean.getModel();
		// A registration-number search adds the vehicle description, otherwise the derivative is
		// used.
		if (vehicleBean.getRegistrationNo() != null
				&& !vehicleBean.getRegistrationNo().equalsIgnoreCase("")) {
			if (vehicleBean.getDescription() != null)
				description += ", " + vehicleBean.getDescription();
		} else if (vehicleBean.getDerivative() != null)
			description += ", " + vehicleBean.getDerivative();
		if (vehicleBean.getBodyType() != null)
			description += ", " + vehicleBean.getBodyType();
		// A newline then the full registration date as dd-MM-yyyy, parsed the same way as the year
		// above.
		if (vehicleBean.getRegistrationNo() != null
				&& !vehicleBean.getRegistrationNo().equalsIgnoreCase(""))
			description += "\n"
					+ Utils.getFormatedDate(Utils.deserializeDate(vehicleBean
							.getRegistrationDate()),
							"dd-MM-yyyy");
		else
			description += "\n"
					+ Utils.getFormatedDate(vehicleBean.getRegistrationDate(),
							"dd-MM-yyyy");
		// On the VRM and search-tree screens a mileage suffix follows: the average mileage when
		// the entered mileage is empty or "0", otherwise the entered mileage, giving for example "
		// - 12000 m"; other screens add none.
		if (Preferences
				.getScreenName()
				.equals(AppConstants.SCREENS.VRM_SEARCH_SCREEN)
				&& (vehicleBean.getMileage().equals("") || vehicleBean
						.getMileage().equals("0")))
			description += " - " + vehicleBean.getAverageMileage() + " m";// set
																			// average
																			// mileage
		else if (Preferences
				.getScreenName()
				.equals(AppConstants.SCREENS.VRM_SEARCH_SCREEN)
				&& (!vehicleBean.getMileage().equals("") || !vehicleBean
						.getMileage().equals("0")))
			description += " - "+ vehicleBean.getMileage() + " m";// set mileage
		else if (Preferences
				.getScreenName()
				.equals(AppConstants.SCREENS.SEARCH_TREE_SCREEN)	
				&& (vehicleBean.getMileage().equals("") || vehicleBean
						.getMileage().equals("0")))
			description += " - "+ vehicleBean.getAverageMileage() + " m"; 
		else if (Preferences
				.getScreenName()
				.equals(AppConstants.SCREENS.SEARCH_TREE_SCREEN)
				&& (!vehicleBean.getMileage().equals("") || !vehicleBean
						.getMileage().equals("0")))
			description += " - "+ vehicleBean.getMileage() + " m";// set mileage

		// DateTime takes ActiveRun, the value getHistory sorts on and addHistoryDetail trims by;
		// CarID takes the glass car code that deleteHistoryData matches.
		contentValues.put(DB_HISTORY.DATETIME, vehicleBean.getActiveRun());
		contentValues.put(DB_HISTORY.NAME, vehicleBean.getName());
		contentValues.put(DB_HISTORY.CARID, vehicleBean.getGlassCarCode());
		contentValues.put(DB_HISTORY.LOCATION, vehicleBean.getLocation());
		contentValues.put(DB_HISTORY.DESCRIPTION, description);
		contentValues.put(DB_HISTORY.REGISTRATIONDATE,
				vehicleBean.getRegistrationDate());
		contentValues.put(DB_HISTORY.MILEAGE, vehicleBean.getMileage());
		contentValues.put(DB_HISTORY.SPOTPRICE, vehicleBean.getSpotPrice());
		contentValues.put(DB_HISTORY.CURRENCY, vehicleBean.getCurrency());
		if (vehicleBean.getRegistrationNo() != null)
			contentValues.put(DB_HISTORY.REGISTRATIONNO,
					vehicleBean.getRegistrationNo().trim());
		contentValues.put(DB_HISTORY.POSTCODE, vehicleBean.getCustomPostCode());
		// OriginalMileage is filled from the average mileage.
		contentValues.put(DB_HISTORY.ORIGINALMILEAGE,
				vehicleBean.getAverageMileage());

		return contentValues;
	}

	private class DB_HISTORY {
		public static final String TABLE_NAME = "tblHistory";
		public static final String DATETIME = "DateTime";
		public static final String NAME = "Name";
		public static final String CARID = "CarID";
		public static final String LOCATION = "Location";
		public static final String DESCRIPTION = "Description";
		public static final String REGISTRATIONDATE = "RegistrationDate";
		public static final String MILEAGE = "Mileage";
		public static final String SPOTPRICE = "SpotPrice";
		public static final String CURRENCY = "Currency";
		public static final String REGISTRATIONNO = "RegistrationNo";
		public static final String POSTCODE = "Postcode";
		public static final String ORIGINALMILEAGE = "OriginalMileage";
	}

	/**
	 * DB_HISTORY ends.
	 */

	/**
	 * 
	 * DB_PRICE_HISTORY Starts
	 */

	private ContentValues setPriceHistoryData(
			PriceHistoryBean priceHistoryBean, boolean isSale,
			String glassCarCode, String vehicleId) {
		ContentValues contentValues = new ContentValues();

		// ForTable holds the target table's name as text, the same literal
		// addAndUpdatePriceHistory filters on; code and vehicle id come from the arguments, not
		// from the bean.
		contentValues.put(DB_PRICE_HISTORY.FORTABLE, isSale ? "tblOnSale"
				: "tblOnSold");
		contentValues.put(DB_PRICE_HISTORY.GLASSCARCODE, glassCarCode);

		contentValues.put(DB_PRICE_HISTORY.PRICE, priceHistoryBean.getPrice());
		contentValues.put(DB_PRICE_HISTORY.PRICECHANGEDESCRIPTION,
				priceHistoryBean.getDescription());
		contentValues.put(DB_PRICE_HISTORY.PRICINGDATE,
				priceHistoryBean.getDate());
		contentValues.put(DB_PRICE_HISTORY.VEHICLEID, vehicleId);

		return contentValues;
	}

	/**
	 * Column names of tblPriceHistory; GlassCarCode, ForTable and vehicleId together identify one
	 * vehicle's history.
	 */
	private class DB_PRICE_HISTORY {
		public static final String TABLE_NAME = "tblPriceHistory";
		public static final String GLASSCARCODE = "GlassCarCode";
		public static final String FORTABLE = "ForTable";
		public static final String VEHICLEID = "vehicleId";

		public static final String PRICE = "price";
		public static final String PRICECHANGEDESCRIPTION = "priceChangeDescription";
		public static final String PRICINGDATE = "pricingDate";

	}

	/**
	 * DB_PRICE_HISTORY Ends
	 */

	/**
	 * DB_VEHICLE Starts.
	 * 
	 */
	private class DB_VEHICLE {
		/**
		 * Column names of tblVehicle, plus the ALTER statements alterTable runs on upgrade.
		 */
		public static final String TABLE_NAME = "tblVehicle";
		public static final String DATE = "Date";
		public static final String NAME = "Name";
		public static final String GLASSCARCODE = "GlassCarCode";
		public static final String LOCATION = "Location";
		public static final String MAKE = "Make";
		public static final String MODEL = "Model";
		public static final String DESCRIPTION = "Description";
		public static final String VARIANT = "Variant";
		public static final String BODYTYPE = "BodyType";
		public static final String DOORS = "Doors";
		public static final String ENGINECAPACITY = "EngineCapacity";
		public static final String TRANSMISSIONDESCRIPTION = "TransmissionDescription";
		public static final String REGISTRATIONDATE = "RegistrationDate";
		public static final String STARTDATE = "StartDate";
		public static final String ENDDATE = "EndDate";
		public static final String AVERAGEMILEAGE = "AverageMileage";
		public static final String MILEAGE = "Mileage";
		public static final String TRADEPRICE = "TradePrice";
		public static final String SPOTPRICE = "SpotPrice";
		public static final String CURRENCY = "Currency";
		public static final String AVGSELLINGTIME = "avgSellingTime";
		public static final String SELLINGTIMECATEGORY = "sellingTimeCategory";
		public static final String REGIONID = "regionId";
		public static final String DATAORIGIN = "dataOrigin";
		public static final String YEAROFMANUFACTURE = "yearOfManufacture";
		public static final String REGISTRATIONNO = "RegistrationNo";
		public static final String SEARCHRADIUS = "SearchRadius";
		public static final String ACTIVERUN = "ActiveRun";
		public static final String TRADEPRICEDATE = "TradePriceDate";
		public static final String CUSTOMPOSTCODE = "CustomPostCode";
		public static final String ORIGINALMILEAGE = "OriginalMileage";
		public static final String USEGPS = "UseGps";
		public static final String MODELFIELD = "ModelField";
		public static final String GLASSCODE = "GlassCode";
		
		/**
		 * Adds ModelField as TEXT; rows already in the table get NULL in it.
		 */
		public static final String ALTER_TBLVEHICLE_TABLE_ADD_MODELFIELD_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD " + MODELFIELD + " TEXT";
		
		public static final String ALTER_TBLVEHICLE_TABLE_ADD_GLASSCODE_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD " + GLASSCODE + " TEXT";
	}

	/**
	 * DB_VST Starts.
	 */
	private class DB_VST {
		/**
		 * Column names of tblVehicleSearchTree, which addVSTDetail keeps at one row.
		 */
		public static final String TABLE_NAME = "tblVehicleSearchTree";
		public static final String YEAR = "Year";
		public static final String PLATE = "Plate";
		public static final String MAKE = "Make";
		public static final String MODEL = "Model";
		public static final String BODYTYPE = "BodyType";
		public static final String DERIVATIVE = "Derivative";
		public static final String FUELTYPE = "FuelType";
		public static final String TRANSMISSION = "Transmission";
		public static final String ENGINESIZE = "EngineSize";
		public static final String GLASSCARCODE = "GlassCarCode";
		public static final String RegistrationDate = "RegistrationDate";
		public static final String MILEAGE = "Mileage";
		public static final String GLASSCODE = "GlassCode";
				
		/**
		 * Adds GlassCode to the search tree table; getVSTSerchValues does not fill it, so rows
		 * written by addVSTDetail leave it NULL.
		 */
		public static final String ALTER_TBLVEHICLESEARCHTREE_TABLE_ADD_GLASSCODE_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD " + GLASSCODE + " TEXT";
	}

	public ContentValues getVSTSerchValues(String year, String plate,
			String make, String model, String bodyType, String derivative,
			String fuelType, String transmission, String engineSize,
			String glassCarCode, String registrationDate, String mileage) {
		// Touches no table: it only maps the twelve arguments to columns for addVSTDetail's
		// insert, and a null argument is stored as NULL.
		ContentValues contentValues = new ContentValues();

		contentValues.put(DB_VST.YEAR, year);
		contentValues.put(DB_VST.PLATE, plate);
		contentValues.put(DB_VST.MAKE, make);
		contentValues.put(DB_VST.MODEL, model);
		contentValues.put(DB_VST.BODYTYPE, bodyType);
		contentValues.put(DB_VST.DERIVATIVE, derivative);
		contentValues.put(DB_VST.FUELTYPE, fuelType);
		contentValues.put(DB_VST.TRANSMISSION, transmission);
		contentValues.put(DB_VST.ENGINESIZE, engineSize);
		contentValues.put(DB_VST.GLASSCARCODE, glassCarCode);
		contentValues.put(DB_VST.RegistrationDate, registrationDate);
		contentValues.put(DB_VST.MILEAGE, mileage);
		
		return contentValues;
	}
}
