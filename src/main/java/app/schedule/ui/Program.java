/*
 * Plain data row for one played track: date, image file name, artist and song. ScheduleParser
 * fills it through setters and ScheduleAdapter reads it. setDate parses through DateParser with a
 * null default, so empty or unparsable input leaves date null.
 */
package app.schedule.ui;

import app.player.state.DateParser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Program {
	public Date date;
	public String image;
	public String artist;
	public String song;

	public Program() {
	}

	public String getImage() {
		return image;
	}

	public String getArtist() {
		return artist;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Empty when date is null, which happens when setDate got an empty or unparsable string.
	 */
	public String getTime(){
		// A new formatter is built on each call and uses the device's default time zone.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm");
		return date == null ? "" : dateFormatter.format(date);
	}

	public String getSong() {
		return song;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setDate(String dateString){
		this.date = DateParser.parseDate(dateString, null);
	}

	public void setSong(String song) {
		this.song = song;
	}
}
