/*
 * Static helpers that create AndEngine Text, ChangeableText and Sprite entities, place them inside
 * a row and column cell, and attach them. Each draw method builds the entity at (pX, pY) and then
 * moves it with centerVertically and alignHorizontally. The Scene overloads attach to the scene's
 * last child rather than to the scene, so that scene must already have a child. The IEntity
 * overloads attach directly to the given entity.
 */
package com.zalveto.games.gongzhu;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.HorizontalAlign;

public class TextHelper {
	/**
	 * Centers the text horizontally on pX, unlike alignHorizontally, which works from a column's
	 * left edge, and centers it vertically within the row starting at pY.
	 */
	public static void centerText(float pX, float pY, float rowHeight, ChangeableText text) {
		text.setPosition(pX - text.getWidth() / 2,
				pY + rowHeight / 2 - text.getHeight() / 2);
	}

	public static void addText(Entity pEntity, String pText, Font pFont,
			float rowHeight, float columnWidth, float pX,
			float pY, HorizontalAlign pHorizontalAlign) {
		Text text = new Text(pX, pY, pFont, pText);
		
		// The two alignment calls change different axes, so their order does not matter; drawText
		// calls them in the reverse order with the same result.
		TextHelper.alignHorizontally(text, pX, columnWidth, pHorizontalAlign);
		
		TextHelper.centerVertically(text, pY, rowHeight);
		
		pEntity.attachChild(text);
	}
	
	public static void addText(Scene pScene, String pText, Font pFont,
			float rowHeight, float pX,
			float pY) {
		// Built at the origin because setPosition fixes both axes from its measured size; it is
		// centered on pX like centerText, and getLastChild must not be empty.
		Text text = new Text(0, 0, pFont, pText);
		text.setPosition(pX - text.getWidth() / 2,
				pY + rowHeight / 2 - text.getHeight() / 2);
		pScene.getLastChild().attachChild(text);
	}

	/**
	 * Only the vertical position is adjusted; x stays at pX. After setSize, the unscaled height
	 * used for centering equals pHeight.
	 */
	public static Sprite drawSprite(TextureRegion pTextureRegion, float pX, float pY,
			float pWidth, float pHeight, float pRowHeight, Scene pScene) {
		Sprite sprite = new Sprite(pX, pY, pTextureRegion);
		sprite.setSize(pWidth, pHeight);
		
		TextHelper.centerVertically(sprite, pY, pRowHeight);
		
		pScene.getLastChild().attachChild(sprite);
		return sprite;
	}
	/**
	 * Same as the Scene overload, but attaches directly to the given entity.
	 */
	public static Sprite drawSprite(TextureRegion pTextureRegion, float pX, float pY,
			float pWidth, float pHeight, float pRowHeight, IEntity entity) {
		Sprite sprite = new Sprite(pX, pY, pTextureRegion);
		sprite.setSize(pWidth, pHeight);
		
		TextHelper.centerVertically(sprite, pY, pRowHeight);
		
		entity.attachChild(sprite);
		return sprite;
	}
	
	/**
	 * Places text in a cell whose left edge is pX, whose top is pY and whose size is pColumnWidth
	 * by pRowHeight, then attaches it to pEntity.
	 */
	public static Text drawText(String pText, Font pFont, float pX, float pY, float pRowHeight,
			float pColumnWidth, HorizontalAlign pHorizontalAlign, IEntity pEntity) {
		Text text = new Text(pX, pY, pFont, pText);

		TextHelper.centerVertically(text, pY, pRowHeight);
		TextHelper.alignHorizontally(text, pX, pColumnWidth, pHorizontalAlign);

		pEntity.attachChild(text);
		return text;
	}
	
	public static Text drawText(String pText, Font pFont, float pX, float pY, float pRowHeight,
			float pColumnWidth, HorizontalAlign pHorizontalAlign, Scene pScene) {
		Text text = new Text(pX, pY, pFont, pText);

		TextHelper.centerVertically(text, pY, pRowHeight);
		TextHelper.alignHorizontally(text, pX, pColumnWidth, pHorizontalAlign);

		pScene.getLastChild().attachChild(text);
		return text;
	}
	
	/**
	 * pMaximumTextLength fixes how long later setText values may be; placement is computed once
	 * from the initial text.
	 */
	public static ChangeableText drawChangeableText(String pText, int pMaximumTextLength, Font pFont, float pX, float pY, float pRowHeight,
			float pColumnWidth, HorizontalAlign pHorizontalAlign, IEntity pEntity) {
		ChangeableText text = new ChangeableText(pX, pY, pFont, pText, pMaximumTextLength);

		TextHelper.centerVertically(text, pY, pRowHeight);
		TextHelper.alignHorizontally(text, pX, pColumnWidth, pHorizontalAlign);

		pEntity.attachChild(text);
		return text;
	}
	
	public static ChangeableText drawChangeableText(String pText, int pMaximumTextLength, Font pFont, float pX, float pY, float pRowHeight,
			float pColumnWidth, HorizontalAlign pHorizontalAlign, Scene pScene) {
		ChangeableText text = new ChangeableText(pX, pY, pFont, pText, pMaximumTextLength);

		TextHelper.centerVertically(text, pY, pRowHeight);
		TextHelper.alignHorizontally(text, pX, pColumnWidth, pHorizontalAlign);

		pScene.getLastChild().attachChild(text);
		return text;
	}

	/**
	 * Sets y so the shape's scaled height sits centered in the row, for example pY 10, row 40,
	 * height 20 gives y 20; x is left unchanged.
	 */
	public static void centerVertically(Shape pShape, float pY, float pRowHeight) {
		pShape.setPosition(pShape.getX(), pY + pRowHeight / 2 - pShape.getHeightScaled() / 2);
	}
	
	/**
	 * With pX 100, column 200 and width 50, RIGHT gives x 250 and CENTER gives x 175. Any other
	 * alignment, LEFT included, leaves x unchanged, which is pX for entities the draw methods
	 * build. Unlike centerVertically, it uses the unscaled width.
	 */
	public static void alignHorizontally(Shape pShape, float pX, float pColumnWidth, HorizontalAlign pHorizontalAlign) {
		if (pHorizontalAlign == HorizontalAlign.RIGHT) {
			pShape.setPosition(pX + pColumnWidth - pShape.getWidth(), pShape.getY());
		} else if (pHorizontalAlign == HorizontalAlign.CENTER) {
			pShape.setPosition(pX + pColumnWidth / 2 - pShape.getWidth() / 2, pShape.getY());
		}
	}
	
}
