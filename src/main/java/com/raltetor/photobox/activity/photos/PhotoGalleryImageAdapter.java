/*
 * Adapter that turns the bitmaps in PhotoGalleryActivity's static mImgList into pages for the
 * PhotoGallery. Each getView call with a loaded bitmap builds a new MyImageView and stores it on
 * the activity as currentImageView, along with the page's description view and tag container when
 * those are shown, so the activity's fields refer to the page built most recently. photoListNet is
 * read at the same index for the name and tags, so the two lists must line up.
 */
package com.raltetor.photobox.activity.photos;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetor.photobox.R;

/**
 * 在文件夹中，view展示页面的Adapter
 * 
 */
public class PhotoGalleryImageAdapter extends BaseAdapter {

	int iTestCount;
	private PhotoGalleryActivity pga;

	public PhotoGalleryImageAdapter(PhotoGalleryActivity photoGalleryActivity) {
		pga = photoGalleryActivity;

	}

	@Override
	public int getCount() {
		return PhotoGalleryActivity.mImgList.size();

	}

	@Override
	public Object getItem(int position) {
		// Items are identified by position alone; callers get the index back, not the bitmap.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		Bitmap image = null;

		if (pga != null && PhotoGalleryActivity.mImgList != null) {
			if (PhotoGalleryActivity.mImgList.get(pos) != null) {
				image = PhotoGalleryActivity.mImgList.get(pos);
			}
		}

		// A recycled view is reused as it is; otherwise the item layout is inflated with no
		// parent.
		if (view == null) {
			view = LayoutInflater.from(pga).inflate(
					R.layout.photo_gallery_item, null);
		}

		if (image != null) {
			if (pga != null) {

				// Cleared first so description and tag fields from an earlier page do not carry
				// over when this page hides them.
				pga.currentImageView = null;
				pga.DescriptionTextView = null;
				pga.tagContainer = null;

				pga.currentImageView = new MyImageView(pga, image.getWidth(),
						image.getHeight());

				pga.currentImageView.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

				pga.currentImageView.setImageBitmap(image);

				ProgressBar loadingPGBar = (ProgressBar) view
						.findViewById(R.id.loading_pgbar);
				// The loading spinner stays visible until a bitmap exists for this position.
				loadingPGBar.setVisibility(View.GONE);

				// 这里是往RelativeLayout里面加控件
				RelativeLayout relativeLayout = (RelativeLayout) view
						.findViewById(R.id.gallery_imageview);
				relativeLayout.addView(pga.currentImageView);

				if (!PhotoGalleryActivity.isHideDesc) {
					// set image description
					pga.DescriptionTextView = (TextView) view
							.findViewById(R.id.gallery_text);

					pga.DescriptionTextView
							.setText(PhotoGalleryActivity.photoListNet.get(pos)
									.getName());

				}

				// Tags appear only when they are not hidden and the menu is showing.
				if (!PhotoGalleryActivity.isHideTags
						&& PhotoGalleryActivity.showMenuFlag) {

					pga.tagContainer = (RelativeLayout) view
							.findViewById(R.id.tag_label_container);

					pga.showTags(PhotoGalleryActivity.photoListNet.get(pos).getTag());
				}
			} else {
				view = null;
			}
		}

		return view;
	}
}
