package app.player.state;

import java.util.Comparator;

import app.schedule.ui.Program;

/**
 * Compares the dates of two Program instances, newest first.
 */
public class DateComparator implements Comparator<Program> {
	/**
	 * Reverses the natural date order so sorting puts the newest first; a null date goes last.
	 */
	@Override
	public int compare(Program program1, Program program2) {

		if (program1.getDate() == null || program2.getDate() == null)
			return Boolean.compare(program1.getDate() == null, program2.getDate() == null);

		int dateCompare = program1.getDate().compareTo(program2.getDate());

		if (dateCompare > 0)
			dateCompare = -1;
		 else if (dateCompare < 0)
			dateCompare = 1;
		

		return dateCompare;
	}
}
