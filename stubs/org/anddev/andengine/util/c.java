// Stand-in for the AndEngine engine: horizontal alignment (readable: HorizontalAlign).
package org.anddev.andengine.util;

public enum c {
	LEFT, CENTER, RIGHT
}
