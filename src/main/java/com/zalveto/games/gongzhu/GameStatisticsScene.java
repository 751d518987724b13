/*
 * Builds a statistics screen that shows a table of wins, losses and win percentage for easy and
 * hard difficulty, with OK and Reset buttons. The constructor places the header, the column labels
 * and empty value texts at fixed fractions of the camera size. loadScore later reads the stored
 * statistics into those texts and recentres each one in its column. OK goes back to the main menu
 * scene. Reset asks for confirmation in an Android dialog and, on yes, resets the statistics and
 * calls loadScore again to refresh the table.
 */
package com.zalveto.games.gongzhu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.HorizontalAlign;

public class GameStatisticsScene extends BaseScene 
{
	private GameStatistics mGameStatistics = null;
	
	final int CameraWidth = GongZhuGameActivity.CAMERA_WIDTH;
	final int CameraHeight = GongZhuGameActivity.CAMERA_HEIGHT;
	final float TableHeight = GongZhuGameActivity.CAMERA_HEIGHT * 0.50f;

	final float Col1X = 0f;
	/**
	 * Column starts are cut to whole pixels; with a width of 800 they fall at 0, 200, 400 and 600.
	 */
	final float Col2X = (int) (CameraWidth * 0.25f);
	final float Col3X = (int) (CameraWidth * 0.50f);
	final float Col4X = (int) (CameraWidth * 0.75f);

	/**
	 * Each width is the gap to the next column start, and the last runs to the right edge, so the
	 * four columns span the full camera width.
	 */
	final float Col1Width = Col2X - Col1X;
	final float Col2Width = Col3X - Col2X;
	final float Col3Width = Col4X - Col3X;
	final float Col4Width = CameraWidth-Col4X;
	
	/**
	 * The table takes half the camera height, split into three rows starting 20% down; with a
	 * height of 480 each row is 80 high and the rows start at 96, 176 and 256.
	 */
	final float RowHeight = TableHeight/3f;
	final float Row1Y = CameraHeight * 0.20f;
	final float Row2Y = Row1Y + RowHeight;
	final float Row3Y = Row1Y + (2f * RowHeight);
	
	/**
	 * Value cells for the easy and hard rows; the constructor creates them with empty text and
	 * only loadScore fills them.
	 */
	private ChangeableText mEasyGamesWin = null;
	private ChangeableText mEasyGamesLose = null;
	private ChangeableText mEasyGamesWinPercentage = null;
	private ChangeableText mHardGamesWin = null;
	private ChangeableText mHardGamesLose = null;
	private ChangeableText mHardGamesWinPercentage = null;
	
	
	public GameStatisticsScene(Context pContext, SceneManager pSceneManager, GameStatisticsSceneResource pResource)
	{
		super(pContext, pSceneManager);
		
		// Must be set before getOkButton and getResetButton run below, because both read their
		// textures and click sound from it.
		mResource = pResource;
		// Statistics are not read here; loadScore calls load.
		mGameStatistics = new GameStatistics(pContext);
		

		float cameraWidth = GongZhuGameActivity.CAMERA_WIDTH;
		float cameraHeight = GongZhuGameActivity.CAMERA_HEIGHT;
		
		Text headerText = new Text(0f, 0f, pResource.HeaderFont, pContext.getString(R.string.statistics));
		// Centred horizontally and placed 5% of the height from the top.
		headerText.setPosition(cameraWidth/2f - headerText.getWidth()/2f, 0.05f * cameraHeight);
		getLastChild().attachChild(headerText);

				
		Font bodyFont = pResource.BodyFont;
		Font bodyFontColor = pResource.BodyFontColor;
		Font bodyBoldFont = pResource.BodyFontBold;
		
		// Bold label row, with each label centred in its own column.
		TextHelper.drawText(mContext.getString(R.string.difficulty), bodyBoldFont, Col1X, Row1Y, RowHeight, Col1Width,HorizontalAlign.CENTER, this);
		TextHelper.drawText(mContext.getString(R.string.win), bodyBoldFont, Col2X, Row1Y, RowHeight, Col2Width,HorizontalAlign.CENTER, this);
		TextHelper.drawText(mContext.getString(R.string.lose), bodyBoldFont, Col3X, Row1Y, RowHeight, Col3Width,HorizontalAlign.CENTER, this);
		TextHelper.drawText(mContext.getString(R.string.percentage), bodyBoldFont, Col4X, Row1Y, RowHeight, Col4Width,HorizontalAlign.CENTER, this);

		TextHelper.drawText(mContext.getString(R.string.difficulty_easy), bodyFont, Col1X, Row2Y, RowHeight, Col1Width,HorizontalAlign.CENTER, this);
		// Value cells start empty and are all placed with the first column's width; loadScore
		// recentres each one in its own column once real text is set.
		mEasyGamesWin = TextHelper.drawChangeableText("",99, bodyFontColor, Col2X, Row2Y, RowHeight, Col1Width,HorizontalAlign.CENTER, this);
		mEasyGamesLose = TextHelper.drawChangeableText("",99, bodyFontColor, Col3X, Row2Y, RowHeight, Col1Width,HorizontalAlign.CENTER, this);
		mEasyGamesWinPercentage = TextHelper.drawChangeableText("",99, bodyFontColor, Col4X, Row2Y, RowHeight, Col1Width,HorizontalAlign.CENTER, this);

		TextHelper.drawText(mContext.getString(R.string.difficulty_hard), bodyFont, Col1X, Row3Y, RowHeight, Col1Width,HorizontalAlign.CENTER, this);
		mHardGamesWin = TextHelper.drawChangeableText("",99, bodyFontColor, Col2X, Row3Y, RowHeight, Col1Width,HorizontalAlign.CENTER, this);
		mHardGamesLose = TextHelper.drawChangeableText("",99, bodyFontColor, Col3X, Row3Y, RowHeight, Col1Width,HorizontalAlign.CENTER, this);
		mHardGamesWinPercentage = TextHelper.drawChangeableText("",99, bodyFontColor, Col4X, Row3Y, RowHeight, Col1Width,HorizontalAlign.CENTER, this);
 

		TiledSprite okButton = getOkButton(0, 0);
		// Both buttons sit with their bottom edge 0.2 button heights above the screen bottom; OK
		// is centred at three quarters of the width and Reset at one quarter.
		okButton.setPosition(cameraWidth*0.75f - okButton.getWidth()/2f , cameraHeight - 1.2f * okButton.getHeight());
		getLastChild().attachChild(okButton);
		
		TiledSprite resetButton = getResetButton(0, 0);
		resetButton.setPosition(cameraWidth*0.25f - resetButton.getWidth()/2f , cameraHeight - 1.2f * resetButton.getHeight());
		getLastChild().attachChild(resetButton);
	}
	
	public void loadScore()
	{
		// Reloads on every call, so the values shown always come from the latest load.
		mGameStatistics.load();

		mEasyGamesWin.setText(mGameStatistics.getEasyStats().getWins());		
		// Alignment is redone after every setText because the text width changes with its content.
		TextHelper.alignHorizontally(mEasyGamesWin,Col2X, Col2Width, HorizontalAlign.CENTER);
		
		mEasyGamesLose.setText(mGameStatistics.getEasyStats().getLosses());		
		TextHelper.alignHorizontally(mEasyGamesLose,Col3X, Col3Width, HorizontalAlign.CENTER);

		mEasyGamesWinPercentage.setText(mGameStatistics.getEasyStats().getWinPercentage());		
		TextHelper.alignHorizontally(mEasyGamesWinPercentage,Col4X, Col4Width, HorizontalAlign.CENTER);

		mHardGamesWin.setText(mGameStatistics.getHardStats().getWins());		
		TextHelper.alignHorizontally(mHardGamesWin,Col2X, Col2Width, HorizontalAlign.CENTER);
		
		mHardGamesLose.setText(mGameStatistics.getHardStats().getLosses());		
		TextHelper.alignHorizontally(mHardGamesLose,Col3X, Col3Width, HorizontalAlign.CENTER);

		mHardGamesWinPercentage.setText(mGameStatistics.getHardStats().getWinPercentage());		
		TextHelper.alignHorizontally(mHardGamesWinPercentage,Col4X, Col4Width, HorizontalAlign.CENTER);
	}

	/**
	 * Kept so the button factories can read textures and sound after the constructor has stored
	 * it.
	 */
	private GameStatisticsSceneResource mResource;
		
	public void onOkButtonClicked()
	{
		mSceneManager.setScene(SceneManager.MAINMENU_SCENE);
	}
	
	private TiledSprite getOkButton(float pX, float pY)
	{
		TiledTextureRegion textureRegion = mResource.OkButtonTiledTextureRegion;
		// Acts on touch up only; touch down does nothing.
		TiledSprite tiledSprite = new Button(pY, pY, textureRegion, mResource.Click)
		{
			@Override
			public void onTouchDown()
			{
			}

			@Override
			public void onTouchUp()
			{
				onOkButtonClicked();
			}
		};
		// Without registration the scene would not pass touches to the button.
		registerTouchArea(tiledSprite);
		return tiledSprite;
	}
	
	public void onResetButtonClicked()
	{

		// Confirmation is required before the statistics are cleared.
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setTitle(mContext.getString(R.string.statistics));
		alertDialog.setMessage(mContext.getString(R.string.reset_confirmantion));
		alertDialog.setButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Reset comes first, then the reload, so the visible numbers match the reset
				// statistics at once.
				mGameStatistics.reset();
				loadScore();
			} 
		});
		// No only closes the dialog and leaves the statistics untouched.
		alertDialog.setButton2(mContext.getString(R.string.no), new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int which) {
			} });
		alertDialog.show();
	}
	
	private TiledSprite getResetButton(float pX, float pY)
	{
		TiledTextureRegion textureRegion = mResource.ResetButtonTiledTextureRegion;
		// Same touch handling as the OK button, but touch up opens the reset confirmation.
		TiledSprite tiledSprite = new Button(pY, pY, textureRegion, mResource.Click)
		{
			@Override
			public void onTouchDown()
			{
			}

			@Override
			public void onTouchUp()
			{
				onResetButtonClicked();
			}
		};
		registerTouchArea(tiledSprite);
		return tiledSprite;
	}
}
