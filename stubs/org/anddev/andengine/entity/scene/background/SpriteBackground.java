// Stand-in for the AndEngine engine: a scene background showing a sprite; the stand-in draws nothing.
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.entity.sprite.Sprite;

public class SpriteBackground {
	public SpriteBackground(final Sprite pSprite) {
	}
}
