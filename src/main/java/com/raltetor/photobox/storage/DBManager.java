/*
 * Stores downloaded albums and photos in two tables reached through DBHelper, and keeps running
 * download totals in preferences. writePhotoList stores each photo's JPEG and then the album row,
 * with a count it computes from PhotoList, so PhotoCount follows the photos actually saved.
 * Deletes and moves recompute that count the same way. Reads decode the stored image bytes back
 * into bitmaps, either at full size or as a reduced thumbnail.
 */
package com.raltetor.photobox.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raltetor.photobox.datastruct.Album;
import com.raltetor.photobox.datastruct.Photo;
import com.raltetor.photobox.util.ImageCompress;
import com.raltetor.photobox.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded albums and photos, kept in DBHelper's database on the SD card (tables AlbumList
 * and PhotoList). Each call opens the database again if closeDB closed it.
 * The download statistics have no table; they are kept in the SharedPreferences file
 * "PhotoBoxDownloadStats".
 */
public class DBManager {

	private static final String STATS_PREFS = "PhotoBoxDownloadStats";
	private static final String STATS_PHOTOS = "PhotosDownloaded";
	private static final String STATS_BYTES = "BytesDownloaded";
	// A thumbnail (type 0) is decoded at the power-of-2 sample that gives at most 256 x 256 pixels.
	private static final int THUMBNAIL_MAX_PIXELS = 256 * 256;
	/**
	 * Also passed when compressing PNG covers, where Android ignores the quality value because PNG
	 * is lossless.
	 */
	private static final int JPEG_QUALITY = 90;

	private DBHelper helper;
	/**
	 * The totals outlive the database rows: closeDB and the deletes leave them as they are, and
	 * only resetDownloaded zeroes them.
	 */
	private SharedPreferences stats;

	public DBManager(Context context) {
		helper = new DBHelper();
		stats = context.getSharedPreferences(STATS_PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * All saved albums, oldest written first, each with albumId, name, count and its cover in
	 * coverBitmapImg.
	 */
	public List<Album> getAlbumList() {
		List<Album> albumList = new ArrayList<Album>();
		Cursor c = helper.open().rawQuery(
				"SELECT AlbumID, AlbumName, PhotoCount, CoverImage FROM AlbumList ORDER BY rowid", null);
		try {
			while (c.moveToNext()) {
				// Covers are decoded at full size (type 1); a NULL CoverImage gives a null cover.
				albumList.add(new Album(c.getString(0), c.getString(1), c.getString(2), null,
						toBitmap(c.getBlob(3), 1)));
			}
		} finally {
			c.close();
		}
		return albumList;
	}

	/**
	 * type 0: the photos of album id, each with its full bitmap in photo.
	 * type 1: the photo whose id is id, without its bitmap (at most one).
	 * Photos carry photoId, sourceURL, albumId, desc and photoSize (bytes, as text). Never null.
	 */
	public List<Photo> getPhotoList(String id, Integer type) {
		List<Photo> photoList = new ArrayList<Photo>();
		Cursor c;
		// type is unboxed, so it must not be null; only 0 selects by album, and every other value
		// selects by photo id.
		if (type == 0) {
			c = helper.open().rawQuery(
					"SELECT PhotoID, URL, AlbumID, Description, SIZE, Photo FROM PhotoList WHERE AlbumID = ? ORDER BY rowid",
					new String[]{id});
		} else {
			// This query leaves out the Photo blob, so lookups such as writePhotoList's check
			// decode no image.
			c = helper.open().rawQuery(
					"SELECT PhotoID, URL, AlbumID, Description, SIZE FROM PhotoList WHERE PhotoID = ?",
					new String[]{id});
		}
		try {
			while (c.moveToNext()) {
				Bitmap bitmap = null;
				// Column 5 exists only in the type 0 query, so the blob is read only then.
				if (type == 0) {
					bitmap = toBitmap(c.getBlob(5), 1);
				}
				Photo photo = new Photo(c.getString(0), c.getString(2), c.getString(3), bitmap);
				photo.sourceURL = c.getString(1);
				// SIZE holds the JPEG's byte length as text, as writePhotoList stores it.
				photo.photoSize = c.getString(4);
				photoList.add(photo);
			}
		} finally {
			c.close();
		}
		return photoList;
	}

	/**
	 * The stored image of photo id: type 0 a thumbnail, any other type the full photo. null when
	 * the photo is not saved.
	 */
	public Bitmap getBitmap(String id, Integer type) {
		Bitmap bitmap = null;
		Cursor c = helper.open().rawQuery("SELECT Photo FROM PhotoList WHERE PhotoID = ?", new String[]{id});
		try {
			// Only the first matching row is used.
			if (c.moveToFirst()) {
				bitmap = toBitmap(c.getBlob(0), type);
			}
		} finally {
			c.close();
		}
		return bitmap;
	}

	/**
	 * Saves each photo (id, sourceURL, album, desc, size and its bitmap as JPEG) under album, then
	 * the album (name, cover as PNG, and the number of photos it now holds). PhotoID is the key
	 * of PhotoList, so a photo saved before under another album is moved to this one and the
	 * other album's count is updated. Adds the photos and bytes saved to the download statistics.
	 * An empty list writes nothing.
	 */
	public synchronized void writePhotoList(Album album, List<Photo> photoList) {
		// Returning before the transaction leaves the tables and totals untouched; the method is
		// synchronized so two writers cannot read the same old totals and lose one update, and
		// resetDownloaded takes the same lock.
		if (photoList == null || photoList.isEmpty()) {
			return;
		}
		int photos = 0;
		long bytes = 0;
		List<String> otherAlbums = new ArrayList<String>();
		SQLiteDatabase db = helper.open();
		// All photo rows, the album row and the other albums' counts commit together; if anything
		// throws, endTransaction runs without setTransactionSuccessful and every change made in
		// this call is rolled back.
		db.beginTransaction();
		try {
			for (Photo photo : photoList) {
				// The row is read before it is replaced, because afterwards its old AlbumID is
				// gone. Example: photo p stored under album A and now saved under B adds A here,
				// and A's count is recomputed below.
				List<Photo> stored = getPhotoList(photo.photoId, 1);
				if (!stored.isEmpty() && !album.albumId.equals(stored.get(0).albumId)) {
					otherAlbums.add(stored.get(0).albumId);
				}
				// The stored size is this JPEG's length, not any earlier SIZE value.
				byte[] image = toBytes(photo.photo, Bitmap.CompressFormat.JPEG);
				ContentValues cv = new ContentValues();
				cv.put("PhotoID", photo.photoId);
				cv.put("URL", photo.sourceURL);
				cv.put("AlbumID", album.albumId);
				cv.put("Description", photo.desc);
				cv.put("SIZE", String.valueOf(image.length));
				cv.put("Photo", image);
				db.replace("PhotoList", null, cv);
				// Re-saved photos count too, so the totals grow each time the same photo is
				// written again.
				photos++;
				bytes += image.length;
			}
			ContentValues cv = new ContentValues();
			cv.put("AlbumID", album.albumId);
			cv.put("AlbumName", album.name);
			// Counted after the inserts and inside the transaction, which sees its own writes, so
			// the count also includes photos already in the album from earlier calls.
			cv.put("PhotoCount", String.valueOf(countPhotos(album.albumId)));
			cv.put("CoverImage", toBytes(album.coverBitmapImg, Bitmap.CompressFormat.PNG));
			db.replace("AlbumList", null, cv);
			// An album may appear more than once here; recounting it gives the same result.
			for (String otherAlbum : otherAlbums) {
				updatePhotoCount(otherAlbum);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Written only after the commit, because a failure above throws out of the finally block
		// and skips this. Example: totals of 10 photos and 5000 bytes, plus two JPEGs of 1200 and
		// 800 bytes, become 12 and 7000.
		stats.edit()
				.putInt(STATS_PHOTOS, getPhotosDownloaded() + photos)
				.putLong(STATS_BYTES, getBytesDowloaded() + bytes)
				.commit();
		Log.d(14, "DBManager:writePhotoList(): " + photos + " photo(s), " + bytes + " bytes in " + album.albumId);
	}

	/**
	 * Removes the album and all its photos.
	 */
	public void deleteAlbum(String albumId) {
		SQLiteDatabase db = helper.open();
		// Photos are deleted before the album, each as its own statement outside any transaction.
		db.delete("PhotoList", "AlbumID = ?", new String[]{albumId});
		db.delete("AlbumList", "AlbumID = ?", new String[]{albumId});
	}

	/**
	 * Removes the photo from the album and updates the album's count.
	 */
	public void deletePhoto(String albumId, String photoId) {
		// Only a row with both ids matches; the count is recomputed even when nothing was deleted.
		helper.open().delete("PhotoList", "AlbumID = ? AND PhotoID = ?", new String[]{albumId, photoId});
		updatePhotoCount(albumId);
	}

	public int getAlbumCount() {
		return count("SELECT COUNT(*) FROM AlbumList", null);
	}

	public int getPhotoCount() {
		return count("SELECT COUNT(*) FROM PhotoList", null);
	}

	/**
	 * Length in bytes of the database file.
	 */
	public long getDataBaseSize() {
		// Opens the database if needed, only to learn its file path.
		return new File(helper.open().getPath()).length();
	}

	public void closeDB() {
		helper.close();
	}

	public int getPhotosDownloaded() {
		return stats.getInt(STATS_PHOTOS, 0);
	}

	public long getBytesDowloaded() {
		return stats.getLong(STATS_BYTES, 0);
	}

	public synchronized void resetDownloaded() {
		stats.edit().putInt(STATS_PHOTOS, 0).putLong(STATS_BYTES, 0).commit();
	}

	private int countPhotos(String albumId) {
		return count("SELECT COUNT(*) FROM PhotoList WHERE AlbumID = ?", new String[]{albumId});
	}

	private void updatePhotoCount(String albumId) {
		ContentValues cv = new ContentValues();
		cv.put("PhotoCount", String.valueOf(countPhotos(albumId)));
		helper.open().update("AlbumList", cv, "AlbumID = ?", new String[]{albumId});
	}

	private int count(String sql, String[] args) {
		// Stays 0 when the query yields no row.
		int count = 0;
		Cursor c = helper.open().rawQuery(sql, args);
		try {
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}
		} finally {
			c.close();
		}
		return count;
	}

	private byte[] toBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
		if (bitmap == null) {
			// A null bitmap gives null, which the column stores as NULL.
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, JPEG_QUALITY, out);
		return out.toByteArray();
	}

	private Bitmap toBitmap(byte[] data, Integer type) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// type is unboxed here as well, so it must not be null.
		if (type == 0) {
			// The first decode only fills outWidth and outHeight. Example: a 1024 x 768 photo
			// tries sample 1 (786432 pixels), 2 (196608) and 4 (256 x 192 = 49152, at most 65536),
			// so it decodes at 4.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = ImageCompress.computeSampleSize(options, -1, THUMBNAIL_MAX_PIXELS);
			options.inJustDecodeBounds = false;
		}
		// BitmapFactory returns null for bytes it cannot decode.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
