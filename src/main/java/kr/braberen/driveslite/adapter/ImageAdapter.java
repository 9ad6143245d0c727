/*
 * Lists the device's external-storage images as rows, using the same row layout as the file list.
 * The constructor runs one MediaStore query and fills two parallel public lists, image IDs and
 * file paths. getCount reads the ID list while getView reads the path list at the same index, so
 * the two lists must keep equal length. getImageInfo runs a separate query that maps one image ID
 * back to its stored file path.
 */
package kr.braberen.driveslite.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import kr.braberen.driveslite.FileInfoItem;
import kr.braberen.driveslite.R;
import kr.braberen.driveslite.ServerActivity;

public class ImageAdapter extends BaseAdapter {

	public ArrayList<String> thumbsDataList = new ArrayList<String>(); // 파일의 위치 정보를 포함하는 url 리스트
	public ArrayList<String> thumbsIDList = new ArrayList<String>(); // ID값들을 보유하는 리스트
	private Context context;

	int Layout;

	LayoutInflater Inflater;

	public ImageAdapter(Context c) {
		this.context = c;
		Layout = R.layout.filelist_layout;
		Inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// ID Data, URL Data Get
		getThumbInfo(thumbsIDList, thumbsDataList);
	}

	public boolean deleteSelected(int sIndex) {
		boolean deleteResult = true;

		return deleteResult;
	}

	public int getCount() {
		return thumbsIDList.size();
	}

	/**
	 * Returns the position boxed as an Integer, not the ID or path stored there; callers needing
	 * that data read the public lists.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			v = Inflater.inflate(Layout, parent, false);
		}

		String fileName = thumbsDataList.get(position);
		// The File is rebuilt from the stored path on each display, so isDirectory checks the disk
		// at that moment; a path with no file there gives false and gets the picture icon.
		File f = new File(fileName);

		FileInfoItem fileInfo = new FileInfoItem(f.isDirectory(), f);
		if (fileInfo != null) {

			if (fileInfo.type == true) {
				ImageView img = (ImageView) v.findViewById(R.id.fileImage);
				img.setBackgroundResource(R.drawable.subfolder);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img
						.getLayoutParams();

				// Same sizes as the folder rows in the file list: screen heights over 1024 get the
				// larger 39x49 icon, otherwise 26x32.
				if (ServerActivity.height > 1024) {
					lp.height = 39;
					lp.width = 49;
					lp.leftMargin = 21;
				} else {
					lp.height = 26;
					lp.width = 32;
					lp.leftMargin = 14;
				}

				lp.gravity = Gravity.CENTER;
				img.setLayoutParams(lp);
			} else {
				ImageView img = (ImageView) v.findViewById(R.id.fileImage);
				img.setBackgroundResource(R.drawable.picture_icon);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img
						.getLayoutParams();

				if (ServerActivity.height > 1024) {
					lp.height = 48;
					lp.width = 37;
					lp.leftMargin = 24;
				} else {
					lp.height = 32;
					lp.width = 24;
					lp.leftMargin = 16;
				}
				lp.gravity = Gravity.CENTER;
				img.setLayoutParams(lp);
			}

			TextView fileNameView = (TextView) v.findViewById(R.id.fileTextView);
			fileNameView.setText(fileInfo.file.getName());
		}

		return v;
	}

	// Memory Card의 필요한 정보 만을 받아 오기 위해 사용
	// thumbsIDs - ID 리스트 저장
	// thumbsDatas - URL 정보 리스트 저장
	private void getThumbInfo(ArrayList<String> thumbsIDs,
							  ArrayList<String> thumbsDatas) {
		String thumbsID;
		String thumbsDisplayName;
		String thumbsData;
		String thumbsSize;

		String[] proj = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.SIZE };

		// With null selection and sort order, every row of the external images table comes back in
		// the provider's default order.
		Cursor imageCursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,null, null, null);
		
		// moveToFirst is false on an empty result, so both lists stay empty.
		if (imageCursor != null && imageCursor.moveToFirst()) {
			// Indexes are looked up once, before the loop; all four columns are in the projection.
			int thumbsIDCol = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
			int thumbsDataCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int thumbsDisplayNameCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
			int thumbsSizeCol = imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE);

			do {
				thumbsID = imageCursor.getString(thumbsIDCol);
				thumbsData = imageCursor.getString(thumbsDataCol);
				thumbsDisplayName = imageCursor.getString(thumbsDisplayNameCol);
				thumbsSize = imageCursor.getString(thumbsSizeCol);

				// The ID and the path are added together or not at all, which keeps the two lists
				// index-aligned; a row with no display name is skipped.
				if (thumbsDisplayName != null)
				{
					thumbsIDs.add(thumbsID);
					thumbsDatas.add(thumbsData);
				}
			} while (imageCursor.moveToNext());
		}
		if (imageCursor != null)
			imageCursor.close();
	}

	public String getImageInfo(String ImageData, String Location,
							   String thumbID) {
		String imageDataPath = null;

		String[] proj = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.SIZE };

		// The ID is bound to the single =? placeholder as a selection argument instead of being
		// joined into the text.
		Cursor imageCursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
				MediaStore.Images.Media._ID + "=?",
				new String[] { thumbID }, null);

		// imageDataPath stays null when the cursor is null or no row matches the ID, and that null
		// is returned.
		if (imageCursor != null) {
			if (imageCursor.moveToFirst()) {
				if (imageCursor.getCount() > 0) {
					int imgData = imageCursor
							.getColumnIndex(MediaStore.Images.Media.DATA);

					imageDataPath = imageCursor.getString(imgData);
				}
			}
			imageCursor.close();
		}
		return imageDataPath;
	}
}
