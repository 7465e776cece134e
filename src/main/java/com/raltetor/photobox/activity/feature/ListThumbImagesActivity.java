/*
 * Shows the image files of one folder as a grid of square, EXIF-rotated thumbnails and lets the
 * user pick photos from it. A background thread matches each file name to a media-store row,
 * fetches its thumbnail and posts an item to a UI-thread handler, which appends it to the list
 * behind the adapter. When the first screens are done, the handler starts a second thread that
 * keeps loading ahead of the last visible cell while the grid is idle. The threads share the file
 * arrays, counters and flags as plain fields, and ACTIVITYDESTROY, set in onDestroy, makes both
 * loaders stop. The intent's flags choose between picking one photo to view and collecting many
 * for SelectAlbumActivity.
 */
package com.raltetor.photobox.activity.feature;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.raltetor.photobox.BaseActivity;
import com.raltetor.photobox.R;
import com.raltetor.photobox.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ListThumbImagesActivity extends BaseActivity {
	final int LISTIMAGE=30265;
	final int STARTLISTIMAGE=37927;
	final int SCROLLDOWNTHREAD=1973;
	/**
	 * Filled by the Next button with the paths of the checked items, in grid order, just before
	 * SelectAlbumActivity starts. The paths are not put in that intent, only in this static list,
	 * which is replaced on each click.
	 */
	public static ArrayList<String> batchUploadFilesPath;
	public GridView imagegrid;
	/**
	 * File names by folder index. GetThumbImage sets an entry to null once that file is loaded,
	 * and the scroll loader loads a batch only while the next name is still non-null.
	 */
	private String[] fileNames;
	private String[] filePath;
	private String whereClause;
	/**
	 * Number of entries in the folder, set last in initialize. Every loader index stays below it.
	 */
	private int fileCount;
	/**
	 * One past the last visible grid position, updated by onScroll once the first pass is over.
	 * The scroll loader keeps up to perloadSize items beyond it.
	 */
	private int lastVisibleItem;
	private int fromItentFlag;
	private ArrayList<String> imageNames=new ArrayList<String>();
	private String folderPath;
	/**
	 * Cells per screen. The first pass loads three screens, 45 files, before scrolling takes over.
	 */
	private final int screen_size=15;
	/**
	 * How many loaded items the scroll loader tries to keep ahead of lastVisibleItem.
	 */
	private final int perloadSize=30;
	/**
	 * Becomes true when the first pass ends. Until then, scroll events update neither
	 * lastVisibleItem nor SCROLL.
	 */
	private boolean SCROLLLISTENING=false;
	/**
	 * True only when the folder has more than 45 files. Then each first-pass miss is replaced by a
	 * later file.
	 */
	private boolean NEEDBACKLIST=false;
	/**
	 * True while the grid is dragged or flung. The scroll loader loads nothing while it is set.
	 */
	private boolean SCROLL=false;
	
	private int initStartNumber;
	/**
	 * Count of items made by GetThumbImage. It is incremented on the loader thread before the item
	 * is posted, so it can run ahead of images.size().
	 */
	private int imagesNumber;

	public ImageAdapter imageAdapter;
	private Bitmap thumbBitmap;
	/**
	 * Shared by both loaders and GetThumbImage. The caller must leave imagecursor on the matched
	 * row before calling GetThumbImage, which reads _ID from it.
	 */
	private Cursor imagecursor, thumbImageCursor;
	private ExifInterface myPhotoEI;
	private boolean ACTIVITYDESTROY=false;
	
	private Button nextBtn;
	final String[] columns = new String[] { MediaStore.Images.Media._ID};
	final String[] thumbcolumns = new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
	final String orderBy=MediaStore.Images.Media._ID;
	
	private Handler startImageHandler;
	
	private int rotate;
	
	class ViewHolder{
		ImageView imageview; 
		CheckBox checkbox;
	}

	private ArrayList<ImageItem> images=new ArrayList<ImageItem>();
	
	/**
	 * One grid cell. id is the index into fileNames and filePath, not the media-store _ID.
	 * selection holds the checkbox state, so recycled views can show it again.
	 */
	class ImageItem{
		Bitmap img;
		boolean selection;
		int id;
		String path;
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_thumb_images);
		
		// Runs on the UI thread. Loader threads post STARTLISTIMAGE with each new thumbnail, which
		// is added here so the grid's list changes only on the UI thread. SCROLLDOWNTHREAD starts
		// the loader once the first pass is done.
		startImageHandler=new Handler(){  
	        @Override  
	        public void handleMessage(Message msg) {          
	            switch (msg.what) {  
	                case STARTLISTIMAGE:  
	                	if(!ACTIVITYDESTROY)
	                		images.add((ImageItem) msg.obj);
	    	    		// Runs even after destroy, so the grid refreshes without the new item.
	    	    		imageAdapter.notifyDataSetChanged();
	    	    		
	                    break;
	                case SCROLLDOWNTHREAD:
	                	Log.e(10,"Got message: "+ msg.what );
	                	scrollDownThread downThread=new scrollDownThread();
	                	// After a destroy the thumbnails are no longer added, so the loader that
	                	// reads the last one does not start.
	                	if(!ACTIVITYDESTROY)
	                		downThread.start();
	                	
	                	break;
	                default:
	                    break;  
	            }  
	        }  
	    }; 
		
		// The caller's mode travels as the intent flags. A value of exactly 2 means pick one photo
		// to view: Next is hidden and a checkbox click opens that photo. Any other value gives
		// multi-select.
		fromItentFlag=getIntent().getFlags();
		// The starting intent must carry the folder in the "tempfolderpath" extra.
		folderPath=(String) getIntent().getExtras().get("tempfolderpath");
		imageAdapter=new ImageAdapter();
		// Must run before the loader thread starts, because it fills fileNames, filePath and
		// fileCount.
		imageAdapter.initialize();
		
		imagegrid=(GridView)findViewById(R.id.thumbImageGrid);
		AutoLoadImagesListener loadImagesListener=new AutoLoadImagesListener();
		imagegrid.setOnScrollListener(loadImagesListener);
    	imagegrid.setAdapter(imageAdapter);
		
		nextBtn=(Button) findViewById(R.id.nextBtn);
		if(fromItentFlag==2){
			//hide next button on select multi-photo activity
			nextBtn.setVisibility(View.INVISIBLE);
		}
		
    	nextBtn.setOnClickListener(new View.OnClickListener() {
			
	    		public void onClick(View v) {
					// Counts only items already in the grid, so files still loading cannot be
					// selected.
					int count = imageAdapter.getCount();
					batchUploadFilesPath=new ArrayList<String>();
					int m=0;
					for(int n=0;n<count;n++){
						if(images.get(n).selection){
							batchUploadFilesPath.add(images.get(n).path);
							m++;
						}
					}
					
					// More than 25 checked items only shows a message; nothing is started.
					if(m>25){
						Toast.makeText(getApplicationContext(), "Max batch upload photo number is "+ 25 +".", Toast.LENGTH_LONG).show();
					}else if(m>0){ 
						Intent intent=new Intent();
						// Passes the mode on unchanged.
						intent.addFlags(fromItentFlag);
						intent.setClass(ListThumbImagesActivity.this, SelectAlbumActivity.class);
						
						startActivity(intent);
					}else{
						Toast.makeText(getApplicationContext(), "Please choose at least One photo!", Toast.LENGTH_LONG).show();
					}
					
				}
			});
		
		/*
		 * Load the thumbnails of the first screens in the background,
		 * then start the scroll-down loader.
		 */
		Thread createList4Thread=new Thread(){
			public void run(){
				super.run();
				initStartNumber=0;
				int extraPage=0;
				imagesNumber=0;
				// With 60 files, initStartNumber is 45 and NEEDBACKLIST is true. With 20 files it
				// is 20, and misses are not replaced because every file is tried anyway.
				if((screen_size*3)>=fileNames.length)
					initStartNumber=fileNames.length;
				else{
					initStartNumber=screen_size*3;
					NEEDBACKLIST=true;
				}
				
				// Each miss adds one iteration. For example, 3 misses among 60 files make the loop
				// run to 48. It never passes fileCount.
				for(int i=0;i<initStartNumber+extraPage;i++){
					if(i>=fileCount||ACTIVITYDESTROY)
						break;
					
					// Looks for a media-store row whose display name equals this file's name. Only
					// files the media store knows are shown.
					imagecursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , 
							columns, 
			            		whereClause , 
			            		new String[]{fileNames[i]},
			            		orderBy);
			        
					if (imagecursor.moveToFirst()) {
			        	
			        		GetThumbImage(i);
						
						}else{
							if(NEEDBACKLIST)
								extraPage++;
						}
						if(!ACTIVITYDESTROY&&imagecursor!=null){
			        		imagecursor.close();
						}
			        	
			    }
				
				// If no file matched, the scroll loader never starts, since it needs a last item
				// to know where to continue.
				if(!ACTIVITYDESTROY&&imagesNumber>0){
					Message msg=startImageHandler.obtainMessage(SCROLLDOWNTHREAD);
					startImageHandler.sendMessage(msg);

				}
				
				// From here on, scroll events feed lastVisibleItem and SCROLL to the scroll
				// loader.
				SCROLLLISTENING=true;
			}
		};
		createList4Thread.start();
		
	}
	
	/**
	 * Reports grid motion to the scroll loader through shared fields and loads nothing itself.
	 */
	public class AutoLoadImagesListener implements AbsListView.OnScrollListener{

		public void onScrollStateChanged(AbsListView view,
				int scrollState) {
			if(SCROLLLISTENING){
				if(scrollState == SCROLL_STATE_IDLE){
					SCROLL=false;
				}else{
					SCROLL=true;
				}
			}
			
		
		}

		
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(SCROLLLISTENING){
				Log.e(10,"Haha ! There is in onScroll(). firstVisibleItem:"+ firstVisibleItem + "visibleItemCount:"+visibleItemCount+ "totalItemCount:"+totalItemCount);
				// For example, first item 12 with 15 visible gives 27.
				lastVisibleItem=firstVisibleItem+visibleItemCount;
			}
			
		}
		
	}
	
	/**
	 * Loads the files after the last shown one, in batches. A batch runs each time the grid is
	 * idle and fewer than perloadSize items lie beyond the visible ones.
	 */
	public class scrollDownThread extends Thread{

		@Override
		public void run() {
			super.run();

			while(!Thread.currentThread().isInterrupted()){
				// Continues with the folder index after the last item in the list, so files the
				// first pass found no row for are not tried again.
				int nameIndex=images.get(imagesNumber-1).id+1;
				
				// i counts only loaded items and advances inside a batch. When no batch is due,
				// the loop just reads the shared fields again.
				for(int i=imagesNumber;i<fileCount;){
					if(nameIndex>=fileCount)
						break;
					
					// On destroy, drop the shared arrays and the grid, then stop.
					if(ACTIVITYDESTROY){
						images=null;
						imageNames=null;
						fileNames=null;
						filePath=null;
						imagegrid=null;
						Thread.currentThread().interrupt();
						return;
					}
					
					if(!SCROLL&&(imagesNumber-lastVisibleItem)<(perloadSize)&&fileNames[nameIndex]!=null){
						Log.e(10,"$$$$$$$$$$$$$$$$$$$$$$"+ "There is in scrollDownThread !");
						
						// Tops the lead back up to perloadSize. With 45 items and lastVisibleItem
						// 27 the lead is 18, so 12 more are loaded.
						int countOnce=perloadSize-(imagesNumber-lastVisibleItem);
						int j=0;
						// Each miss (j) adds one more try, so countOnce counts shown items, not
						// names tried. nameIndex ends the batch at the end of the folder.
						for(int k=0;k<(countOnce+j)&&nameIndex<fileCount;k++){
							imagecursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , 
								columns, 
				            		whereClause , 
				            		new String[]{fileNames[nameIndex]},
				            		orderBy);
				        
							if (imagecursor.moveToFirst()) {
				        	
				        		GetThumbImage(nameIndex);
				        		i++;
							
							}else{
								j++;
							}
							nameIndex++;
							if(!ACTIVITYDESTROY&&imagecursor!=null){
				        		imagecursor.close();
							}
						}
					}
					
				}
				// Every file is loaded or every name tried: nothing is left to load.
				Thread.currentThread().interrupt();
			}
			
		}
		
	}
	
	/**
	 * Posts exactly one ImageItem for file index i to the UI thread and increments imagesNumber.
	 * An item is still posted with a null image when decoding fails.
	 */
	public void GetThumbImage(int i){
		// Media-store _ID of the matched row. It keys the thumbnail lookup below, while the item
		// keeps the folder index i.
		int image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
		int id = imagecursor.getInt(image_column_index);
		ImageItem imageItem=new ImageItem();
		imageItem.id=i;
		imageItem.path=filePath[i];
		
		
		thumbImageCursor=getApplicationContext().getContentResolver().query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, 
				thumbcolumns, 
				MediaStore.Images.Thumbnails.IMAGE_ID + "=" + id, 
				null, 
				null);
		  
		if (thumbImageCursor.moveToFirst()){  
	        int thumbColumnIndex=thumbImageCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA); 
	        String thumbpath=thumbImageCursor.getString(thumbColumnIndex); 
	        BitmapFactory.Options options=new BitmapFactory.Options();
	        // Decodes at a quarter of the width and height; for example, 512x384 becomes 128x96.
	        options.inSampleSize=4;
	        try{
	        	thumbBitmap=BitmapFactory.decodeFile(thumbpath, options);
	        	
	        	if(thumbBitmap!=null){
		        	// The crop is turned by the EXIF of the original photo at filePath[i], not by
		        	// the thumbnail's.
		        	imageItem.img=ImageCrop(thumbBitmap, filePath[i]);
		        	thumbBitmap=null;
		        	Log.e(10,"$$$$$$$$$$$$$$Thumb IMAGE_ID: "+ id);
	        	}else{
	        		
	        		/*
	        		 * The thumbnail file could not be decoded,
	        		 * so ask the media store for a MICRO_KIND thumbnail instead.
	        		 */
	        		imageItem.img=MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
	        	}
	        	
	        } catch(OutOfMemoryError oome)
	        {
	        	// On either error img stays null, but the item is still recorded below.
	        	Log.e(10,"ListThumbImages:Out of memory, trying GC..."+oome);
	        	System.gc();
	        } catch(Exception e)
	        {
	        	Log.e(10,"ListThumbImages:Error decoding bitmap."+e);
	        }
		}else{
			
			// No thumbnail row: the media store's micro thumbnail is used as is, neither cropped
			// nor rotated.
			imageItem.img=MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
			Log.e(10,"$$$$$$$$$$$$$$thumbImageCursor = null");
		}
		if(!ACTIVITYDESTROY&&thumbImageCursor!=null){
			thumbImageCursor.close();
		}
		
	    // Moves the name to imageNames and clears it in fileNames, which marks the file as loaded
	    // for the scroll loader.
	    imageNames.add(fileNames[i]);
	    fileNames[i]=null;
	    imagesNumber++;
	    if(!ACTIVITYDESTROY){
	    	Message msg=startImageHandler.obtainMessage(STARTLISTIMAGE, imageItem);
			startImageHandler.sendMessage(msg);
	    }
	}
	
	/**
	 * Returns a centered square of bitmap, turned to match the EXIF orientation of photopath. It
	 * returns null when bitmap is null or the new bitmap cannot be made.
	 */
	public Bitmap ImageCrop(Bitmap bitmap,String photopath){
		
		if(bitmap!=null){
			int w=bitmap.getWidth();
			int h=bitmap.getHeight();
			int nw=w>h?h:w;
			int nh=w>h?h:w;
			
			// Centers the square: a 128x96 bitmap gives side 96, retX 16 and retY 0.
			int retX=w>h?(w-h)/2:0;  
			int retY=w>h?0:(h-w)/2;
			
			Matrix matrix=new Matrix();
			
			// Reset per call, before the EXIF read, because rotate is a field shared by all calls.
			rotate=0;
			try {
				myPhotoEI=new ExifInterface(photopath);
				// A missing tag reads as 0 and falls to the default, no rotation. An unreadable
				// file leaves rotate at 0.
				int orientation = myPhotoEI.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
	            
	            switch (orientation) {
	            case ExifInterface.ORIENTATION_ROTATE_90:
	            	rotate=90;
	               break;
	            case ExifInterface.ORIENTATION_ROTATE_180:
	            	rotate=180;
	               break;
	            case ExifInterface.ORIENTATION_ROTATE_270:
	            	rotate=270;
	               break;
	            case ExifInterface.ORIENTATION_NORMAL:
	            default:
	            	rotate=0;
	               break;
	            }
				
			} catch (IOException e) {
				e.printStackTrace();
			} 
			
			Log.e(10,"############### ListThumbImages Rotate: " + rotate);
		    matrix.postRotate(rotate);
		    
			
			try{
				// Crop and rotation happen in one createBitmap call, with the rotation applied to
				// the cropped square.
				return Bitmap.createBitmap(bitmap, retX, retY, nw, nh,matrix,false);
			}catch(OutOfMemoryError oome)
	        {
			       	Log.e(10,"ListThumbImages:Out of memory, trying GC..."+oome);
			       	System.gc();
			} catch(Exception e)
	        {
				Log.e(10,"ListThumbImages:Error decoding bitmap."+e);
			}
		}
		return null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both loaders read this flag: the first pass breaks, the scroll loader clears its data
		// and returns, and GetThumbImage stops posting items.
		ACTIVITYDESTROY=true;
		thumbBitmap=null;
		imagecursor = null;
		System.gc();
	}
	
	
	public class ImageAdapter extends BaseAdapter {
	
	    private LayoutInflater mInflater;
	
	    public ImageAdapter() {
	        // Cache the LayoutInflate to avoid asking for a new one each time.
	    	mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	
	    /**
	     * Lists every entry of folderPath into parallel name and path arrays indexed alike, and
	     * empties the grid list.
	     */
	    public void initialize() {
	    	
			File f = new File(folderPath);
			File[] files = f.listFiles();
	    	fileNames = new String[files.length];
	    	filePath=new String[files.length];
	    	for (int i = 0; i < files.length; i++) {
	            
	    		fileNames[i]=files[i].getName();
	    		filePath[i]=files[i].getPath();
	        }
	    	images.clear();
			// One bind argument, the file name, matched against DISPLAY_NAME.
			whereClause=MediaStore.Images.Media.DISPLAY_NAME + " = ?";
			
			notifyDataSetChanged();
			
			fileCount=files.length;
			
	    }
	
	    public int getCount() {
	        // Only loaded items count, so the grid grows as the handler adds them.
	        return images.size();
	    }
	
	    public Object getItem(int position) {
	        return position;
	    }
	
	    public long getItemId(int position) {
	        return position;
	    }
	
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // A ViewHolder keeps references to children views to avoid unneccessary calls
	        // to findViewById() on each row.
	    	ViewHolder holder;

	        // When convertView is not null, we can reuse it directly, there is no need
	        // to reinflate it. We only inflate a new View when the view passed is null.
	    	if (convertView == null) {
	            holder = new ViewHolder();
	            convertView=mInflater.inflate(R.layout.galleryitem, null);
	            holder.imageview = (ImageView)convertView.findViewById(R.id.thumbImage);
	            holder.checkbox = (CheckBox)convertView.findViewById(R.id.itemCheckBox);
	            convertView.setTag(holder);
	        } else {
	            // Get the ViewHolder back to get fast access to the CheckBox
	            // and the ImageView.
	            holder = (ViewHolder) convertView.getTag();
	        }

	        // Bind the data efficiently with the holder.
          	
	    	ImageItem item=images.get(position);
	    	// The position is stored as the view ids, so the click listener, set anew on each
	    	// bind, finds its item after a view is recycled.
	    	holder.checkbox.setId(position);
	    	holder.imageview.setId(position);
          	holder.checkbox.setOnClickListener(new View.OnClickListener() {
    			
    			public void onClick(View v) {
    				CheckBox cb=(CheckBox) v;
    				int id=cb.getId();
    				// In single-photo mode the box never stays checked; the click opens that photo
    				// instead.
    				if(fromItentFlag==2){
    					cb.setChecked(false);
    		          	String filepath = images.get(id).path;
    		          	Intent intent2 = new Intent();
    		          	intent2.addFlags(fromItentFlag);
    		          	intent2.putExtra("path", filepath);
    		          	intent2.setClass(ListThumbImagesActivity.this, DisplayPhotoSelected4Uploading.class);
    		          	startActivity(intent2);
    				}else{
    					// Selection lives on the item, so a recycled view gets the right state
    					// from the setChecked call below.
    					if(images.get(id).selection){
        					cb.setChecked(false);
        					images.get(id).selection=false;
        				}
        				else{
        					cb.setChecked(true);
        					images.get(id).selection=true;
        				}
    				}
    				
    				
    			}
    		});
          	
	    	holder.imageview.setImageBitmap(item.img);
	    	holder.checkbox.setChecked(item.selection);

	    	return convertView;
	        
	        
	    }
	}
	
	
    @Override
    public void onConfigurationChanged(Configuration newConfig){
	    super.onConfigurationChanged(newConfig);
	    if(this.getResources().getConfiguration().orientation!=Configuration.ORIENTATION_LANDSCAPE){
			int newconfig_Orientation=this.getResources().getConfiguration().orientation;
		}
    }
}
