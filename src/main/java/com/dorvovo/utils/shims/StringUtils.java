package com.dorvovo.utils.shims;

import java.util.List;

public class StringUtils {
	/**
	 * Joins the items with the separator between them, like Java 8's String.join.
	 */
	public static String stringJoin(String separator, List<String> items) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(items.get(i));
		}
		return sb.toString();
	}
}
