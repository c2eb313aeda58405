/*
 * Supplies a gallery with an endless strip of scaled promotional pictures, each view tagged with a
 * market string. The constructor builds the views right away from the image list recorded in the
 * "joyprize_scroll_image" preferences. It first re-seeds that list from the bundled asset XML when
 * no version is stored or a recorded external file is gone. It then starts a background thread
 * that fetches the remote XML and downloads every image of a new version to external storage. Only
 * if all of them succeed does it rewrite the preferences to point at those files. imageViews is
 * never rebuilt, so a downloaded set appears only when a later adapter is constructed.
 */
package com.zennoza.promote.prize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zennoza.promote.prize.model.ImageInfo;
import com.zennoza.promote.prize.model.UpdateInfo;
import com.zennoza.promote.prize.util.XmlUpdateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	/**
	 * Assigned once in init; stays null if building threw, which getCount treats as having no
	 * pictures.
	 */
	private ArrayList<ImageView> imageViews;
	private SharedPreferences preferences;
	/**
	 * Taken from the JVM system property when it is set, otherwise the default; read once per
	 * adapter.
	 */
	private String UPDATE_URL = System.getProperty("joyprize.update.url", "http://updates.example/joyprize/update.xml");
	private Context context;

	public ImageAdapter(Context context) {
		this.context = context;
		// init runs before the download starts, so the views always reflect the stored list as it
		// was before this adapter's update check.
		init();
		loadDataFromService();
	}

	private void init() {
		// Holds "position", "version", "img_length" and the indexed "img_url_N"/"img_market_N"
		// pairs written by saveSharedPreferences.
		preferences = context.getSharedPreferences("joyprize_scroll_image", Context.MODE_PRIVATE);
		try {
			// Any failure here (missing asset, parse error, unreadable file) leaves imageViews
			// null, and the adapter then shows zero items.
			imageViews = getImageView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private ArrayList<ImageView> getImageView() throws Exception {
		// Fall back to the bundled image list when nothing was downloaded yet or files are missing
		if (preferences.getString("version", "").equals("") || !loadFileExist()) {
			InputStream inputStream = context.getAssets().open("joyprize/update.xml");
			UpdateInfo updateInfo = XmlUpdateUtils.parseXml(context, inputStream);
			saveSharedPreferences(updateInfo, "assets");
		}
		ArrayList<ImageView> viewList = new ArrayList<ImageView>();
		// A value other than "assets" or "sdcard" makes getImageBitmap open no stream and return a
		// null bitmap.
		String position = preferences.getString("position", "assests");
		int imgLen = preferences.getInt("img_length", 0);
		for (int i = 0; i < imgLen; i++) {
			String url = preferences.getString("img_url_" + i, "");
			String market = preferences.getString("img_market_" + i, "");
			// Entries lacking a url or a market are skipped, so the list can be shorter than
			// img_length.
			if (!url.equals("") && !market.equals("")) {
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
				// The bitmap is null when the stored file has vanished; the view is still added.
				imageView.setImageBitmap(getImageBitmap(context, position, url));
				imageView.setTag(market);
				viewList.add(imageView);
			}
		}

		return viewList;
	}

	/**
	 * Checks files only for a downloaded set and answers true for assets. A length of 0 also gives
	 * true.
	 */
	private boolean loadFileExist() {
		if (preferences.getString("position", "").equals("sdcard")) {
			int length = preferences.getInt("img_length", 0);
			for (int i = 0; i < length; i++) {
				String name = preferences.getString("img_url_" + i, "");
				// Stored urls for the sdcard set are paths relative to the external storage root,
				// as returned by saveData.
				File file = new File(Environment.getExternalStorageDirectory() + "/" + name);
				if (!file.exists()) {
					return false;
				}
			}
		}
		return true;
	}

	private void saveSharedPreferences(UpdateInfo updateInfo, String position) {
		// Clearing first removes pairs whose index lies past the new list's size, e.g. a 5-image
		// set replaced by a 3-image one leaves no stale index 3 or 4.
		preferences.edit().clear().commit();
		preferences.edit().putString("position", position).commit();
		preferences.edit().putString("version", updateInfo.getVersion()).commit();

		ArrayList<ImageInfo> imageInfos = updateInfo.getImages();
		preferences.edit().putInt("img_length", imageInfos.size()).commit();
		for (int i = 0; i < imageInfos.size(); i++) {
			preferences.edit().putString("img_url_" + i, imageInfos.get(i).getUrl()).commit();
			preferences.edit().putString("img_market_" + i, imageInfos.get(i).getMarket()).commit();
		}
	}

	/**
	 * The network calls run on their own thread because the constructor may run on the UI thread.
	 */
	private void loadDataFromService() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(UPDATE_URL);
					HttpURLConnection updateConnection = (HttpURLConnection) url.openConnection();
					updateConnection.setConnectTimeout(5000);
					updateConnection.setRequestMethod("GET");
					// A non-200 reply or any exception ends the thread quietly and leaves the
					// stored set as it is.
					if (updateConnection.getResponseCode() == 200) {
						UpdateInfo updateInfo = XmlUpdateUtils.parseXml(context, updateConnection.getInputStream());
						String version = updateInfo.getVersion();
						// A matching version skips every download.
						if (!version.equals(preferences.getString("version", ""))) {
							UpdateInfo realInfo = new UpdateInfo();
							realInfo.setVersion(version);

							ArrayList<ImageInfo> imageInfos = updateInfo.getImages();
							int len = imageInfos.size();
							int savedCount = 0;
							for (int i = 0; i < len; i++) {
								ImageInfo imageInfo = imageInfos.get(i);
								String imageUrl = imageInfo.getUrl();
								String market = imageInfo.getMarket();
								int index = imageUrl.lastIndexOf(".");
								// The extension comes from the URL's last dot: version "3", index
								// 2 and ".../b.png" give "img_3_2.png". A URL with no dot makes
								// substring(-1) throw, which the outer catch absorbs, abandoning
								// the whole update.
								String filename = "img_" + version + "_" + i + imageUrl.substring(index);
								url = new URL(imageUrl);
								Log.i("Joy", "Url:" + imageUrl);
								Log.i("Joy", "filename:" + filename);
								HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
								httpURLConnection.setConnectTimeout(5000);
								httpURLConnection.setRequestMethod("GET");
								if (httpURLConnection.getResponseCode() == 200) {
									int length = httpURLConnection.getContentLength();
									Log.i("Joy", "Content length:" + length);
									// An unknown length (-1) is still accepted; only an explicit 0
									// is skipped, and a skipped image keeps savedCount below len.
									if (length != 0) {
										InputStream inputStream = httpURLConnection.getInputStream();
										String file = saveData(context, inputStream, filename);
										// realInfo is given each saved image's relative path
										// paired with its market.
										realInfo.setImages(new ImageInfo(file, market));
										savedCount++;
									}
								}
							}
							// Only switch to the downloaded set when every image was saved
							if (savedCount == len && savedCount > 0) {
								saveSharedPreferences(realInfo, "sdcard");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Copies the stream in 1 KB chunks into Download/Joyprize under external storage. It returns
	 * the path relative to the storage root, which loadFileExist and getImageBitmap prefix with
	 * that root. On a write failure the partial file is deleted and the exception propagates,
	 * aborting the whole download loop.
	 */
	private String saveData(Context context, InputStream inputStream, String filename) throws Exception {
		// When storage is not mounted nothing is written but the relative path is still returned;
		// loadFileExist later finds the file missing and falls back to assets.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory() + "/Download/Joyprize";
			File file = new File(path);
			if (!file.exists())
				file.mkdirs();
			File imageFile = new File(path, filename);
			try (FileOutputStream fos = new FileOutputStream(imageFile)) {
				int len = -1;
				byte[] buffer = new byte[1024];
				while ((len = inputStream.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.flush();
			} catch (Exception e) {
				imageFile.delete();
				throw e;
			}
		}
		return "Download/Joyprize/" + filename;
	}

	/**
	 * Returns null when no stream could be opened; otherwise it decodes the picture and rescales
	 * it to a size derived only from the screen, not from the image.
	 */
	private Bitmap getImageBitmap(Context context, String position, String url) throws Exception {
		InputStream inputStream = null;
		if (position.equals("assets")) {
			inputStream = context.getAssets().open(url);
		} else if (position.equals("sdcard")) {
			String path = Environment.getExternalStorageDirectory() + "/" + url;
			File file = new File(path);
			if (file.exists()) {
				inputStream = new FileInputStream(file);
			}
		}
		Bitmap bitmap;
		if (inputStream != null) {
			Bitmap bmp = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			// On a 1080x1920 screen at density 3: min is 1080, dstWidth is 1080*0.9 - 30 = 942,
			// dstHeight is 942*9/16 = 529.875, truncated to 529.
			int min = displayMetrics.widthPixels < displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
			// Scale to 90% of the shorter screen side with a 16:9 ratio
			int dstWidth = (int) (min * 0.9 - 10 * displayMetrics.density);
			int dstHeight = (int) (dstWidth * 9.0f / 16);
			bitmap = Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, true);
		} else {
			Log.e("Joy", "error error");
			bitmap = null;
		}
		return bitmap;
	}

	@Override
	public int getCount() {
		// Endless scrolling over the pictures; none when no usable picture was loaded
		return imageViews == null || imageViews.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return imageViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Folds the huge virtual position onto the real list, e.g. with 3 views position 7 gives
		// index 1. The same ImageView is returned for every position with that remainder, and
		// convertView is ignored.
		int i = position % imageViews.size();
		return imageViews.get(i);
	}

}
