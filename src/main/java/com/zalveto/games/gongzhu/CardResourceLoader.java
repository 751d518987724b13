/*
 * Builds one texture atlas that holds a whole card deck plus a back, a shadow and a highlight
 * image, and hands out a texture region for each. The inner source decodes the chosen deck
 * drawable, a grid of 90×128 images with 13 per row. It repacks those images into 11 padded slots
 * per row. load cuts regions at the same slot positions, keying the card regions by
 * Card.getCard(suit, value). The deck constant picks the drawable. changeDeck rebuilds everything
 * in the same atlas, and unload releases the buffers, the texture and the context.
 */
package com.zalveto.games.gongzhu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import gongzhuEngine.Card;

import java.util.HashMap;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.opengl.buffer.BufferObjectManager;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;

public class CardResourceLoader
{
	//-------------------------------------------------
	// Constants
	//-------------------------------------------------
	private static final int PADDING = 1;
	public static final int CARD_WIDTH = 90;
	public static final int CARD_HEIGHT = 128;
	private static final float CORNER_RADIUS_X = 5.0f;
	private static final float CORNER_RADIUS_Y = 5.0f;
	/**
	 * Each slot is 92×130, so every image sits 1 pixel in from its slot edge with transparent
	 * pixels around it.
	 */
	private static final int PADDED_CARD_WIDTH = CARD_WIDTH + 2 * PADDING;
	private static final int PADDED_CARD_HEIGHT = CARD_HEIGHT + 2 * PADDING;
	/**
	 * 11 slots per row give a sheet 11 × 92 = 1012 pixels wide, inside the 1024 atlas; 5 rows take
	 * 5 × 130 = 650 pixels of height.
	 */
	private static final int CARDS_PER_ROW = 11;
	private static final int CARD_MAP_CAPACITY = 52;
	/**
	 * An alpha of 127 out of 255 gives a roughly half-transparent black.
	 */
	private static final int CARD_SHADOW_ALPHA = 127;
	//-------------------------------------------------
	// Card Decks
	//-------------------------------------------------
	public static final int CARD_DECK_PARIS = 0;
	public static final int CARD_DECK_DONDORF = 1;
	public static final int CARD_DECK_MODERN = 2;
	private static final int CARDS_TEXTURE_WIDTH = 1024;
	private static final int CARDS_TEXTURE_HEIGHT = 1024;
	/**
	 * Maps a deck's name string resource to its deck constant.
	 */
	public static final HashMap<Integer, Integer> CARD_DECK_DESC_MAP = new HashMap<Integer, Integer>();
	
	/**
	 * Maps a deck constant to its drawable; changeDeck reads it.
	 */
	private static final HashMap<Integer, Integer> CARD_DECK_TO_RES_ID_MAP;
	//-------------------------------------------------
	// Members
	//-------------------------------------------------
	private Engine mEngine;
	private BitmapTextureAtlas mTexture;
	private HashMap<Integer, TextureRegion> mCardTextureRegionMap;
	private TextureRegion mBackTextureRegion;
	private TextureRegion mShadowTextureRegion;
	private TextureRegion mExposedTextureRegion;
	private CardDeckTextureSource mTextureSource;
	private int mDrawableResourceID = R.drawable.paris;
	/**
	 * Matches the default drawable used by the two-argument constructor.
	 */
	private int mCardDeck = CARD_DECK_PARIS;
	
	//-------------------------------------------------
	// Card deck maps
	//-------------------------------------------------
	static {		
		CARD_DECK_DESC_MAP.put(R.string.card_deck_paris, CARD_DECK_PARIS);
		CARD_DECK_DESC_MAP.put(R.string.card_deck_dondorf, CARD_DECK_DONDORF);
		CARD_DECK_DESC_MAP.put(R.string.card_deck_modern, CARD_DECK_MODERN);
        
        CARD_DECK_TO_RES_ID_MAP = new HashMap<Integer, Integer>();
        CARD_DECK_TO_RES_ID_MAP.put(CARD_DECK_PARIS, R.drawable.paris);
		CARD_DECK_TO_RES_ID_MAP.put(CARD_DECK_DONDORF, R.drawable.dondorf);
		CARD_DECK_TO_RES_ID_MAP.put(CARD_DECK_MODERN, R.drawable.modern);
	}
	
	//-------------------------------------------------
	// Constructor/Getters
	//-------------------------------------------------
	public CardResourceLoader(Context pContext, Engine pEngine) 
	{
		initialise(pContext, pEngine);
	}

	/**
	 * Any value other than Dondorf or Paris falls back to the modern drawable.
	 */
	public CardResourceLoader(Context pContext, Engine pEngine, int pCardDeck) 
	{
		mCardDeck = pCardDeck;
		if(pCardDeck == CARD_DECK_DONDORF)
			mDrawableResourceID = R.drawable.dondorf;
		else if(pCardDeck == CARD_DECK_PARIS)
			mDrawableResourceID = R.drawable.paris;
		else
			mDrawableResourceID = R.drawable.modern;
		initialise(pContext, pEngine);
	}
	
	private void initialise(Context pContext, Engine pEngine)
	{
		mEngine = pEngine;
		// The atlas is created once per loader, and changeDeck refills this same atlas.
		mTexture = new BitmapTextureAtlas(CARDS_TEXTURE_WIDTH, CARDS_TEXTURE_HEIGHT, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mCardTextureRegionMap = new HashMap<Integer, TextureRegion>(CARD_MAP_CAPACITY);
	        
		// load needs both the atlas and the region map, so it runs after they are created.
		load(pContext);
	}
	
	public Texture getTexture()
	{
		return mTexture;		
	}
	
	/**
	 * This returns the live map, and a deck change overwrites its entries under the same card
	 * keys.
	 */
	public HashMap<Integer, TextureRegion> getCardTextureRegionMap()
	{
		return mCardTextureRegionMap;		
	}
	
	public TextureRegion getBackTextureRegion()
	{
		return mBackTextureRegion;		
	}
	
	public TextureRegion getShadowTextureRegion()
	{
		return mShadowTextureRegion;		
	}
	public TextureRegion getExposedTextureRegion()
	{
		return mExposedTextureRegion;		
	}
	
	/**
	 * Choosing the current deck does nothing. An unknown deck falls back to the modern drawable,
	 * as the constructor does. The old source's context is dropped, the atlas sources are cleared,
	 * and load then registers a new source. The back, shadow and exposed regions become new
	 * objects, so callers must read them again.
	 */
	public void changeDeck(Context pContext, int pNewCardDeck)
	{
		if(mCardDeck != pNewCardDeck)
		{
        	mCardDeck = pNewCardDeck;
        	Integer resourceID = CARD_DECK_TO_RES_ID_MAP.get(pNewCardDeck);
        	mDrawableResourceID = resourceID != null ? resourceID : R.drawable.modern;
        	mTextureSource.unload();
        	mTexture.clearTextureAtlasSources();
        	load(pContext);
		}
	}
	
	/**
	 * The regions are assumed to exist, which the constructor's load ensures; their buffers are
	 * released before the texture itself.
	 */
	public void unload()
	{
		for(TextureRegion textureRegion : mCardTextureRegionMap.values())
			BufferObjectManager.getActiveInstance().unloadBufferObject(textureRegion.getTextureBuffer());
		BufferObjectManager.getActiveInstance().unloadBufferObject(mBackTextureRegion.getTextureBuffer());
		BufferObjectManager.getActiveInstance().unloadBufferObject(mShadowTextureRegion.getTextureBuffer());
		BufferObjectManager.getActiveInstance().unloadBufferObject(mExposedTextureRegion.getTextureBuffer());
		mEngine.getTextureManager().unloadTexture(mTexture);	
		if(mTextureSource != null)
		{
			mTextureSource.unload();
			mTextureSource = null;
		}
	}

	private void load(Context pContext)
	{
		// The source sits at the atlas origin, and its bitmap comes from onLoadBitmap.
		mTextureSource = new CardDeckTextureSource(pContext, mDrawableResourceID);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(mTexture, mTextureSource, 0, 0);
		
		// Slot order must match the drawing order in drawSpriteSheet. Source row i holds suit
		// suits[i], so the third and fourth rows map to suits 3 and 2.
		int[] suits = new int[]{0, 1, 3, 2};
		int[] values = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
		
		// preload card pictures
		TextureRegion textureRegion;
		int currCard, currSuit, currValue, cardMapIndex = 0;
		for(int i = 0; i < suits.length; i++)
		{			
			currSuit = suits[i];
			for(int j = 0; j < values.length; j++)
			{
				currValue = values[j];
				currCard = Card.getCard(currSuit, currValue);
				// Slot n starts at column n % 11 and row n / 11; for example slot 14 starts at x =
				// 3 × 92 = 276, y = 1 × 130 = 130. The region spans the whole padded slot.
				textureRegion = TextureRegionFactory.extractFromTexture(mTexture, cardMapIndex % CARDS_PER_ROW * PADDED_CARD_WIDTH, 
						cardMapIndex/CARDS_PER_ROW * PADDED_CARD_HEIGHT, PADDED_CARD_WIDTH, PADDED_CARD_HEIGHT, false);
				mCardTextureRegionMap.put(currCard, textureRegion);
				cardMapIndex++;
			}
		}	
		// The back takes slot 52 (column 8, row 4: x = 736, y = 520), the shadow slot 53 and the
		// exposed highlight slot 54.
		mBackTextureRegion = TextureRegionFactory.extractFromTexture(mTexture, cardMapIndex % CARDS_PER_ROW * PADDED_CARD_WIDTH, 
				cardMapIndex/CARDS_PER_ROW * PADDED_CARD_HEIGHT, PADDED_CARD_WIDTH, PADDED_CARD_HEIGHT, false);
		cardMapIndex++;
		mShadowTextureRegion = TextureRegionFactory.extractFromTexture(mTexture, cardMapIndex % CARDS_PER_ROW * PADDED_CARD_WIDTH, 
				cardMapIndex/CARDS_PER_ROW * PADDED_CARD_HEIGHT, PADDED_CARD_WIDTH, PADDED_CARD_HEIGHT, false);
		cardMapIndex++;
		mExposedTextureRegion = TextureRegionFactory.extractFromTexture(mTexture, cardMapIndex % CARDS_PER_ROW * PADDED_CARD_WIDTH, 
				cardMapIndex/CARDS_PER_ROW * PADDED_CARD_HEIGHT, PADDED_CARD_WIDTH, PADDED_CARD_HEIGHT, false);
	}
	
	/**
	 * Supplies the repacked sprite sheet to the atlas, always at position 0,0.
	 */
	private static class CardDeckTextureSource implements IBitmapTextureAtlasSource
	{
		private Context mContext;
		private final int mDrawableResourceID;
		private final int mWidth;
		private final int mHeight;
		
		/**
		 * onLoadBitmap reads mContext, so it must not run after this.
		 */
		public void unload()
		{
			mContext = null;
		}
		
		public CardDeckTextureSource(Context pContext, int pDrawableResourceID)
		{
			mContext = pContext;
			mDrawableResourceID = pDrawableResourceID;
			mWidth = (CARDS_PER_ROW * PADDED_CARD_WIDTH);
			// 54 / 11 rounds up to 5 rows, or 55 slots, enough for slot 54, which holds the
			// exposed image.
			int numCards = 4 * 13 + 2; // cards in a deck (52) + back + shadow
			int numCardRows = (int) Math.ceil(numCards / (float)CARDS_PER_ROW);
			mHeight =  numCardRows * PADDED_CARD_HEIGHT;
		}
		
		@Override
		public int getWidth() {
			return mWidth;
		}

		@Override
		public int getHeight() {
			return mHeight;
		}

		@Override
		public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) 
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
	        // The bitmap is always decoded as ARGB_8888, whatever config the caller passes.
	        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        final Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), mDrawableResourceID, options);
			Bitmap bmpSprites = drawSpriteSheet(bmp);
			// The decoded drawable is needed only to copy from, so it is freed once the sheet is
			// drawn.
			bmp.recycle();
			return bmpSprites;
		}	
		
		@Override
		public IBitmapTextureAtlasSource clone() {
			// The clone shares the same context and drawable id.
			return new CardDeckTextureSource(mContext, mDrawableResourceID);
		}

		@Override
		public int getTexturePositionX() {
			return 0;
		}

		@Override
		public int getTexturePositionY() {
			return 0;
		}

		/**
		 * The position is fixed at 0,0, so requests to move it are ignored.
		 */
		@Override
		public void setTexturePositionX(int pTexturePositionX) {
			
		}

		@Override
		public void setTexturePositionY(int pTexturePositionY) {
			
		}

		private Bitmap drawSpriteSheet(Bitmap pBmp)
		{			
			Bitmap bmpSprites = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(bmpSprites);
			// Clearing to transparent keeps the padding gaps and unused slots empty.
			cv.drawARGB(0, 0, 0, 0);
			Bitmap cardImage;
			int cardMapIndex = 0;
			
			// Source row i, column j lies at (j × 90, i × 128) and goes to slot i × 13 + j. This
			// matches load, where row i is suit suits[i].
			for(int i = 0; i < 4; i++)
				for(int j = 0; j < 13; j++)
				{
					cardImage = Bitmap.createBitmap(pBmp, j * CARD_WIDTH, i * CARD_HEIGHT, CARD_WIDTH, CARD_HEIGHT);
					cv.drawBitmap(cardImage, cardMapIndex % CARDS_PER_ROW * PADDED_CARD_WIDTH + PADDING, 
							cardMapIndex/CARDS_PER_ROW * PADDED_CARD_HEIGHT + PADDING, null);
					cardMapIndex++;
					cardImage.recycle();
				}
			
			// The back image is cropped from source row 4, column 2, at x = 180, y = 512.
			cardImage = Bitmap.createBitmap(pBmp, 2 * CARD_WIDTH, 4 * CARD_HEIGHT, CARD_WIDTH, CARD_HEIGHT);
			cv.drawBitmap(cardImage, cardMapIndex % CARDS_PER_ROW * PADDED_CARD_WIDTH + PADDING, 
					cardMapIndex/CARDS_PER_ROW * PADDED_CARD_HEIGHT + PADDING, null);
			cardMapIndex++;
			cardImage.recycle();
			
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.argb(CARD_SHADOW_ALPHA, 0, 0, 0));   
			// The shadow is a rounded rectangle the size of a card, drawn inside slot 53 at the
			// same 1-pixel inset.
			RectF rect = new RectF(cardMapIndex % CARDS_PER_ROW * PADDED_CARD_WIDTH + PADDING, 
					cardMapIndex/CARDS_PER_ROW * PADDED_CARD_HEIGHT + PADDING,
					cardMapIndex % CARDS_PER_ROW * PADDED_CARD_WIDTH + PADDING + CARD_WIDTH,
					cardMapIndex/CARDS_PER_ROW * PADDED_CARD_HEIGHT + PADDING + CARD_HEIGHT);
			cv.drawRoundRect(rect, CORNER_RADIUS_X, CORNER_RADIUS_Y, paint);
			cardMapIndex++;
			cardImage.recycle();
			
			paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			// The exposed highlight is a translucent red rounded rectangle in slot 54.
			paint.setColor(Color.argb(95, 255, 0, 0)); 			
			rect = new RectF(cardMapIndex % CARDS_PER_ROW * PADDED_CARD_WIDTH + PADDING, 
					cardMapIndex/CARDS_PER_ROW * PADDED_CARD_HEIGHT + PADDING,
					cardMapIndex % CARDS_PER_ROW * PADDED_CARD_WIDTH + PADDING + CARD_WIDTH,
					cardMapIndex/CARDS_PER_ROW * PADDED_CARD_HEIGHT + PADDING + CARD_HEIGHT);
			cv.drawRoundRect(rect, CORNER_RADIUS_X, CORNER_RADIUS_Y, paint);
			
			return bmpSprites;
		}
	}

}
