/*
 * Lets the user pick the album that a pending upload goes to. The list holds a "Recent Feed"
 * entry, then the albums from the application's Facebook helper, then a null placeholder that the
 * adapter draws as a footer showing the album count. Each edit of the search box rebuilds the
 * adapter from the albums whose names start with the typed text, ignoring case. Tapping a row
 * uploads the single bitmap in DisplayPhotoSelected4Uploading.bitmapEffect or, when that is null,
 * every path in ListThumbImagesActivity.batchUploadFilesPath, and then returns to MainActivity.
 */
package com.raltetor.photobox.activity.feature;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.MainActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.WeaverPhotoBoxApplication;
import com.raltetor.photobox.datastruct.Album;
import com.raltetor.photobox.util.FPDDataCache;
import com.raltetor.photobox.util.ImageCompress;
import com.raltetor.photobox.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectAlbumActivity extends BaseActivity implements
		View.OnClickListener {

	private ProgressDialog prgdialog;
	private TextView noresult;
	private EditText searchText;
	private ProgressBar pgBar;
	private Context context;
	private Button RightButton;
	private String albumCover, mynotes;
	private ListView listView;
	public LayoutInflater inflater;
	/**
	 * Full, unfiltered list, built once in initWidget: index 0 is the Recent Feed entry and the
	 * last element is the null footer placeholder.
	 */
	private List<Album> selectAlbumsList = new ArrayList<Album>();
	/**
	 * Names of selectAlbumsList minus the footer, in the same order, so index i here names
	 * selectAlbumsList index i; a null name is stored as "".
	 */
	private ArrayList<String> albumsNameList = new ArrayList<String>();
	public SelectAlbumAdapter selectAlbumAdapter;
	private Bitmap selectedphoto;
	private FPDDataCache fpdDataCache;
	/**
	 * Scratch fields written by each batch decode callback; their values are only meaningful
	 * inside the call that just set them.
	 */
	private Bitmap bmpFromPath;
	private int rotate, bmpwidth, bmpheight;
	private ExifInterface myPhotoEI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(15, " ===== SelectAlbumActivity onCreate() ====");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_album_layout);
		prgdialog = new ProgressDialog(this);
		fpdDataCache = application.getFPDDataCache();
		// A non-null bitmap selects single-photo mode in the row click handlers; null falls
		// through to the batch path list.
		selectedphoto = DisplayPhotoSelected4Uploading.bitmapEffect;
		mynotes = getIntent().getStringExtra("notes");
		// initWidget must run before the adapter is built, because it sets context, which the
		// adapter needs for its inflater, and listView, which the adapter is attached to.
		initWidget();
		selectAlbumAdapter = new SelectAlbumAdapter(context, selectAlbumsList);
		listView.setAdapter(selectAlbumAdapter);
		listView.setVisibility(View.VISIBLE);
		pgBar.setVisibility(View.GONE);
	}

	public void initWidget() {

		context = this;
		pgBar = (ProgressBar) findViewById(R.id.select_album_pgbar);
		RightButton = (Button) findViewById(R.id.select_album_new);
		RightButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.select_album_list);
		// Only the name is set; getView recognises this entry by that name and uploads to the
		// user's UID rather than an album id.
		Album recentFeed = new Album(null, "Recent Feed", null, null, null);
		selectAlbumsList.add(recentFeed);
		selectAlbumsList.addAll(application.getFPDfacebookUtil().MyalbumsList);

		/** Add a Null object to list as footer view place holder */
		selectAlbumsList.add(null);
		int length = selectAlbumsList.size();
		// Stopping at length - 1 skips the null footer, which would throw on album.name; for
		// Recent Feed plus 3 albums plus null, 5 entries yield 4 names.
		for (int i = 0; i < length - 1; i++) {
			Album album = selectAlbumsList.get(i);
			// Storing "" keeps regionMatches from failing on null, and "" never matches a
			// non-blank query because the compared region would run past its end.
			if (album.name == null) {
				albumsNameList.add("");
				continue;
			} else
				albumsNameList.add(album.name);
		}
		noresult = (TextView) findViewById(R.id.select_album_noresult);
		searchText = (EditText) findViewById(R.id.select_album_search);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke is tracked and triggers a full refilter of the list.
				tracker.trackEvent("SelectAlbum", "Search", null, 0);
				searchListView(s.toString());
			}

		});

	}

	/**
	 * A null, empty or whitespace-only query restores the full list. Otherwise a name matches when
	 * its first value.length() characters equal the query ignoring case, so "hol" matches "Holiday
	 * 2" but not "My holiday". Matches are added in name-list order, and the footer is appended
	 * only when at least one album matched.
	 */
	private void searchListView(String value) {
		int count = 0;
		Album searchalbum = new Album();
		int listlength = 0;
		if (value == null || (value != null && (value.trim().length() == 0))) {
			noresult.setVisibility(View.GONE);
			selectAlbumAdapter = new SelectAlbumAdapter(context,
					selectAlbumsList);
			listView.setAdapter(selectAlbumAdapter);
			listView.setVisibility(View.VISIBLE);
			return;
		}
		ArrayList<String> tmpList = new ArrayList<String>();
		List<Album> searchListofAlbums = new ArrayList<Album>();
		for (String item : albumsNameList) {
			// regionMatches returns false when the name is shorter than the query, so a query
			// longer than every name finds nothing.
			if (item.regionMatches(true, 0, value, 0, value.length())) {
				count++;
				tmpList.add(item);
				// The names are the albums' own name references, so the == test finds the album
				// that supplied the name; when several qualify, the last one in the list is kept.
				for (Album album : selectAlbumsList) {
					// The null check skips the footer placeholder at the end of the list.
					if (album != null && tmpList.get(count - 1) == album.name) {
						searchalbum = album;
					}
				}
				searchListofAlbums.add(searchalbum);
			}
		}
		listlength = searchListofAlbums.size();
		// With no matches, the list is hidden and the no-result label is shown, and the old
		// adapter stays attached to the hidden list.
		if (listlength == 0) {
			noresult.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			/** Add a Null object to list as footer view place holder */
			searchListofAlbums.add(null);
			noresult.setVisibility(View.GONE);
			selectAlbumAdapter = new SelectAlbumAdapter(context,
					searchListofAlbums);
			listView.setAdapter(selectAlbumAdapter);
			listView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Only the New album button is handled; it forwards the notes extra so the create screen
		// can upload with them.
		switch (v.getId()) {
			case R.id.select_album_new:
				tracker.trackEvent("SelectAlbum", "ToCreateNewAlbum", null, 0);
				intent = new Intent();
				intent.setClass(this, CreateNewAlbumActivity.class);
				intent.putExtra("notes", mynotes);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(10, "#######################SelectAlbumActivity Destroy!");
		selectAlbumsList = null;
		albumsNameList = null;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 获取横屏
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 获取竖屏
		}
	}

	/**
	 * Each getView call inflates a new row and ignores convertView, choosing one of three layouts:
	 * the footer for the last position, the Recent Feed row, or an ordinary album row.
	 */
	private class SelectAlbumAdapter extends BaseAdapter {
		public List<Album> albums;

		public SelectAlbumAdapter(Context context, List<Album> listofalbums) {
			albums = listofalbums;
			// Sets the activity's shared inflater field, which getView uses for all three row
			// types.
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return albums.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;

			// The last position is always drawn as the footer and never as an album; the count is
			// size - 1, so the full list of Recent Feed plus 3 albums plus null shows "4".
			if (position == (albums.size() - 1)) {

				/** Footer view place holder */
				view = inflater.inflate(
						R.layout.public_savedphotos_list_footer, null);
				AlbumsHolder holder = new AlbumsHolder();
				holder.albumsNumber = (TextView) view
						.findViewById(R.id.saved_albums_number);
				int albumsnumber = albums.size() - 1;
				String number4view = "" + albumsnumber;
				holder.albumsNumber.setText(number4view);

			} else if (albums.get(position).getName() == "Recent Feed") {
				// Recent Feed uploads use the user's UID in place of an album id.
				final String albumId = WeaverPhotoBoxApplication.userUID;
				view = inflater.inflate(
						R.layout.minephotos_list_album_item_layout,
						null);
				AlbumsHolder holder = new AlbumsHolder();
				holder.cover = (ImageView) view
						.findViewById(R.id.minephotos_album_cover);
				holder.albumName = (TextView) view
						.findViewById(R.id.minephotos_album_name);
				holder.picNumber = (TextView) view
						.findViewById(R.id.minephotos_album_picnumber);
				holder.photos = (TextView) view
						.findViewById(R.id.albums_list_item_info);
				holder.downloadButton = (ImageView) view
						.findViewById(R.id.minephotos_download_button);
				holder.downloadButton.setVisibility(View.GONE);
				holder.albumName.setText(R.string.view_feedphotos);
				holder.cover.setImageResource(R.drawable.photofeed);
				holder.picNumber.setVisibility(View.GONE);
				holder.photos.setVisibility(View.GONE);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tracker.trackEvent("SelectAlbum", "Select RecentFeed", null, 0);
						// Disables the New album button as soon as an upload is chosen; when both
						// upload sources are null the click does nothing beyond this and the log
						// line.
						RightButton.setEnabled(false);
						Log.e(10, "Upload Start ! Aulbum name:"
								+ albums.get(position).getName());
						if (selectedphoto != null) {
							prgdialog.setMessage("Upload to Facebook!");
							prgdialog.show();
							// Hides any keyboard opened by the search box before leaving the
							// screen.
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
							fpdDataCache.uploadPhoto(selectedphoto,
									albumId, mynotes);
							prgdialog.dismiss();
							Intent intent = new Intent(
									SelectAlbumActivity.this,
									MainActivity.class);
							// CLEAR_TOP with SINGLE_TOP returns to the existing MainActivity in
							// the task and finishes the activities above it, delivering the intent
							// to that instance instead of creating a new one.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							Toast.makeText(SelectAlbumActivity.this, "Done!",
									Toast.LENGTH_LONG).show();
						} else if (ListThumbImagesActivity.batchUploadFilesPath != null) {
							// Each path is queued as its own upload, with an empty notes argument,
							// together with a callback that turns the file into a bitmap when
							// FPDDataCache calls it.
							int mylength = ListThumbImagesActivity.batchUploadFilesPath.size();
							prgdialog.setMessage("Uploading " + mylength + " pictures");
							prgdialog.show();
							for (int i = 0; i < mylength; i++) {
								final String path = ListThumbImagesActivity.batchUploadFilesPath.get(i);
								fpdDataCache.uploadPhoto(
										new FPDDataCache.BatchCallBack() {

											@Override
											public Bitmap getBitmapFromPath(
													String filepath) {
												BitmapFactory.Options opts = new BitmapFactory.Options();
												// A bounds-only decode fills outWidth and outHeight
												// without allocating pixels, so the sample size can
												// be chosen before the real decode.
												opts.inJustDecodeBounds = true;
												BitmapFactory.decodeFile(
														filepath,
														opts);
												// The real decode keeps one pixel in every
												// inSampleSize along each side; with 4, a 3264x2448
												// file decodes to 816x612.
												opts.inSampleSize = ImageCompress.computeSampleSize(
														opts,
														-1,
														691200);
												opts.inJustDecodeBounds = false;
												try {
													bmpFromPath = BitmapFactory.decodeFile(
																	filepath,
																	opts);
													// A file that cannot be decoded yields null to
													// FPDDataCache instead of a bitmap.
													if (bmpFromPath == null)
														return null;
													Matrix matrix = new Matrix();
													// Reset before the EXIF read, so a read that throws
													// leaves 0 rather than another file's value.
													rotate = 0;
													try {
														myPhotoEI = new ExifInterface(
																filepath);
														int orientation = myPhotoEI
																.getAttributeInt(
																		ExifInterface.TAG_ORIENTATION,
																		ExifInterface.ORIENTATION_UNDEFINED);
														// Only the three plain rotation tags turn the image;
														// undefined, normal and mirrored values leave rotate
														// at 0.
														switch (orientation) {
														case ExifInterface.ORIENTATION_ROTATE_90:
															rotate = 90;
															break;
														case ExifInterface.ORIENTATION_ROTATE_180:
															rotate = 180;
															break;
														case ExifInterface.ORIENTATION_ROTATE_270:
															rotate = 270;
															break;
														default:
															break;
														}
													} catch (IOException e) {
														e.printStackTrace();
													}
													Log.e(10,
															"############### SelectAlbum Rotate: "
																	+ rotate);
													matrix.postRotate(rotate);
													bmpwidth = bmpFromPath.getWidth();
													bmpheight = bmpFromPath.getHeight();
													// The matrix applies the EXIF rotation, so for 90
													// degrees an 816x612 decode comes back as 612x816;
													// the final true enables filtering while the pixels
													// are transformed.
													return Bitmap
															.createBitmap(
																	bmpFromPath,
																	0,
																	0,
																	bmpwidth,
																	bmpheight,
																	matrix,
																	true);
												} catch (OutOfMemoryError err) {
													err.printStackTrace();
													return null;
												}
											}
										},
										path,
										albumId, "");

							}
							// The shared list is cleared after every path is queued, so a later
							// tap finds no batch unless new paths are set.
							ListThumbImagesActivity.batchUploadFilesPath = null;
							prgdialog.dismiss();
							Intent intent = new Intent(
									SelectAlbumActivity.this,
									MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							Toast.makeText(SelectAlbumActivity.this,
									"Uploading in background!", Toast.LENGTH_LONG)
									.show();
						}
					}
				});

			} else {
				Album album = albums.get(position);
				String albumName = album.getName();
				// Ordinary albums upload to their own id, which the click handler below captures.
				final String albumId = album.getId();
				// albumCover is a shared field overwritten for every row drawn; it is read only
				// within this call.
				albumCover = album.getCover_photoID();
				String picNumber = album.getCount();
				AlbumsHolder holder = new AlbumsHolder();
				view = inflater.inflate(
						R.layout.minephotos_list_album_item_layout,
						null);
				holder.cover = (ImageView) view
						.findViewById(R.id.minephotos_album_cover);
				holder.albumName = (TextView) view
						.findViewById(R.id.minephotos_album_name);
				holder.picNumber = (TextView) view
						.findViewById(R.id.minephotos_album_picnumber);
				holder.downloadButton = (ImageView) view
						.findViewById(R.id.minephotos_download_button);
				holder.downloadButton.setVisibility(View.GONE);
				view.setTag(holder);
				holder.albumName.setText(albumName);

				// The cached cover bitmap is used only when the album has both a cover photo id
				// and a loaded bitmap; otherwise the default picture is shown.
				if (albumCover != null) {
					if (album.coverBitmapImg != null) {
						Log.e(10, "==== got bitmap ====");
						holder.cover.setImageBitmap(album.coverBitmapImg);
					} else {
						holder.cover
								.setImageResource(R.drawable.fb_defaultphoto);
					}
				} else {
					holder.cover.setImageResource(R.drawable.fb_defaultphoto);
				}
				// A missing count is shown as "0".
				if (picNumber == null) {
					holder.picNumber.setText("0");
				} else {
					holder.picNumber.setText(picNumber);
				}
				
				// Same flow as the Recent Feed handler, including the identical decode and EXIF
				// rotation callback, but the uploads go to this album's id.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tracker.trackEvent("SelectAlbum", "Select OtherAlbum", null, 0);
						RightButton.setEnabled(false);
						Log.e(10, "Upload Start ! Aulbum name:"
								+ albums.get(position).getName());
						if (selectedphoto != null) {
							prgdialog.setMessage("Upload to Facebook!");
							prgdialog.show();
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
							fpdDataCache.uploadPhoto(selectedphoto,
									albumId, mynotes);
							prgdialog.dismiss();
							Intent intent = new Intent(
									SelectAlbumActivity.this,
									MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							Toast.makeText(SelectAlbumActivity.this, "Done!",
									Toast.LENGTH_LONG).show();
						} else if (ListThumbImagesActivity.batchUploadFilesPath != null) {
							int mylength = ListThumbImagesActivity.batchUploadFilesPath.size();
							prgdialog.setMessage("Uploading " + mylength + " pictures");
							prgdialog.show();
							for (int i = 0; i < mylength; i++) {
								final String path = ListThumbImagesActivity.batchUploadFilesPath.get(i);
								fpdDataCache.uploadPhoto(
										new FPDDataCache.BatchCallBack() {

											@Override
											public Bitmap getBitmapFromPath(
													String filepath) {
												BitmapFactory.Options opts = new BitmapFactory.Options();
												opts.inJustDecodeBounds = true;
												BitmapFactory.decodeFile(
														filepath,
														opts);
												opts.inSampleSize = ImageCompress.computeSampleSize(
														opts,
														-1,
														691200);
												opts.inJustDecodeBounds = false;
												try {
													bmpFromPath = BitmapFactory.decodeFile(
																	filepath,
																	opts);
													if (bmpFromPath == null)
														return null;
													Matrix matrix = new Matrix();
													rotate = 0;
													try {
														myPhotoEI = new ExifInterface(
																filepath);
														int orientation = myPhotoEI
																.getAttributeInt(
																		ExifInterface.TAG_ORIENTATION,
																		ExifInterface.ORIENTATION_UNDEFINED);
														switch (orientation) {
														case ExifInterface.ORIENTATION_ROTATE_90:
															rotate = 90;
															break;
														case ExifInterface.ORIENTATION_ROTATE_180:
															rotate = 180;
															break;
														case ExifInterface.ORIENTATION_ROTATE_270:
															rotate = 270;
															break;
														default:
															break;
														}
													} catch (IOException e) {
														e.printStackTrace();
													}
													Log.e(10,
															"############### SelectAlbum Rotate: "
																	+ rotate);
													matrix.postRotate(rotate);
													bmpwidth = bmpFromPath.getWidth();
													bmpheight = bmpFromPath.getHeight();
													return Bitmap
															.createBitmap(
																	bmpFromPath,
																	0,
																	0,
																	bmpwidth,
																	bmpheight,
																	matrix,
																	true);
												} catch (OutOfMemoryError err) {
													err.printStackTrace();
													return null;
												}
											}
										},
										path,
										albumId, "");

							}
							ListThumbImagesActivity.batchUploadFilesPath = null;
							prgdialog.dismiss();
							Intent intent = new Intent(
									SelectAlbumActivity.this,
									MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							Toast.makeText(SelectAlbumActivity.this,
									"Uploading in background!", Toast.LENGTH_LONG)
									.show();
						}
					}
				});
			}
			return view;
		}
	}

	/**
	 * View references for a row; only ordinary album rows store the holder as the view's tag,
	 * while the other row types fill one and then drop it.
	 */
	class AlbumsHolder {
		public ImageView cover;
		public TextView albumName;
		public TextView picNumber;
		public TextView photos;
		public TextView albumsNumber;
		public ImageView downloadButton;
	}
}
