// Stand-in for simple-crop-image's CropImage (an outside library that Maven Central does not serve):
// with no cropping screen, it crops the image file at "image-path" at once, centred, to the largest
// aspectX:aspectY rectangle, scales it to outputX x outputY, and writes it back as JPEG.
package eu.janmuller.android.simplecropimage;

import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra("image-path");
		if (path != null && crop(path, intent)) {
			setResult(RESULT_OK, new Intent().putExtra("image-path", path));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private boolean crop(String path, Intent intent) {
		Bitmap image = BitmapFactory.decodeFile(path);
		if (image == null) {
			return false;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		int aspectX = intent.getIntExtra("aspectX", 0);
		int aspectY = intent.getIntExtra("aspectY", 0);
		if (aspectX > 0 && aspectY > 0) {
			if ((long) width * aspectY > (long) height * aspectX) {
				width = (int) Math.max(1, (long) height * aspectX / aspectY);
			} else {
				height = (int) Math.max(1, (long) width * aspectY / aspectX);
			}
			image = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
					(image.getHeight() - height) / 2, width, height);
		}
		int outputX = intent.getIntExtra("outputX", 0);
		int outputY = intent.getIntExtra("outputY", 0);
		if (intent.getBooleanExtra("scale", true) && outputX > 0 && outputY > 0) {
			image = Bitmap.createScaledBitmap(image, outputX, outputY, true);
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				return image.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}
}
