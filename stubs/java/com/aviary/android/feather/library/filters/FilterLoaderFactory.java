// Stand-in for the Aviary SDK class com.aviary.android.feather.library.filters.FilterLoaderFactory,
// written from its callers: PhotoGalleryActivity names these tools in the editor's "tools-list" extra.
package com.aviary.android.feather.library.filters;

public class FilterLoaderFactory {

	public enum Filters {
		ENHANCE, EFFECTS, CROP, DRAWING, TEXT
	}
}
