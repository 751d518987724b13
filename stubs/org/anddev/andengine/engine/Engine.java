// Stand-in for the AndEngine engine: the readable name of the engine c.a_2.
package org.anddev.andengine.engine;

import android.content.Context;
import android.view.View;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.c.b_2;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

public class Engine extends org.anddev.andengine.c.a_2 {
	public Engine(final Context pContext, final Camera pCamera) {
		super(pContext, pCamera);
	}

	/** The view to show; its touches go to the scene. */
	public View getView() {
		return this.c;
	}

	public void setScene(final b_2 pScene) {
		this.a = pScene;
	}

	public b_2 getScene() {
		return this.a;
	}

	public TextureManager getTextureManager() {
		return new TextureManager();
	}

	public FontManager getFontManager() {
		return new FontManager();
	}

	public org.anddev.andengine.a.b.c getSoundManager() {
		return this.b;
	}
}
