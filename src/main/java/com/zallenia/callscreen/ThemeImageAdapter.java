/*
 * Feeds a grid of theme thumbnails, one item per drawable resource id in the array given at
 * construction. Each getView call inflates a fresh select_theme_item view and sets its image from
 * the id at that position, and getCount is the array length. getItem gives null and getItemId
 * gives 0 for every position, so callers work by position.
 */
package com.zallenia.callscreen;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ThemeImageAdapter extends BaseAdapter {

	private Context context;
	private final Integer[] mThumbIds;
	ViewHolderItem viewHolder ;


	public ThemeImageAdapter(Context context, Integer[] mThumbIds) {
		this.context = context;
		this.mThumbIds = mThumbIds;

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridView;
		// A new holder is built on every call and stored as the view's tag, and the field keeps
		// only the latest one.
		viewHolder = new ViewHolderItem();
		gridView = inflater.inflate(R.layout.select_theme_item, null);
		
		viewHolder.card = (CardView) gridView.findViewById(R.id.card_view);
		viewHolder.imageView = (ImageView) gridView.findViewById(R.id.img_theme);
		
		gridView.setTag(viewHolder);
		viewHolder.imageView.setImageResource(mThumbIds[position]);


		return gridView;
	}

	@Override
	public int getCount() {
		return mThumbIds.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	 static class ViewHolderItem {
			CardView card;
			ImageView imageView;
			
		}

}
