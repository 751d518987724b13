// Stand-in for the AndEngine engine: a modifier of items of type T, as its listeners see it.
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {
}
