// Stand-in for the AndEngine engine: the type of a sound manager.
package org.anddev.andengine.a;

public interface d {
}
