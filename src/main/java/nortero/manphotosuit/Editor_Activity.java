/*
 * Lets the user place a chosen photo behind a set of suit images, page through the suits, and save
 * the result as a JPEG. initViews wires every view and decodes the suit assets on a background
 * thread into suitItems, which the pager adapter and the thumbnail strip then share. It also loads
 * the photo named by ImageFiles.selectedImagePath into backImage. The left and right buttons and
 * thumbnail taps move the pager, and the gallery button picks a new photo that returns through
 * onActivityResult with request code 101. Saving renders canvasLayout in SaveTask, writes the
 * file, waits for the media scan, then opens ShareActivity and finishes.
 */
package nortero.manphotosuit;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import nortero.manphotosuit.adapter.BackgroundListAdapter;
import nortero.manphotosuit.adapter.FilterPagerAdapter;
import nortero.manphotosuit.b.ImageTouchListener;
import nortero.manphotosuit.model.ImageItem;
import nortero.manphotosuit.util.BackPressHelper;
import nortero.manphotosuit.util.ImageFiles;
import nortero.manphotosuit.util.SharedImage;
import nortero.manphotosuit.util.UriUtils;
import nortero.manphotosuit.view.CustomViewPager;
import nortero.manphotosuit.view.HorizontalListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class Editor_Activity extends BaseActivity {

	private String photoPath;
	CustomViewPager viewPager;
	LinearLayout suitLayout,leftLayout,rightLayout,galleryLayout;
	View suitView;
	ArrayList<ImageItem> suitItems = new ArrayList<ImageItem>();
	FilterPagerAdapter suitAdapter;
	ImageView backImage;
	InterstitialAd interstitialAd;
	HorizontalListView bgList;
	ImageView saveImage;
	FrameLayout canvasLayout;
	BackgroundListAdapter thumbAdapter;


	/**
	 * Thumbnail positions equal pager positions because both adapters are given the same suitItems
	 * list in the same order.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			viewPager.setCurrentItem(position);
		}
	};



	/**
	 * Gives the target page relative to the current one, e.g. current page 3 with offset -1 gives
	 * 2; no bounds check is made here.
	 */
	private int pageOffset(final int offset) {
		return viewPager.getCurrentItem() + offset;
	}

	private void initViews() {
		suitAdapter=new FilterPagerAdapter(getActivity());
		thumbAdapter = new BackgroundListAdapter(getActivity());

		viewPager = (CustomViewPager) findViewById(R.id.pager);
		bgList=(HorizontalListView)findViewById(R.id.listbackgroud);
		galleryLayout=(LinearLayout) findViewById(R.id.lyGallery);
		leftLayout=(LinearLayout)findViewById(R.id.lyLeft);
		rightLayout=(LinearLayout)findViewById(R.id.lyRight);
		suitLayout=(LinearLayout)findViewById(R.id.lySuit);
		suitView = findViewById(R.id.viewSuit);
		saveImage =(ImageView) findViewById(R.id.imagesave);
		canvasLayout=(FrameLayout)findViewById(R.id.canvasSuit);
		viewPager.setAdapter(suitAdapter);
		// Paging is switched off on the pager, so page changes come from the setCurrentItem calls
		// in the listeners below.
		viewPager.setPagingEnabled(false);

		backImage=(ImageView)findViewById(R.id.backImageview);

		// Decoding every suit asset happens off the UI thread; the adapters only get the list in
		// onPostExecute, so the pager and strip stay empty until then.
		new AsyncTask<Void,Void,Void>(){

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				loadSuits("suits","suits/",suitItems);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				suitAdapter.setItems(suitItems);
				thumbAdapter.setItems(suitItems);
				bgList.setAdapter(thumbAdapter);
			}    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);



		try {
			photoPath = ImageFiles.selectedImagePath;
			// The absolute path gets a file URI prefix; the bitmap reaches backImage only when the
			// asynchronous load completes.
			imageLoader.loadImage("file:///" + photoPath, new SimpleImageLoadingListener() {                        

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					backImage.setImageBitmap(loadedImage);

				}
			});

		}catch (Exception e) {
			e.printStackTrace();
		}

		backImage.setOnTouchListener(new ImageTouchListener());

		leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each navigation or action button first closes the suit panel if it is open.
				if(suitView.getVisibility()==View.VISIBLE)
				{
					suitView.setVisibility(View.GONE);
				}
				viewPager.setCurrentItem(pageOffset(-1), true);
			}
		});

		rightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(suitView.getVisibility()==View.VISIBLE)
				{
					suitView.setVisibility(View.GONE);
				}
				viewPager.setCurrentItem(pageOffset(1), true);
			}
		});

		galleryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent iget = new Intent(Intent.ACTION_PICK,MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				iget.setType("image/*");
				// The request code 101 is the one onActivityResult checks for.
				startActivityForResult(iget,101);
				if(suitView.getVisibility()==View.VISIBLE)
				{
					suitView.setVisibility(View.GONE);
				}
				// An interstitial is loaded at each pick, and onActivityResult destroys it once
				// the pick returns.
				showAd();
			}
		});

		suitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the suit panel between VISIBLE and GONE; any other visibility is left as
				// it is.
				if(suitView.getVisibility()==View.GONE)
				{
					suitView.setVisibility(View.VISIBLE);
				}
				else if(suitView.getVisibility()==View.VISIBLE)
				{
					suitView.setVisibility(View.GONE);
				}
			}
		});

		saveImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(suitView.getVisibility()==View.VISIBLE)
				{
					suitView.setVisibility(View.GONE);
				}
				new SaveTask().execute();
			}
		});

		bgList.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Lists the asset folder, sorts the names with NameComparator, and decodes each entry from
	 * location plus name, e.g. entry "a.png" in folder "suits" is read from "suits/a.png". If
	 * listing throws, the list stays empty and nothing is added. An entry whose decode fails is
	 * still added with a null bitmap.
	 */
	private void loadSuits(String folder,String location,ArrayList<ImageItem> items) {
		final AssetManager mngr = getResources().getAssets();
		String[] list = new String[0];
		try {
			list = mngr.list(folder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Arrays.sort(list, new NameComparator());
		ImageItem item;
		if(list!=null)
		{
			for(int i = 0; i < list.length; i++)
			{
				item=new ImageItem();
				item.bitmap=loadBitmap(location+list[i]);
				item.name=list[i];
				items.add(item);
			}
		}
	}

	private void showAd() {

		// Each call builds a new ad object and overwrites the previous reference; only loadAd is
		// called, and every listener callback has an empty body.
		interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebook_full));
		interstitialAd.setAdListener(new InterstitialAdListener() {

			@Override
			public void onAdLoaded(Ad ad) {
			
			}

			@Override
			public void onError(Ad ad, AdError error) {
				
				
			}

			@Override
			public void onAdClicked(Ad ad) {
				

			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {
				
				
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				
				
			}
		});

		interstitialAd.loadAd();


	}

	private void destroyAd()
	{
		// Guards the case where no pick has been started, so no ad exists yet.
		if(interstitialAd!=null)
		{
			interstitialAd.destroy();
		}
	}

	/**
	 * Returns null when the asset cannot be opened; decodeStream can also give null for data it
	 * cannot decode.
	 */
	public Bitmap loadBitmap(String filename) {
		Bitmap returnValue = null;
		try {
			InputStream stream = getResources().getAssets().open(filename);
			returnValue = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results from the gallery pick started with code 101 are handled here.
		if(requestCode == 101)
		{	
			try {
				// A cancelled pick can deliver null data; the exception is caught, the current
				// photo stays and the ad is still destroyed.
				Uri sURI=data.getData();
				// UriUtils turns the content URI into a file path so it can be loaded with the
				// same file URI scheme as the first photo.
				photoPath=UriUtils.getPath(getApplicationContext(), sURI);
				imageLoader.displayImage("file:///" + photoPath,backImage);
				imageLoader.loadImage("file:///" + photoPath, new SimpleImageLoadingListener() {                        

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
					}
				});
				destroyAd();
			} catch (Exception e) {
				e.printStackTrace();
				destroyAd();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Back first closes an open suit panel. Otherwise the press goes to super only when
		// BackPressHelper.canExit() is true; if not, the timer starts with 3000 ms and a toast
		// asks for another tap.
		if(suitView.getVisibility()==View.VISIBLE)
		{
			suitView.setVisibility(View.GONE);
		}else
		{
			if (BackPressHelper.canExit()) {
				super.onBackPressed();
			} else {
				BackPressHelper.startTimer(3000L);
				Toast.makeText(getApplicationContext(), "Tap Again to exit", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_activity);
		initViews();

	}

	private class SaveTask extends AsyncTask<Void,Void,Void>{

		/**
		 * Serves as both the result and the error flag: it is set back to null when creating or
		 * writing the file fails.
		 */
		private File outputFile=null; 

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			return saveBitmap(params);
		}

		protected Void saveBitmap(Void... params) {
			// The rendered canvas is also kept in SharedImage.selectedBitmap.
			Bitmap bmp = SharedImage.selectedBitmap = viewToBitmap(canvasLayout);
			try{
				outputFile = ImageFiles.createImageFile();
				FileOutputStream fout = new FileOutputStream(outputFile);
				// JPEG quality 100 is the highest setting.
				bmp.compress(Bitmap.CompressFormat.JPEG,100, fout );
				fout.close();
			}catch (FileNotFoundException e)
			{
				e.printStackTrace();
				outputFile=null;
			}catch(IOException io){
				io.printStackTrace();
				outputFile=null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			onSaveComplete(result);
		}

		protected void onSaveComplete(Void result){
			// Null here means the file could not be made or written.
			if(outputFile!=null)
			{
				// The scan completion is reported off the UI thread, so the toast, navigation and
				// finish are posted with runOnUiThread.
				MediaScannerConnection.scanFile(getApplicationContext(), new String[] {outputFile.toString()}, null,new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri)
					{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The saved file is published in SharedImage before ShareActivity
								// starts and this screen finishes.
								SharedImage.selectedFile=outputFile;
								Toast.makeText(getApplicationContext(),"Saved Successfully",Toast.LENGTH_LONG).show();
								Intent in= new Intent(getActivity(),ShareActivity.class);
								startActivity(in);
								finish();
							}
						});
					}
				});
			}else{
				Toast.makeText(getApplicationContext(),"Error while saving",Toast.LENGTH_LONG).show();
			}
		}
	}
}
