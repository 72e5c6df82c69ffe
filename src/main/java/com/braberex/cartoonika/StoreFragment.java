/*
 * Shows one store tab as a growing list of packages fetched page by page from a JSON endpoint.
 * Each request URL is serverURL + category path + page. LoadMorePackage downloads on a background
 * thread and parses on the main thread into the shared packs list, which backs the adapter; after
 * each request page advances, and the load-more listener requests the next page. Tapping a row
 * opens a preview dialog that marks owned packages and hands free ones to
 * StoreActivity.StartDownload and paid ones to buyPackage. A connection failure shows a message
 * and finishes the host activity.
 */
package com.braberex.cartoonika;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.costum.android.widget.LoadMoreListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreFragment extends Fragment{
	
	LoadMoreListView list;
	StoreListAdapter adapter;
	ProgressBar progress;
	View rootView;
	private String url;
	List<Package> myPacks;
	/**
	 * Next page to request. It starts at 1 and is incremented in onPostExecute whenever the HTTP
	 * request itself succeeded.
	 */
	private int page = 1;
	/**
	 * Backing list shared with the adapter. Each finished page appends to it, so rows accumulate
	 * across pages.
	 */
	ArrayList<Package> packs= new ArrayList<Package>();
	/**
	 * The request URL is this + category path (with trailing slash) + page, e.g. ".../v2/head/2".
	 * The system property cartoonika.store points it at another server.
	 */
	String serverURL=System.getProperty("cartoonika.store", "https://backend.store.example/store/v2/");

	/**
	 * The system recreates a tab through this one; onCreateView then reads url from the arguments
	 * and myPacks from StoreActivity.
	 */
	@SuppressLint("ValidFragment")
	public StoreFragment() {
	}
    /**
     * url goes into both the field and the arguments, but mypacks goes only into the field. After
     * recreation through the empty constructor, onCreateView gets it from StoreActivity instead.
     */
    @SuppressLint("ValidFragment")
    public StoreFragment(String url, List<Package> mypacks) {
    	this.url=url;
    	this.myPacks = mypacks;
    	Bundle args = new Bundle();
    	args.putString("url", url);
    	setArguments(args);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// A null myPacks means the fragment was recreated by the system, so both values are
			// restored here.
			if (myPacks == null) {
				url = getArguments().getString("url");
				myPacks = ((StoreActivity) getActivity()).mypacks;
			}
			// The request starts before the views below exist. That works because onPostExecute is
			// posted to the main thread and cannot run until this method has returned and set
			// progress and adapter.
			new LoadMorePackage().execute( serverURL+  url+page);
		rootView = inflater.inflate(R.layout.store_fragment, container,
				false);
				
		list=(LoadMoreListView) rootView.findViewById(R.id.list);
		adapter = new StoreListAdapter(getActivity(), R.layout.storelist_row, packs, myPacks);
		list.setAdapter(adapter);
		
		progress=(ProgressBar) rootView.findViewById(R.id.progressbar);
		progress.setVisibility(View.VISIBLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					int position, long id) {
				Package pack = adapter.getItem(position);

				OpenPackageDialog(pack);                      
            }
        });
		// Each load-more builds the URL from the current page, which onPostExecute has already
		// advanced.
		list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            public void onLoadMore() {
            	new LoadMorePackage().execute( serverURL+  url+page);
                // Do the work to load more items at the end of list
            }
        });
		return rootView;
	}
	/**
	 * Builds and shows the preview dialog for one package. It applies the bundled fonts, loads the
	 * thumbnail through ImageLoader and the preview through DownloadImageTask, and sets up the
	 * download or buy action.
	 */
	private void OpenPackageDialog(final Package pack){

		final Dialog dialog = new Dialog(getActivity(), R.style.myCoolDialog);
		dialog.setContentView(R.layout.packagepreview_dialog);
		Typeface naskhbold = Typeface.createFromAsset(getActivity().getAssets(), "DroidNaskh-Bold.ttf");
		Typeface naskh = Typeface.createFromAsset(getActivity().getAssets(), "DroidNaskh-Regular.ttf");
		Typeface homa = Typeface.createFromAsset(getActivity().getAssets(), "W_homa.TTF");
		Typeface nasr = Typeface.createFromAsset(getActivity().getAssets(), "ANasr.ttf");
		Typeface negar = Typeface.createFromAsset(getActivity().getAssets(), "ANegaar.ttf");
		ImageView thumb = (ImageView) dialog.findViewById(R.id.pthumb);
		ImageView preview= (ImageView) dialog.findViewById(R.id.ppreview);
		ImageView owned= (ImageView) dialog.findViewById(R.id.powned);

		ProgressBar prepb = (ProgressBar) dialog.findViewById(R.id.preprogress);
		TextView title = (TextView) dialog.findViewById(R.id.ptitle);
		TextView dialogtitle = (TextView) dialog.findViewById(R.id.dialogtitle);
		dialogtitle.setTypeface(negar);
		title.setTypeface(naskhbold);
		TextView desc = (TextView) dialog.findViewById(R.id.pdescription);
		desc.setTypeface(naskh);
		TextView price = (TextView) dialog.findViewById(R.id.pprice);
		price.setTypeface(homa);
		Button download= (Button)dialog.findViewById(R.id.downloadbtn);
		download.setTypeface(nasr);
		ImageLoader imageLoader=new ImageLoader(getActivity());
		imageLoader.DisplayImage(pack.getThumbnail(), thumb);
		new DownloadImageTask(preview, prepb).execute(pack.getPreview());
		dialogtitle.setText("بسته ی ("+pack.getTitle() + ")" );
		title.setText( pack.getTitle());
		desc.setText(pack.getDescription());
		// A price of 0 shows a fixed free label. Otherwise the number gets a currency suffix, e.g.
		// 1500 gives "1500" plus the suffix.
		if(pack.getPrice()==0)
			price.setText("رایگان");
		else
			price.setText(Integer.toString(pack.getPrice())+" تومان");
		// Ownership is matched on package_code. Every match disables the button and shows the
		// owned marker.
		for(int i=0; i<myPacks.size(); i++){
			if(myPacks.get(i).getPackage_code().equals(pack.getPackage_code())){
				download.setText("خریداری شده");
				download.setEnabled(false);
				owned.setVisibility(View.VISIBLE);
			}
		}

		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Free packages go straight to StartDownload with a null second argument, and paid
				// ones go to buyPackage. The dialog closes either way.
				if(pack.getPrice()==0){
					((StoreActivity)getActivity()).StartDownload(pack, null);
					dialog.dismiss();
				}
				else {				
					((StoreActivity)getActivity()).buyPackage(pack);
					dialog.dismiss();
				}

			}
		});
		dialog.show();
	}
	/**
	 * Fetches one page as text on a background thread. Parsing and list updates happen on the main
	 * thread.
	 */
	private class LoadMorePackage extends AsyncTask<String, Void, Void>{

		private final HttpClient client = new DefaultHttpClient();
		private String content;
		private String error;

		@Override
		protected void onPreExecute() {
			    error = null;
			  }
		@Override
		protected Void doInBackground(String... urls) {
			try {
                HttpGet httpget = new HttpGet(urls[0]);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a String and throws
                // HttpResponseException, a ClientProtocolException, for status codes of 300 and
                // above. Such responses therefore land in error too.
                content = client.execute(httpget, responseHandler);
            } catch (ClientProtocolException e) {
                error = e.getMessage();
            } catch (IOException e) {
                error = e.getMessage();
            }

			return null ;

		}

		@Override
		protected void onPostExecute(Void unused) {
			    // Any transport or status failure shows a message and finishes the whole host
			    // activity, but only while the fragment is still attached.
			    if (error != null) {
				if (getActivity() != null) {
	                Toast.makeText(getActivity(), "مشکل در ایجاد ارتباط", Toast.LENGTH_LONG).show();
	                getActivity().finish();
				}
                
            } else {
            	
                try {
                	// Expects a JSON array of objects whose numeric fields come as strings, e.g.
                	// "price":"1500" becomes 1500. An object that fails in Integer.valueOf stops
                	// parsing silently, and the packages read before it stay in the list.
                	JSONArray js=new JSONArray(content);
                	for(int i=0; i<js.length(); i++){
                			Package pack= new Package();
                		JSONObject jo=js.getJSONObject(i);
	                	pack.setId(Integer.valueOf(jo.getString("id")));
	                	pack.setCategory_id(Integer.valueOf(jo.getString("category_id")));
	                	pack.setPackage_code(jo.getString("code"));
	                	pack.setPrice(Integer.valueOf(jo.getString("price")));
	                	pack.setTitle(jo.getString("title"));
	                	pack.setDescription(jo.getString("description"));
	                	pack.setThumbnail(jo.getString("thumbnail"));
	                	pack.setPreview(jo.getString("preview"));
	                	pack.setFile(jo.getString("file"));
	                	packs.add(pack);
	                }
                
                }catch (JSONException e) {
					e.printStackTrace();
					if (getActivity() != null) {
		                Toast.makeText(getActivity(), "مشکل در ایجاد ارتباط", Toast.LENGTH_LONG).show();
		                getActivity().finish();
					}
		        }catch (Exception  e) {
		        	
				}
                // Runs after either catch as well, so the spinner hides, the list refreshes and
                // page advances even when parsing stopped early.
                progress.setVisibility(View.GONE);
                adapter.notifyDataSetChanged(); 
                page++; 
            } 		
	}
}
	/**
	 * Downloads one image from a URL and sets it as the background of the given ImageView, then
	 * hides its progress bar.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;
	    ProgressBar pb;

	    public DownloadImageTask(ImageView bmImage, ProgressBar pb) {
	        this.bmImage = bmImage;
	    	this.pb=pb;
	    }

	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap bitmap = null;
	        try {
	            InputStream in = new URL(urldisplay).openStream();
	            bitmap = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	            Log.e("Error", String.valueOf(e.getMessage()));
	            e.printStackTrace();
	        }catch (OutOfMemoryError e) {
	        	getActivity().finish();
	        }
	        return bitmap;
	    }

	    @SuppressWarnings("deprecation")
		protected void onPostExecute(Bitmap result) {
	    	// Views are touched only while the fragment is attached, since getActivity() would be
	    	// null after detaching.
	    	if(isAdded()){
    	        Drawable d = new BitmapDrawable(getActivity().getResources(),result);
    	        
                    	// setBackground exists only from API 16. Older versions use
                    	// setBackgroundDrawable, and the two branches otherwise do the same.
                    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    		bmImage.setBackground(d);
                    		if(bmImage.getId()== R.id.ppreview){
                    			int width = bmImage.getMeasuredWidth();
		    	                // The preview gets a height of 1.5 times its measured width,
		    	                // truncated to int, e.g. width 301 gives 451.5 and then 451.
		    	                int height = (int) (width*1.5);
		    	                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		    	                bmImage.setLayoutParams(params);
                    		}
                		
                        } else {
                        	bmImage.setBackgroundDrawable(d);
                        	if(bmImage.getId()== R.id.ppreview){
                    			int width = bmImage.getMeasuredWidth();
		    	                int height = (int) (width*1.5);
		    	                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		    	                bmImage.setLayoutParams(params);
                    		}
                        }
                    	
                        pb.setVisibility(View.GONE);
				}
	       
	    }
	}
}
