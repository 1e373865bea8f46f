/*
 * Makes a plain ImageView the whole screen, then downloads and decodes the image on a new thread.
 * The bitmap is posted back to the UI thread because views may only be touched there. Failures,
 * including a missing extra that makes the URL invalid, are only logged, and the view stays empty.
 */
package com.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the image at the "imgUrl" extra, loaded off the main thread.
 */
public class ImageViewActivity extends Activity {
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageView = new ImageView(this);
		setContentView(imageView);
		final String imgUrl = getIntent().getStringExtra("imgUrl");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(imgUrl).openStream();
					// decodeStream gives null for data it cannot decode, and the view is then set
					// to show no image.
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.e("ImageViewActivity", "cannot load " + imgUrl, e);
				}
			}
		}).start();
	}
}
