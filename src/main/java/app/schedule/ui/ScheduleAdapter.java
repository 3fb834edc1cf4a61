/*
 * getView reuses or inflates a row layout and binds the Program at that position through AQuery.
 * The text fields pass through Html.fromHtml, so entities in the log text render as characters.
 * The cover is loaded by the shared ImageLoader, with options whose fallback drawable is chosen by
 * radioId.
 */
package app.schedule.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lanrero.cidadefm.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Backs a schedule list; each row shows one Program's time, artist, song and album cover, with a
 * fallback cover picked by station.
 */
public class ScheduleAdapter extends BaseAdapter {
	public final Context context;
	public ArrayList<Program> programs;
	/**
	 * The default 15 is always replaced by the constructor argument.
	 */
	public int radioId = 15;

	public ScheduleAdapter(Context context, Activity activity, ArrayList<Program> programs, int radioId) {
		this.context = context;
		this.programs = programs;
		this.radioId = radioId;

	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows nothing instead of failing.
		return programs != null ? programs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return programs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions and do not follow an item if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row still holds the previous item's data, so every field below is rebound on
		// each call.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_passou, parent, false);
		}
		AQuery aq = new AQuery(view);
		Program program = programs.get(position);

		DisplayImageOptions imageOptions = null;

        // Stations 78 and 59 get their own fallback cover; every other value, including the default
        // 15, uses the generic one.
        switch (radioId){
            case 78:
		    	imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnFail(R.drawable.nocover_latino).showImageForEmptyUri(R.drawable.nocover_latino).build();
		    	break;
            case 59:
		    	imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnFail(R.drawable.nocover_hiphop).showImageForEmptyUri(R.drawable.nocover_hiphop).build();
		    	break;
            default:
                imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnFail(R.drawable.nocover_fm).showImageForEmptyUri(R.drawable.nocover_fm).build();
			}

		// set programs time
		aq.id(R.id.tvTime).text(Html.fromHtml(program.getTime()));

		// set programs artist
		aq.id(R.id.tvArtist).text(Html.fromHtml(program.getArtist()));

		// set program song
		aq.id(R.id.tvSong).text(Html.fromHtml(program.getSong()));

        //make the marquee effect work
        TextView artist_text = (TextView) view.findViewById(R.id.tvArtist);
        // A marquee TextView scrolls only while it is selected, so both scrolling fields are
        // selected by hand.
        artist_text.setSelected(true);
        TextView song_text = (TextView) view.findViewById(R.id.tvSong);
        song_text.setSelected(true);

		// set album cover
		String image_url = (program.getImage() != null && !program.getImage().equals("")) ? "http://radio.example/global_aspx/resize.aspx?h=100&w=100&img=/upload/album/" + program.getImage() : "";
		// Called for every row, even with an empty URL, so a recycled row's old cover is always
		// replaced.
		ImageLoader.getInstance().displayImage(image_url, aq.id(R.id.ivAlbumCover).getImageView(), imageOptions);

		return view;
	}
}
