/*
 * Adapts an array of drawable IDs to list rows of one image each, and marks the row at
 * selectedIndex as pressed. Views are recycled through ViewHolder tags: new rows are inflated and
 * tagged, and reused rows reuse their tag.
 */
package com.taltalia.bell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.extel.extelconnect.R;

public class PlayModeAdapter extends BaseAdapter {
	private Context context;
	private int[] drawables;
	/**
	 * Fixed at construction; the shown code never changes it.
	 */
	private int selectedIndex;
	private ViewHolder holder;

	public PlayModeAdapter(Context context, int[] drawables, int selectedIndex) {
		this.context = context;
		this.drawables = drawables;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return drawables.length;
	}

	@Override
	public Object getItem(int position) {
		return drawables[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// Reset on each call, so the field only ever holds the holder of the row being bound.
		holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.video_playing_mode_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = convertView.findViewById(R.id.iv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		if(this.drawables!=null){
			holder.imageView.setBackgroundDrawable(context.getResources().getDrawable(drawables[position]));
		}
		// The pressed state is set on every bind, so a recycled row never keeps the highlight from
		// an earlier position.
		if(this.selectedIndex == position){
			holder.imageView.setPressed(true);
		} else {
			holder.imageView.setPressed(false);
		}
		return convertView;
	}

	private class ViewHolder{
		private ImageView imageView;
	}

}
