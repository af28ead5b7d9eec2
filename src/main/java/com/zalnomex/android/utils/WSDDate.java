package com.zalnomex.android.utils;

import java.util.Date;

/**
 * Dates as Spanish relative time: "hace un momento", "hace 5 minutos", "hace 1 hora",
 * "hace 3 días", "hace 2 meses", "hace 1 año".
 */
public final class WSDDate {

	private WSDDate() {
	}

	/** The time from date until now; "" for null, "hace un momento" for future dates. */
	public static String humanize(Date date) {
		if (date == null) {
			return "";
		}
		// A future date gives negative seconds, so minutes < 1 and "hace un momento".
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		long days = hours / 24;

		if (minutes < 1) {
			return "hace un momento";
		} else if (hours < 1) {
			return ago(minutes, "minuto", "minutos");
		} else if (days < 1) {
			return ago(hours, "hora", "horas");
		} else if (days < 30) {
			return ago(days, "día", "días");
		} else if (days < 365) {
			// Months count as 30 days and years as 365: 45 days gives "hace 1 mes", 364 days "hace
			// 12 meses", 400 days "hace 1 año".
			return ago(days / 30, "mes", "meses");
		}
		return ago(days / 365, "año", "años");
	}

	private static String ago(long count, String one, String many) {
		// Only a count of exactly 1 takes the singular.
		return "hace " + count + " " + (count == 1 ? one : many);
	}
}
