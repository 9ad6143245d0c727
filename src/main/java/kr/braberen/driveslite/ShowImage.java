/*
 * Shows one image file full-screen; the path comes from the launching intent's filePath extra.
 * BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves the view without
 * an image.
 */
package kr.braberen.driveslite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

public class ShowImage extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image);
		
		String filePath = getIntent().getStringExtra("filePath");
		ImageView imgV = (ImageView)findViewById(R.id.showimage_imgv);
		
		drawImage(imgV, filePath);
	}
	
	private void drawImage(ImageView imgV, String filePath){
		Bitmap image = BitmapFactory.decodeFile(filePath);
		imgV.setImageBitmap(image);
	}
}
