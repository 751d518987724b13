package com.zalveto.games.gongzhu;

import android.content.Context;

import java.util.Vector;

import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Wraps the help text to the content width, splits it into pages of whole lines, and lets Next and
 * Previous show one page at a time.
 */
public class HelpScene extends BaseScene
{

	// ===========================================================
	// Constants
	// ===========================================================
	private static final float CONTENT_WIDTH_FACTOR = 0.95f;

	// ===========================================================
	// Fields
	// ===========================================================

	private Button mNextButton;
	private Button mPreviousButton;
	private Button mOkButton;
	private float mContentY; 
	private float mContentX;
	private int currentPage = 0;

	private HelpSceneResource mResource;

	private Context mContext = null;
	private Vector<Text> mTextPages;

	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	private int mLinesPerPage;

	// ===========================================================
	// Constructors
	// ===========================================================

	public HelpScene(Context pContext, SceneManager pSceneManager,
			HelpSceneResource pResource) {
		super(pContext, pSceneManager);

		mResource = pResource;
		mContext = pContext;

		mScreenWidth = GongZhuGameActivity.CAMERA_WIDTH;
		mScreenHeight = GongZhuGameActivity.CAMERA_HEIGHT;

		// prepare for formatting
		final float contentWidth = (mScreenWidth * CONTENT_WIDTH_FACTOR);
		final float contentHeight = (mScreenHeight * .65f);

		mContentX = (mScreenWidth - contentWidth)*0.5f;

		final Font font = mResource.BodyFont;

		// n lines need n*lineHeight + (n-1)*gap, which gives the formula. For height 300, line
		// height 20 and gap 5: floor(305/25) = 12 lines. Must be at least 1, since pages are
		// counted with modulo.
		mLinesPerPage = (int)Math.floor((contentHeight+font.getLineGap())/(font.getLineHeight()+font.getLineGap()));

		mTextPages = new Vector<Text>();

		// get the original string
		String help = pContext.getString(R.string.help_rules);

		// divide original string into lines
		String[] lines = help.split("\n");

		Vector<String> formattedLines = new Vector<String>();
		StringBuilder sbLine = new StringBuilder();

		//if chinese do special processing
		String lang = pContext
				.getResources()
				.getConfiguration().locale
				.getISO3Language();

		// fit the lines to the width of the text field
		if(lang.matches("zho")) {

			for(String line : lines)
			{	
				sbLine.setLength(0);

				for (int i=0, lengthLine = line.codePointCount(0, line.length()); i<lengthLine; i++) {
					char word = line.charAt(i);

					// check if adding this word exceeds the content width
					// if so start a new line. Otherwise add the word to the
					// line.
					if (sbLine.length() == 0) {
						sbLine.append(word);
					}
					else if (font.getStringWidth(sbLine.toString() + word) <= contentWidth) {
						sbLine.append(word);
					}
					else {
						formattedLines.add(sbLine.toString());
						sbLine.setLength(0);
						sbLine.append(word);
					}
				}

				// add the last constructed line
				formattedLines.add(sbLine.toString());
			}	
		}
		else //non chinese
		{
			for(String line : lines)
			{	
				sbLine.setLength(0);
				// An empty source line becomes one empty word and stays as a blank line. A word
				// wider than the content is still put on its own line unbroken.
				String words[] = line.split("\\s+"); // get the different words

				for (String word : words) {

					// check if adding this word exceeds the content width
					// if so start a new line. Otherwise add the word to the
					// line.
					if (sbLine.length() == 0) {
						sbLine.append(word);
					}
					else if (font.getStringWidth(sbLine + " " + word) <= contentWidth) {
						sbLine.append(" " + word);
					}
					else {
						formattedLines.add(sbLine.toString());
						sbLine.setLength(0);
						sbLine.append(word);
					}
				}

				// add the last constructed line
				formattedLines.add(sbLine.toString());
			}
		}

		// form the pages
		// having sbLine.length() is to skip form empty page

		sbLine.setLength(0);
		int numberOfLines = formattedLines.size();
		for(int i = 0; i < numberOfLines;  i++)
		{
			// A newline goes only between lines of the same page. Blank lines at the top of a page
			// add no newline, so they disappear.
			if(i%mLinesPerPage != 0 && sbLine.length() > 0)
				sbLine.append("\n");
			sbLine.append(formattedLines.get(i));

			//attach the pages to the scene
			if (i%mLinesPerPage == (mLinesPerPage-1))
			{
				mTextPages.add(new Text(0, 0, font, sbLine.toString()));
				sbLine.setLength(0);
			}
		}

		//if the buffer is not emptied, means there are some leftovers
		if(sbLine.length() > 0)
			mTextPages.add(new Text(0, 0, font, sbLine.toString()));

		// Needs mTextPages to be complete, and at least one page to exist.
		printHelp();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void printHelp()
	{

		Text titleText = addTitleText();
		// The page text starts just under the title, with a fifth of a header line as spacing.
		mContentY = titleText.getY() + mResource.HeaderFont.getLineHeight()*1.2f;

		final float buttonY = mScreenHeight*0.85f;


		mOkButton = addOkButton(mScreenWidth/2 - mResource.OkButtonTiledTextureRegion.getWidth()/2, buttonY);
		mPreviousButton = addPreviousButton(mResource.OkButtonTiledTextureRegion.getWidth()*0.2f, buttonY);
		
		//disabled for beginning
		mPreviousButton.setEnabled(false);

		mNextButton = addNextButton(mScreenWidth - mResource.NextButtonTiledTextureRegion.getWidth()*1.20f, buttonY);

		//disabled too if there is only one page
		if(mTextPages.size() == 1)
			mNextButton.setEnabled(false);

		// Every page is attached once and hidden. Paging only switches visibility, and exactly one
		// page is shown at a time.
		for(Text text : mTextPages)
		{
			text.setPosition(mContentX, mContentY);
			text.setVisible(false);  // hide all of them first
			getLastChild().attachChild(text);	
		}

		// show the first one
		mTextPages.get(0).setVisible(true);
	}

	private Text addTitleText()
	{

		// title
		Text title = new Text(0, 0, mResource.HeaderFont,
				mContext.getString(R.string.rules));
		title.setPosition(
				GongZhuGameActivity.CAMERA_WIDTH / 2 - title.getWidth() / 2,
				GongZhuGameActivity.CAMERA_HEIGHT * .05f);

		getLastChild().attachChild(title);
		return title;
	}

	// ===========================================================
	// Helper
	// ===========================================================
	/* ok button */
	public void onOkButtonClicked() 
	{
		mSceneManager.setScene(SceneManager.MAINMENU_SCENE);
	}

	private Button addOkButton(float pX, float pY)
	{
		// create okay button
		final TiledTextureRegion tiledTextureRegion = mResource.OkButtonTiledTextureRegion;

		Button btn = new Button(pX, pY, tiledTextureRegion, mResource.Click) {

			@Override
			public void onTouchDown() {}

			@Override
			public void onTouchUp() {
				onOkButtonClicked();
			}
		};

		// attach to scene
		this.registerTouchArea(btn);
		this.getLastChild().attachChild(btn);
		btn.setPosition(pX, pY);
		return btn;
	}

	private Button addNextButton(float pX, float pY)
	{
		// create next button
		final TiledTextureRegion tiledTextureRegion = mResource.NextButtonTiledTextureRegion;

		Button btn = new Button(pX, pY, tiledTextureRegion, mResource.Click) {

			@Override
			public void onTouchDown() {}

			@Override
			public void onTouchUp() {

				// currentPage is the visible page. Next is disabled on the last page so the index
				// never goes past the end.
				mTextPages.get(currentPage).setVisible(false);
				currentPage++;
				mTextPages.get(currentPage).setVisible(true);

				//disable this button on the last page
				if(currentPage == (mTextPages.size()-1))
					this.setEnabled(false);

				if(currentPage > 0)
					mPreviousButton.setEnabled(true);

			}
		};

		// attach to scene
		this.registerTouchArea(btn);
		btn.setPosition(pX, pY);
		this.getLastChild().attachChild(btn);
		return btn;
	}

	private Button addPreviousButton(float pX, float pY)
	{
		// create previous button
		final TiledTextureRegion tiledTextureRegion = mResource.PreviousButtonTiledTextureRegion;

		Button btn = new Button(pX, pY, tiledTextureRegion, mResource.Click) {

			@Override
			public void onTouchDown() {}

			@Override
			public void onTouchUp() {

				mTextPages.get(currentPage).setVisible(false);
				// Previous is disabled on page 0 so the index never drops below zero.
				currentPage--;
				mTextPages.get(currentPage).setVisible(true);

				//disable this button on the first page
				if(currentPage == 0)
					this.setEnabled(false);

				//re-enable the next button
				if(currentPage < (mTextPages.size()-1))
					mNextButton.setEnabled(true);
			}
		};

		// attach to scene
		this.registerTouchArea(btn);
		btn.setPosition(pX, pY);
		this.getLastChild().attachChild(btn);
		return btn;
	}
}
