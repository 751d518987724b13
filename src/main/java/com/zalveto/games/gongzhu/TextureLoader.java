package com.zalveto.games.gongzhu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;

import ai.Cards;
import org.anddev.andengine.opengl.texture.c.b_2;
import org.anddev.andengine.opengl.texture.d_2;

/**
 * The TextureLoader class organizes the texture information associated with a
 * card theme.
 */
public class TextureLoader {

	private org.anddev.andengine.opengl.texture.a.a.a_2 atlas;
	private HashMap<Integer, b_2> cardRegions;
	private b_2 shadowRegion;
	private b_2 exposedRegion;
	private b_2 cardBackRegion;
	private CardSheetSource sheetSource;
	private int themeResId;
	private int themeIndex;
	private org.anddev.andengine.c.a_2 engine;

	/**
	 * Instantiates a new texture loader.
	 * 
	 * @param pContext
	 *            a reference to the context
	 * @param pEngine
	 *            a reference to the engine
	 */
	public TextureLoader(Context pContext, org.anddev.andengine.c.a_2 pEngine) {
		themeResId = R.drawable.paris;
		themeIndex = 0;
		initialize(pContext, pEngine);
	}

	/**
	 * Instantiates a new texture loader.
	 * 
	 * @param pContext
	 *            a reference to the context
	 * @param pEngine
	 *            a reference to the engine
	 * @param pTheme
	 *            the card theme index
	 */
	public TextureLoader(Context pContext, org.anddev.andengine.c.a_2 pEngine,
			int pTheme) {
		themeIndex = pTheme;

		// 1 selects dondorf and 0 paris; every other value, negatives included, selects modern.
		if (pTheme == 1) {
			themeResId = R.drawable.dondorf;
		} else if (pTheme == 0) {
			themeResId = R.drawable.paris;
		} else {
			themeResId = R.drawable.modern;
		}

		initialize(pContext, pEngine);
	}

	private void initialize(Context pContext, org.anddev.andengine.c.a_2 pEngine) {
		engine = pEngine;
		// The composed sheet is 1012 by 650, which fits this 1024 square.
		atlas = new org.anddev.andengine.opengl.texture.a.a.a_2(1024, 1024,
				d_2.f);
		cardRegions = new HashMap<Integer, b_2>(52);
		buildAtlas(pContext);
	}

	/**
	 * Gets a reference to the texture atlas.
	 * 
	 * @return the texture atlas
	 */
	public org.anddev.andengine.opengl.texture.b_2 getAtlas() {
		return atlas;
	}

	/**
	 * Gets the card front regions generated.
	 * 
	 * @return the dictionary of card faces which can be fetched based on card
	 *         id.
	 */
	public HashMap<Integer, b_2> getCardRegions() {
		return cardRegions;
	}

	/**
	 * Gets the region of the extra card image taken from the sheet.
	 * 
	 * @return the region descriptor
	 */
	public b_2 getCardBackRegion() {
		return cardBackRegion;
	}

	/**
	 * Gets the region of the translucent dark overlay.
	 * 
	 * @return the region descriptor
	 */
	public b_2 getShadowRegion() {
		return shadowRegion;
	}

	/**
	 * Gets the region of the translucent red overlay.
	 * 
	 * @return the region descriptor
	 */
	public b_2 getExposedRegion() {
		return exposedRegion;
	}

	private void buildAtlas(Context pContext) {
		sheetSource = new CardSheetSource(pContext, themeResId);

		org.anddev.andengine.opengl.texture.a.a.b.a(atlas, sheetSource, 0,
				0);

		// suit and value codes passed to Cards.makeCard
		final int[] suitVector = { 0, 1, 3, 2 };
		final int[] valueVector = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

		int imageCount = 0;
		for (int i = 0; i < suitVector.length; i++) {
			for (int j = 0; j < valueVector.length; j++) {
				int cardId = Cards.makeCard(suitVector[i], valueVector[j]);
				// Cell n sits at column n % 11 and row n / 11 in 92 by 130 cells; n=25 gives 276,
				// 260. Groups of 13 wrap across atlas rows.
				b_2 cardFaceTexture = org.anddev.andengine.opengl.texture.c.c
						.a(atlas, (imageCount % 11) * 92, imageCount / 11 * 130,
								92, 130, false);
				cardRegions.put(cardId, cardFaceTexture);
				++imageCount;
			}
		}

		// The three extra cells are 52, 53 and 54, at x 736, 828 and 920 on the row at y 520. They
		// must match the order composeSheet draws them in.
		cardBackRegion = org.anddev.andengine.opengl.texture.c.c.a(atlas,
				(imageCount % 11) * 92, imageCount / 11 * 130, 92, 130, false);

		++imageCount;
		shadowRegion = org.anddev.andengine.opengl.texture.c.c.a(atlas,
				(imageCount % 11) * 92, imageCount / 11 * 130, 92, 130, false);

		++imageCount;
		exposedRegion = org.anddev.andengine.opengl.texture.c.c.a(atlas,
				(imageCount % 11) * 92, imageCount / 11 * 130, 92, 130, false);
	}

	private static class CardSheetSource implements
			org.anddev.andengine.opengl.texture.a.a.a.a_2 {
		private final int width;
		private final int height;

		private Context context;
		private final int resourceId;

		@Override
		public Object clone() {
			return copy();
		}

		public CardSheetSource(Context pContext, int pResourceId) {
			context = pContext;
			resourceId = pResourceId;

			width = 11 * 92; // 11 cells of 92 pixels per row
			// 55 cells are drawn, and 54 rounds up to the same five rows, 650 pixels high.
			int validCount = 4 * 13 + 2;
			height = (int) Math.ceil(validCount / 11.f) * 130;
		}

		@Override
		public int a() {
			return width;
		}

		@Override
		public int b() {
			return height;
		}

		@Override
		public Bitmap a(Bitmap.Config bitmapConfig) {
			BitmapFactory.Options ourOptions = new BitmapFactory.Options();
			// Always decodes as ARGB_8888; the bitmapConfig argument is not used.
			ourOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap sheetBitmap = BitmapFactory.decodeResource(
					context.getResources(), resourceId, ourOptions);
			Bitmap atlasBitmap = composeSheet(sheetBitmap);
			// Only the composed bitmap is returned; the source sheet is recycled.
			sheetBitmap.recycle();
			return atlasBitmap;
		}

		public org.anddev.andengine.opengl.texture.a.a.a.a_2 copy() {
			return new CardSheetSource(context, resourceId);
		}

		@Override
		public int d() {
			// Offsets are always 0 and the two setters below ignore their argument.
			return 0;
		}

		@Override
		public int e() {
			return 0;
		}

		@Override
		public void a(int pTextureX) {
		}

		@Override
		public void b(int pTextureY) {
		}

		private Bitmap composeSheet(Bitmap pSheetBitmap) {
			// Source faces are 90 by 128 and are drawn 1 px into each 92 by 130 cell, leaving a 1
			// px transparent border.
			final int cellWidth = 90;
			final int cellHeight = 128;

			Bitmap atlasBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(atlasBitmap);
			canvas.drawARGB(0, 0, 0, 0);

			int n = 0;
			// The source must be at least 1170 wide and 640 tall, or createBitmap throws.
			for (int row = 0; row < 4; ++row) {
				for (int col = 0; col < 13; ++col) {
					Bitmap cardFace = Bitmap.createBitmap(pSheetBitmap, col
							* cellWidth, row * cellHeight, cellWidth,
							cellHeight);
					canvas.drawBitmap(cardFace, (n % 11) * 92 + 1,
							n / 11 * 130 + 1, null);
					++n;
					cardFace.recycle();
				}
			}

			// The extra face comes from source row 4, column 2, at 180, 512.
			Bitmap cardSpecialBitmap = Bitmap.createBitmap(pSheetBitmap,
					cellWidth * 2, cellHeight * 4, cellWidth, cellHeight);
			canvas.drawBitmap(cardSpecialBitmap, (n % 11) * 92 + 1,
					n / 11 * 130 + 1, null);
			++n;
			cardSpecialBitmap.recycle();

			// translucent dark overlay
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.argb(127, 0, 0, 0));
			// Alpha 127 of 255 makes the dark overlay about half opaque, with 5 px corners.
			RectF block = new RectF((n % 11) * 92 + 1, n / 11 * 130 + 1,
					(n % 11) * 92 + 1 + 90, n / 11 * 130 + 1 + 128);
			canvas.drawRoundRect(block, 5.0f, 5.0f, paint);
			++n;
			cardSpecialBitmap.recycle();

			// translucent red overlay
			paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			// Alpha 95 gives a lighter red overlay drawn into cell 54.
			paint.setColor(Color.argb(95, 255, 0, 0));
			block = new RectF((n % 11) * 92 + 1, n / 11 * 130 + 1,
					(n % 11) * 92 + 1 + 90, n / 11 * 130 + 1 + 128);
			canvas.drawRoundRect(block, 5.0f, 5.0f, paint);

			return atlasBitmap;
		}
	}
}
