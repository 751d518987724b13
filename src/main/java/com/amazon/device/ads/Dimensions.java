package com.amazon.device.ads;

/**
 * A simple class for storing width and height information. The values should
 * both be non-negative.
 */
class Dimensions {
	
	private final int width;
	private final int height;

	/**
	 * Parses a string in "widthxheight" format into a Dimension object.
	 * 
	 * @param dimensions
	 */
	public Dimensions(final String dimensions) {
		// "640x480" gives 640 by 480. Anything that does not split into exactly two tokens, such
		// as "640" or "1x2x3", gives 0x0. A side that fails to parse becomes 0, and negatives
		// clamp to 0, so "-5x10" gives 0x10.
		int parsedWidth = 0;
		int parsedHeight = 0;
		if (dimensions != null) {
			String[] tokens = dimensions.split("x");
			if (tokens != null && tokens.length == 2) {
				parsedWidth = parseIntOrDefault(tokens[0], 0);
				parsedHeight = parseIntOrDefault(tokens[1], 0);
				parsedWidth = Math.max(parsedWidth, 0);
				parsedHeight = Math.max(parsedHeight, 0);
			}
		}
		width = parsedWidth;
		height = parsedHeight;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(width).append("x").append(height).toString();
	}
	
	/**
	 * Parses a string as an integer. If the value cannot be parsed as an
	 * integer, returns the given default value.
	 * 
	 * @param string The string to parse.
	 * @param defaultValue
	 * @return The parsed integer or the default value if parsing was
	 * unsuccessful.
	 */
	private static int parseIntOrDefault(final String string, final int defaultValue) {
		int result = defaultValue;
		try {
			result = Integer.parseInt(string);
		} catch (NumberFormatException e) {
		}

		return result;
	}
}
