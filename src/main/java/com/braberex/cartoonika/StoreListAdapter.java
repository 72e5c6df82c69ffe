/*
 * Adapts Package objects to store list rows showing title, category label, price, an owned marker
 * and a thumbnail. Ownership comes from comparing each row's package_code with the list of owned
 * packages.
 */
package com.braberex.cartoonika;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StoreListAdapter extends ArrayAdapter<Package>{
	Context context;
	List<Package> Mypacks;
	public ImageLoader imageLoader;

	public StoreListAdapter(Context context, int resource, ArrayList<Package> items, List<Package> mypacks) {
		super(context, resource, items);
		this.context=context;
		this.Mypacks=mypacks;
		// A single ImageLoader serves every row of this adapter.
		imageLoader=new ImageLoader(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Reuses a recycled row when one is given. Every field is set again below, so stale
		// content is overwritten.
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			v = inflater.inflate(R.layout.storelist_row, null);
		}
		Package p = getItem(position);
		if (p != null) {
			Typeface naskhbold = Typeface.createFromAsset(context.getAssets(), "DroidNaskh-Bold.ttf");
			Typeface naskh = Typeface.createFromAsset(context.getAssets(), "DroidNaskh-Regular.ttf");
			Typeface homa = Typeface.createFromAsset(context.getAssets(), "W_homa.TTF");
			TextView title = (TextView) v.findViewById(R.id.title);
			title.setTypeface(naskhbold);
			TextView price = (TextView) v.findViewById(R.id.price);
			price.setTypeface(homa);
			TextView cat = (TextView) v.findViewById(R.id.packcategory);
			cat.setTypeface(naskh);
			ImageView owned= (ImageView) v.findViewById(R.id.owned);
	        ImageView thumb = (ImageView) v.findViewById(R.id.thumb);
	        // Indexed by category_id - 1, so ids 1 to 6 map to these six labels in order.
	        String[] cats={"پک سر", "پک بدن", "پک زمینه", "پک اشیا", "پک رنگ", "پک فونت"};
	         
	        // The marker becomes visible on the first code match and the loop stops. Each
	        // non-match before that hides it. With an empty owned list, the row keeps whatever
	        // visibility it already had.
	        for(Package Mypack : Mypacks){
				if(Mypack.getPackage_code().equals(p.getPackage_code())){
					owned.setVisibility(View.VISIBLE);
					break;
				}
				else owned.setVisibility(View.GONE);
			}
			title.setText(p.getTitle());
			cat.setText(cats[p.getCategory_id()-1]);
			if(p.getPrice()==0)
				price.setText("رایگان");
			else
				price.setText(Integer.toString(p.getPrice())+" تومان");
			if (thumb != null) {
	        	imageLoader.DisplayImage(p.getThumbnail(), thumb);
	        }
			
		}
		
		return v;
	}
}
