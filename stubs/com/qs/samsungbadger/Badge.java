/*
 * Replacement for the badge reader library (no registry here serves it): reads the unread counts
 * that the launcher's badge content provider holds, one row per app.
 */
package com.qs.samsungbadger;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Badge {
	static final Uri CONTENT_URI = Uri.parse("content://com.sec.badge/apps");

	public String mPackage;
	public String mClass;
	public int mBadgeCount;

	public static boolean isBadgingSupported(Context context) {
		Cursor c = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
		if (c == null) {
			return false;
		}
		c.close();
		return true;
	}

	public static Badge[] getAllBadges(Context context) {
		List<Badge> badges = new ArrayList<Badge>();
		Cursor c = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				Badge b = new Badge();
				b.mPackage = c.getString(c.getColumnIndexOrThrow("package"));
				b.mClass = c.getString(c.getColumnIndexOrThrow("class"));
				b.mBadgeCount = c.getInt(c.getColumnIndexOrThrow("badgecount"));
				badges.add(b);
			}
			c.close();
		}
		return badges.toArray(new Badge[badges.size()]);
	}

	@Override
	public String toString() {
		return mPackage + "/" + mClass + ": " + mBadgeCount;
	}
}
