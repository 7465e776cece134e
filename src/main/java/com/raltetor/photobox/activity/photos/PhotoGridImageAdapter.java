/*
 * Adapter that shows the thumbnails in PhotoGridActivity's photoItemDataList as a grid, with a
 * check mark over selected items. Item data is read directly from the activity's list on each
 * call, so the count and contents follow whatever that list holds at the time.
 */
package com.raltetor.photobox.activity.photos;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raltetor.photobox.R;
import com.raltetor.photobox.util.Log;

/**
 * GridView中照片的Adapter
 * 
 */
public class PhotoGridImageAdapter extends BaseAdapter{
    int size;
	PhotoGridActivity pga;
	
	public PhotoGridImageAdapter(PhotoGridActivity photoGrid) {
		pga = photoGrid;
	}

	@Override
	public int getCount() {
        return pga.photoItemDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null instead of throwing.
		if (position < pga.photoItemDataList.size()) {
			return pga.photoItemDataList.get(position).photo;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
	public View getView(final int id, View view, ViewGroup parent) { 
        // Out-of-range positions get no view at all.
        if (id < getCount()) {
            try {
                if (view == null) {
                    view = pga.mInflater.inflate(
                            R.layout.photo_grid_item, null);
                }

                ImageView ivPhoto = (ImageView) view
                        .findViewById(R.id.smallPhotoImage);
                ImageView ivPhotoSelected = (ImageView) view
                        .findViewById(R.id.selectedImage);

                if (pga.photoItemDataList != null && pga.photoItemDataList.get(id) != null) {
                    ivPhoto.setImageBitmap(pga.photoItemDataList.get(id).smallPhotoBitmap);
                    // Selected items get the check drawable and the rest have it cleared, which
                    // matters when a recycled view last showed a selected item.
                    if(pga.photoItemDataList.get(id).isSelected) {
                        ivPhotoSelected.setImageResource(R.drawable.btn_check_enable);
                    } else {
                        ivPhotoSelected.setImageBitmap(null);
                    }
                    // Records the row view on the item, so the on-screen cell can be reached from
                    // the list.
                    pga.photoItemDataList.get(id).itemView=view;
                }
                else {
                    ivPhoto.setImageBitmap(null);
                    ivPhotoSelected.setImageBitmap(null);
                }
            } catch (Exception e) {
              Log.e(9, "PhotoGridImageAdapter public View getView Error at:" + id
                        + "  " + e.getMessage() + "  " + e.toString());
            }
            return view;
        }
        return null;
	}
}
