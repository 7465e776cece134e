/*
 * Builds two parallel lists, folder paths and image counts, from one media-store query in
 * onCreate, then shows them in a ListView under a header that cannot be clicked. The lists are
 * filled once, before the adapter is set, and never change afterwards, so the adapter reads them
 * directly. The incoming intent's flags carry the mode and are copied onto the intent for
 * ListThumbImagesActivity, together with the folder path.
 */
package com.raltetor.photobox.activity.feature;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the folders of the phone that hold images, one row per folder. A tap opens that folder's
 * thumbnails in ListThumbImagesActivity, forwarding the mode flag this screen was started with
 * (2: one photo, 3: batch upload).
 */
public class ListFoldersContainImagesActivity extends BaseActivity {
	
	private int fromItentFlag;
	private ListView folderList;
	private ArrayList<String> folderPaths=new ArrayList<String>();
	private ArrayList<Integer> imageCounts=new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The mode travels as intent flags rather than as an extra.
		fromItentFlag=getIntent().getFlags();
		
		folderList=new ListView(this);
		// The header goes in before the adapter; it is not a selectable row.
		View header=LayoutInflater.from(this).inflate(R.layout.header_of_list_folders, null);
		folderList.addHeaderView(header, null, false);
		setContentView(folderList);
		
		listFolders();
		folderList.setAdapter(new FolderAdapter());
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition skips the header, so this is the folder path of the row.
				String folderPath=(String) parent.getItemAtPosition(position);
				Intent intent=new Intent();
				// addFlags on a new Intent reproduces the incoming flags exactly, so the next
				// screen reads the same mode.
				intent.addFlags(fromItentFlag);
				intent.putExtra("tempfolderpath", folderPath);
				intent.setClass(ListFoldersContainImagesActivity.this, ListThumbImagesActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Groups the media store's images by the folder of their file (DATA), the folder that
	 * ListThumbImagesActivity lists again to find them.
	 */
	private void listFolders(){
		// Each folder is added when its first image is seen, so sorting by DATA puts the rows in
		// path order.
		Cursor cursor=getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				new String[]{MediaStore.Images.Media.DATA}, 
				null, 
				null, 
				MediaStore.Images.Media.DATA);
		// query returns null when the provider is unavailable; the list then shows only the
		// header.
		if(cursor==null)
			return;
		int dataColumnIndex=cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		while(cursor.moveToNext()){
			String data=cursor.getString(dataColumnIndex);
			if(data==null)
				continue;
			String folder=new File(data).getParent();
			if(folder==null)
				continue;
			// folderPaths and imageCounts stay index-aligned because they only ever grow together
			// here.
			int index=folderPaths.indexOf(folder);
			if(index<0){
				folderPaths.add(folder);
				imageCounts.add(1);
			}else{
				// For example, three images in /sdcard/DCIM/Camera give one row whose count goes
				// 1, 2, 3.
				imageCounts.set(index, imageCounts.get(index)+1);
			}
		}
		cursor.close();
	}
	
	/**
	 * Keeps a row's two text views in its tag, so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView title;
		TextView info;
	}
	
	public class FolderAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		
		public FolderAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount() {
			return folderPaths.size();
		}
		
		/**
		 * Returns the path string, which the click listener casts back to String.
		 */
		public Object getItem(int position) {
			return folderPaths.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_folders_contain_images, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the last path segment is shown, so /sdcard/DCIM/Camera reads as Camera.
			holder.title.setText(new File(folderPaths.get(position)).getName());
			// The empty-string concatenation makes setText get text, not an int that it would take
			// as a resource id.
			holder.info.setText(""+imageCounts.get(position));
			return convertView;
		}
	}
}
