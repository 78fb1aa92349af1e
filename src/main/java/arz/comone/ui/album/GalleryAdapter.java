/*
 * Backs an Android Gallery with one image per AlbumJson entry, loading each bitmap from the
 * picture path that entry holds.
 */
package arz.comone.ui.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import arz.comone.beans.AlbumJson;
import arz.comone.utils.FileHelper;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private List<AlbumJson> albumJsonList;

	public GalleryAdapter(Context context, List<AlbumJson> albumJsonList) {
		this.context = context;
		this.albumJsonList = albumJsonList;
	}

	@Override
	public int getCount() {
		return albumJsonList.size();
	}

	@Override
	public Object getItem(int position) {
		return albumJsonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the album id, so each item id follows the album entry rather than its
		// position.
		return  albumJsonList.get(position).getAlbum_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		imageView = new ImageView(context);
		imageView.setAdjustViewBounds(true);
		imageView.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.WRAP_CONTENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		Bitmap bitmap = FileHelper.getLocalImage(((AlbumJson) getItem(position))
				.getPicPath());
		imageView.setImageBitmap(bitmap);

		return imageView;
	}
}
