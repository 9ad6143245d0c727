/*
 * Supplies list rows for a private copy of a file list, one FileInfoItem per row. The list view
 * calls getCount, then getView for each visible row. getView inflates or reuses a row and picks
 * its icon from the item's type flag and, for folders, from the folder name. It then sizes the
 * icon by the static screen height in ServerActivity and shows the file name.
 */
package kr.braberen.driveslite.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.braberen.driveslite.FileInfoItem;
import kr.braberen.driveslite.R;
import kr.braberen.driveslite.ServerActivity;

public class FileListAdapter extends BaseAdapter {

	ArrayList<FileInfoItem> fileInfoList;

	private Context context;
	int Layout;

	LayoutInflater Inflater;

	public FileListAdapter(Context context,
						   ArrayList<FileInfoItem> infoList) {
		this.context = context;
		Layout = R.layout.filelist_layout;
		Inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// clone makes a shallow copy, so later adds or removes on the caller's list do not reach
		// this adapter, while the items themselves stay shared.
		this.fileInfoList = (ArrayList<FileInfoItem>) infoList.clone();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// A non-null convertView is a recycled row that may still carry an earlier item's icon and
		// size, so each branch below sets all of them again.
		if (v == null) {
			v = Inflater.inflate(Layout, parent, false);
		}

		FileInfoItem fileInfo = fileInfoList.get(position);
		if (fileInfo != null) {

			if (fileInfo.type == true) {
				ImageView img = (ImageView) v.findViewById(R.id.fileImage);
				if (fileInfo.file.getName().equals("Public")) {
					img.setBackgroundResource(R.drawable.public_icon);
				}
				else if (fileInfo.file.getName().equals("My Music")) {
					img.setBackgroundResource(R.drawable.music_folder);
				}
				else if (fileInfo.file.getName().equals("My Picture")) {
					img.setBackgroundResource(R.drawable.picture_folder);
				}
				else if (fileInfo.file.getName().equals("My Video")) {
					img.setBackgroundResource(R.drawable.documents_icon);
				}
				else {
					img.setBackgroundResource(R.drawable.subfolder);
				}

				// This cast works only while the fileImage view's parent is a LinearLayout; the
				// params are edited in place and then applied again.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img
						.getLayoutParams();

				// Screens taller than 1024 get folder icons about 1.5 times larger, e.g. height 26
				// becomes 39 and margin 14 becomes 21.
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
				// Every non-folder gets this one icon, taller than it is wide (24 wide by 32 high
				// on smaller screens).
				ImageView img = (ImageView) v.findViewById(R.id.fileImage);
				img.setBackgroundResource(R.drawable.blank_icon);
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

			TextView fileName = (TextView) v.findViewById(R.id.fileTextView);
			fileName.setText(fileInfo.file.getName());
		}
		return v;
	}

	@Override
	public int getCount() {
		return fileInfoList.size();
	}

	@Override
	public FileInfoItem getItem(int position) {
		return fileInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position, not something taken from the item.
		return position;
	}
}
