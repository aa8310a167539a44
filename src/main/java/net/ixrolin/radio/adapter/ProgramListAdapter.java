/*
 * Binds each Radio entry to a row with two text views, its time and its program name. Row views
 * are reused: the lookups are cached in a holder stored as the view's tag. The entry currently
 * playing gets a swapped color scheme so it stands out from the rest.
 */
package net.ixrolin.radio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixrolin.radio.R;
import net.ixrolin.radio.model.Radio;

public class ProgramListAdapter extends ArrayAdapter<Radio> {
	private ArrayList<Radio> radioList;
	private int layoutResource;
	private LayoutInflater inflater;
	
	public ProgramListAdapter(Context context, int layoutResource, ArrayList<Radio> radioList) {
		super(context, layoutResource, radioList);
		this.layoutResource = layoutResource;
		this.radioList = radioList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Radio radio = radioList.get(position);
		ListViewHolder holder = null;
		
		// A new row is inflated only when the list has no recycled view to offer; otherwise the
		// cached holder saves two findViewById calls.
		if(convertView == null){
			convertView = inflater.inflate(layoutResource, null);
			holder = new ListViewHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.time_table_time_text_view);
			holder.infoView = (TextView) convertView.findViewById(R.id.time_table_info_text_view);
			convertView.setTag(holder);
		}
		else {
			holder = (ListViewHolder) convertView.getTag();
		}
		
		holder.timeView.setText(radio.getEC_TIME());
		holder.infoView.setText(radio.getCR_PROGRAM_NM());
		
		// Both branches set every color because a recycled row still carries the colors of the
		// entry it showed before. In the playing case, the value that is otherwise the background
		// becomes the text color.
		if(radio.isPlayingNow()){
			holder.timeView.setBackgroundColor(Color.parseColor("#0194da"));
			holder.infoView.setBackgroundColor(Color.parseColor("#0194da"));
			holder.timeView.setTextColor(Color.parseColor("#171717"));
			holder.infoView.setTextColor(Color.parseColor("#171717"));
		}
		else {
			holder.timeView.setBackgroundColor(Color.parseColor("#171717"));
			holder.infoView.setBackgroundColor(Color.parseColor("#171717"));
			holder.timeView.setTextColor(Color.parseColor("#67c7f4"));
			holder.infoView.setTextColor(Color.parseColor("#ffffff"));
		}
		return convertView;
	}
	
	static class ListViewHolder {
		TextView timeView;
		TextView infoView;
	}
}
