/*
 * Shows the device's images, newest first, in a grid and hands the tapped path to the editor
 * through ImageFiles.selectedImagePath. loadImages queries MediaStore for file paths sorted by
 * DATE_MODIFIED descending, and when MediaStateChecker reports availability it puts an empty
 * string at index 0. A tap on a non-empty entry starts Editor_Activity, unless the intent carries
 * a "getPhoto" extra, and then sets RESULT_OK and finishes.
 */
package nortero.manphotosuit;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import nortero.manphotosuit.adapter.AlbumGridAdapter;
import nortero.manphotosuit.util.ImageFiles;
import nortero.manphotosuit.util.MediaStateChecker;

import java.util.ArrayList;

public class GalleryView extends BaseActivity {

	GridView gridView;
	AlbumGridAdapter adapter;
	ArrayList<String> imagePaths = new ArrayList<String>();

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The path is stored before the check, so tapping the empty entry at index 0 still
			// sets selectedImagePath to an empty string but starts nothing.
			ImageFiles.selectedImagePath = imagePaths.get(position);
			if(ImageFiles.selectedImagePath.length()!=0)
			{
				new AsyncTask<Void,Void,Void>(){

					@Override
					protected Void doInBackground(Void... params) {
						// With the "getPhoto" extra the caller only receives RESULT_OK and reads
						// the path from ImageFiles.
						if(!getIntent().hasExtra("getPhoto")){
							Intent in = new Intent(getApplicationContext(), Editor_Activity.class);
							startActivity(in);}
							setResult(RESULT_OK);
							finish();
							return null;
						}    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}       
				}
			};

			public void initViews() {
				gridView = (GridView) findViewById(R.id.gridview);
				adapter = new AlbumGridAdapter(getApplicationContext());
				gridView.setAdapter(adapter);
				loadImages();
				gridView.setOnItemClickListener(itemClickListener);
			}

			public void loadImages() {
				final String[] columns = { MediaStore.Images.Media.DATA };
				Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				// A null cursor leaves the list without device images.
				if(imagecursor!=null){
					for (int i = 0; i < imagecursor.getCount(); i++) {
						imagecursor.moveToPosition(i);
						int dataColumnIndex = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);	
						String imagePath = imagecursor.getString(dataColumnIndex);
						try{
							imagePaths.add(imagePath);
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
					imagecursor.close();
				}
				if (MediaStateChecker.isAvailable(getApplicationContext()))
				{
					// Inserting at index 0 shifts every real path up by one, so grid positions
					// still map directly onto imagePaths.
					imagePaths.add(0,"");
				}
				adapter.setItems(imagePaths);
			}


			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_gallery);
				initViews();
			}


			@Override
			protected void onDestroy() {
				// Both calls only ask the runtime for a collection before teardown.
				Runtime.getRuntime().gc();
				System.gc();
				super.onDestroy();
			}

			@Override
			protected void onStart() {
				super.onStart();
			}
			@Override
			protected void onStop() {
				super.onStop();
			}
		}
