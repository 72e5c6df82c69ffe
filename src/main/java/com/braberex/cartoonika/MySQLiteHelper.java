/*
 * Three tables are linked by the package_code text column, not by foreign keys, so a package's
 * stickers and orders are found by matching codes. Every public method opens the database, runs
 * one statement or query, and closes it again, so callers hold no connection between calls. Rows
 * read back are turned into objects by two private helpers, one for stickers and one for packages.
 */
package com.braberex.cartoonika;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: sticker packages, their stickers and the orders of bought packages.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops all three tables,
	 * so downloaded packages, stickers and orders are lost.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "cartoonika";

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// packages.id has no AUTOINCREMENT and takes the id the caller supplies, while stickers
		// and orders get their ids from SQLite.
		db.execSQL("CREATE TABLE packages (id INTEGER PRIMARY KEY, category_id INTEGER, package_code TEXT, "
				+ "title TEXT, description TEXT, thumbnail TEXT, price INTEGER)");
		db.execSQL("CREATE TABLE stickers (id INTEGER PRIMARY KEY AUTOINCREMENT, package_code TEXT, thumbnail TEXT)");
		db.execSQL("CREATE TABLE orders (id INTEGER PRIMARY KEY AUTOINCREMENT, package_code TEXT, device_serial TEXT, "
				+ "device_model TEXT, bazar_token TEXT, purchase_time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS packages");
		db.execSQL("DROP TABLE IF EXISTS stickers");
		db.execSQL("DROP TABLE IF EXISTS orders");
		onCreate(db);
	}

	/**
	 * A package whose id is already stored stays as it was.
	 */
	public void addPackage(Package pack) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", pack.getId());
		values.put("category_id", pack.getCategory_id());
		values.put("package_code", pack.getPackage_code());
		values.put("title", pack.getTitle());
		values.put("description", pack.getDescription());
		values.put("thumbnail", pack.getThumbnail());
		values.put("price", pack.getPrice());
		// With CONFLICT_IGNORE, an insert whose id already exists returns -1 and leaves the stored
		// row unchanged.
		db.insertWithOnConflict("packages", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		db.close();
	}

	public void addSticker(Sticker sticker) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("package_code", sticker.getPackage_code());
		values.put("thumbnail", sticker.getThumbnail());
		// Nothing checks for an equal row, so adding the same sticker twice stores two rows with
		// different ids.
		db.insert("stickers", null, values);
		db.close();
	}

	public void addOrder(Order order) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("package_code", order.getPackage_code());
		values.put("device_serial", order.getDevice_serial());
		values.put("device_model", order.getDevice_model());
		values.put("bazar_token", order.getBazar_token());
		values.put("purchase_time", order.getPurchase_time());
		db.insert("orders", null, values);
		db.close();
	}

	/**
	 * Returns null when no sticker has that id.
	 */
	public Sticker getSticker(int id) {
		List<Sticker> list = stickers("SELECT id, package_code, thumbnail FROM stickers WHERE id = ?",
				new String[] { String.valueOf(id) });
		// id is the primary key, so the list holds zero or one sticker.
		return list.isEmpty() ? null : list.get(0);
	}

	public List<Sticker> getAllSticker() {
		return stickers("SELECT id, package_code, thumbnail FROM stickers ORDER BY id", null);
	}

	/**
	 * The stickers of the package with that id, in the order they were added.
	 */
	public List<Sticker> getStikersInPackage(int packageId) {
		// AUTOINCREMENT ids only grow, so ordering by s.id gives insertion order.
		return stickers("SELECT s.id, s.package_code, s.thumbnail FROM stickers s JOIN packages p "
				+ "ON s.package_code = p.package_code WHERE p.id = ? ORDER BY s.id",
				new String[] { String.valueOf(packageId) });
	}

	public List<Package> getPacksWhereCategoryIs(int categoryId) {
		return packages("SELECT * FROM packages WHERE category_id = ? ORDER BY id",
				new String[] { String.valueOf(categoryId) });
	}

	public List<Package> getAllPackages() {
		return packages("SELECT * FROM packages ORDER BY id", null);
	}

	private List<Sticker> stickers(String sql, String[] args) {
		List<Sticker> list = new ArrayList<Sticker>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			// Columns are read by position, so every query passed here must select id,
			// package_code and thumbnail in that order.
			Sticker sticker = new Sticker(cursor.getString(1), cursor.getString(2));
			sticker.setId(cursor.getInt(0));
			list.add(sticker);
		}
		cursor.close();
		db.close();
		return list;
	}

	private List<Package> packages(String sql, String[] args) {
		List<Package> list = new ArrayList<Package>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext()) {
			// Columns are found by name, so SELECT * works whatever the table's column order; the
			// values go to the constructor as id, category, code, title, description, thumbnail,
			// price.
			list.add(new Package(c.getInt(c.getColumnIndex("id")), c.getInt(c.getColumnIndex("category_id")),
					c.getString(c.getColumnIndex("package_code")), c.getString(c.getColumnIndex("title")),
					c.getString(c.getColumnIndex("description")), c.getString(c.getColumnIndex("thumbnail")),
					c.getInt(c.getColumnIndex("price"))));
		}
		c.close();
		db.close();
		return list;
	}
}
