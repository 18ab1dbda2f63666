package com.garritor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Mails the history of one day, or all of it, as HTML lines.
 */
public class ExportActivity extends Activity {

	private LocalLatLonSettings mLocationSettings = new LocalLatLonSettings();
	// The time of one entry on each day in the spinner; row 0 is "All" and has none.
	private ArrayList<String> mDayTimes = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_layout);

		mLocationSettings.Initialize(this);
		ArrayList<String> days = new ArrayList<String>();
		days.add("All");
		// The null keeps mDayTimes in step with the spinner rows, so one position indexes both
		// lists.
		mDayTimes.add(null);
		// Newest first; entries are stored in time order, so a day is one run of entries.
		for (int i = mLocationSettings.GetNumItems() - 1; i >= 0; i--) {
			String time = GetTimeAtIndex(i);
			// A day gets a row only when its date differs from the last row added. Entries out of
			// time order would list a day twice.
			if (time != null && !MapViewDemo.isSameDateString(mDayTimes.get(mDayTimes.size() - 1), time)) {
				days.add(ItemBO.ConvertToString(time));
				mDayTimes.add(time);
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, days);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) findViewById(R.id.period)).setAdapter(adapter);
	}

	private String GetTimeAtIndex(int index) {
		String info = mLocationSettings.GetInfoAtIndex(index);
		// The first comma field is the time; a missing entry gives no time.
		return info == null ? null : info.split(",")[0];
	}

	public void exportClick(View v) {
		// The spinner position indexes mDayTimes, which runs parallel to the spinner rows.
		String dayTime = mDayTimes.get(((Spinner) findViewById(R.id.period)).getSelectedItemPosition());
		String lines = "";
		for (int i = 0; i < mLocationSettings.GetNumItems(); i++) {
			String info = mLocationSettings.GetInfoAtIndex(i);
			if (info == null)
				continue;
			// Stored as "time,lat,lon[,acc]".
			String[] time_lat_lon = info.split(",");
			// Entries with fewer than three fields are skipped. A null dayTime is the "All" row
			// and keeps every entry.
			if (time_lat_lon.length < 3 || (dayTime != null && !MapViewDemo.isSameDateString(dayTime, time_lat_lon[0])))
				continue;
			// "<br>" goes only between lines, never after the last one.
			if (lines.length() > 0)
				lines += "<br>";
			lines += utils.MakeHTMLString(time_lat_lon[0], mLocationSettings.GetCallTypeAtIndex(i), mLocationSettings.GetNameAtIndex(i),
					mLocationSettings.GetAddressAtIndex(i), time_lat_lon[1], time_lat_lon[2]);
		}

		if (dayTime == null) {
			// A day of -1 means no date: the mail covers the whole history.
			utils.sendMail(this, lines, -1, 0, 0);
		} else {
			// The time begins "dd-MM-yy", and the year is 20yy.
			String[] date = dayTime.split("-");
			// "06-03-24-10:00:00" splits into "06", "03", "24" and "10:00:00", giving 6, 3 and
			// 2024.
			utils.sendMail(this, lines, Integer.parseInt(date[0]), Integer.parseInt(date[1]), 2000 + Integer.parseInt(date[2]));
		}
	}
}
