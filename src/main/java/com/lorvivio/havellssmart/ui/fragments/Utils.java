/*
 * Helpers for fragments: a section-title lookup, writing text to external storage, file extension
 * and drawable lookups, a Celsius-to-Kelvin step, and the last-used place id. That id lives in one
 * private SharedPreferences file under one key. getLatestPlaceIdUsed reads it;
 * setLatestPlaceIdUsed writes it and then posts a PLACE_CHANGED event on the app bus.
 */
package com.lorvivio.havellssmart.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.Constants;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.events.MeshSystemEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class Utils {
	static final String PREFERENCES_KEY = "CSR_PREFERENCES_KEY";
	static final String LATEST_PLACE_ID_KEY = "LATEST_PLACE_ID_KEY";

	/**
	 * Ids 0 to 8 and 100 each have their own title; any other id falls back to the section 0
	 * title.
	 */
	public static String getSectionTitle(Context context, int id) {
		String title;
		switch (id) {
			case 0:
				title = context.getString(R.string.title_section_0);
				break;
			case 1:
				title = context.getString(R.string.title_section_1);
				break;
			case 2:
				title = context.getString(R.string.title_section_2);
				break;
			case 3:
				title = context.getString(R.string.title_section_3);
				break;
			case 4:
				title = context.getString(R.string.title_section_4);
				break;
			case 5:
				title = context.getString(R.string.title_section_5);
				break;
			case 6:
				title = context.getString(R.string.title_section_6);
				break;
			case 7:
				title = context.getString(R.string.title_section_7);
				break;
			case 8:
				title = context.getString(R.string.title_section_8);
				break;
			case 100:
				title = context.getString(R.string.title_section_100);
				break;
			default:
				title = context.getString(R.string.title_section_0);
				break;
		}
		return title;
	}

	/**
	 * Writes the content plus a line separator to the external storage root, replacing any file of
	 * that name, and returns null if anything throws.
	 */
	public static File writeToSDFile(String fileName, String fileContent) {
		File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		root.mkdirs();
		File file = new File(root, fileName);

		try {
			FileOutputStream f = new FileOutputStream(file);
			PrintWriter pw = new PrintWriter(f);
			pw.println(fileContent);
			pw.flush();
			pw.close();
			f.close();

			return file;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the suffix from the last dot, dot included: "a.tar.gz" gives ".gz". With no dot,
	 * substring(-1) throws and "" is returned.
	 */
	public static String getFileExtension(File file) {
		String fileExtension = "";
		String fileName = file.getName();
		try {
			fileExtension = fileName.substring(fileName.lastIndexOf("."));
		} catch (Exception ex) {
		}
		return fileExtension;
	}

	/**
	 * Returns null if the lookup throws, for example for an unknown resource id.
	 */
	public static Drawable getDrawable(Context context, int id) {
		Drawable drawable = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				drawable = ContextCompat.getDrawable(context, id);
			} else {
				drawable = context.getResources().getDrawable(id);
			}
		} catch (Exception ignored) {}
		return drawable;
	}

	public static int getLatestPlaceIdUsed(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		// Returns Constants.INVALID_VALUE until an id has been stored.
		return settings.getInt(LATEST_PLACE_ID_KEY, Constants.INVALID_VALUE);
	}

	public static void setLatestPlaceIdUsed(Context context, int id) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(LATEST_PLACE_ID_KEY, id);
		// commit() writes synchronously before the event is posted, so subscribers that call
		// getLatestPlaceIdUsed see the new id.
		editor.commit();

		App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.PLACE_CHANGED));
	}

	/**
	 * Adds the 273.15 offset: 25 °C gives 298.15 K.
	 */
	public static double convertCelsiusToKelvin(double valueInCelsius) {
		return valueInCelsius + 273.15;
	}
}
