/*
 * Reads the phone's alarm sounds through RingtoneManager, using the context given to the
 * constructor. It gives the default alarm's URI and Ringtone, and the titles from the manager's
 * alarm cursor.
 */
package com.selnotro.chameleon.tools;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's alarm sounds.
 */
public class Ring {
	private Context context;

	public Ring(Context context) {
		this.context = context;
	}

	public Uri getDefaultRingtoneUri() {
		// TYPE_ALARM selects the default alarm sound, not the call ringtone.
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	}

	public Ringtone getDefaultRingtone() {
		return RingtoneManager.getRingtone(context, getDefaultRingtoneUri());
	}

	/** The titles of the alarm sounds. */
	public List<String> getRingtoneList() {
		List<String> titles = new ArrayList<String>();
		RingtoneManager manager = new RingtoneManager(context);
		manager.setType(RingtoneManager.TYPE_ALARM);
		Cursor cursor = manager.getCursor();
		// When the manager gives no cursor, the list is returned empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Titles are added in the cursor's order; two sounds with the same title give two
				// equal entries.
				titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
			}
		}
		return titles;
	}
}
