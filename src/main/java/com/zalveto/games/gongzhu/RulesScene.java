package com.zalveto.games.gongzhu;

import android.content.Context;

import java.util.Vector;

import org.anddev.andengine.entity.c.b_2;

/**
 * Shows the rules text cut into fixed-height pages. All pages are added at once, and only the page
 * at pageIndex is visible.
 */
public class RulesScene extends BaseScene {
	private GameTextures resources;
	private int pageIndex = 0;
	private Vector<org.anddev.andengine.entity.f.b> pages;
	private int linesPerPage;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private ActionButton closeButton;
	private ActionButton prevButton;
	private ActionButton nextButton;
	private float textTop;
	private float textLeft;
	private Context context;

	public RulesScene(Context context, ScreenManager sceneManager,
			GameTextures resources) {
		super(context, sceneManager);
		this.resources = resources;
		this.context = context;

		screenWidth = GongZhuGameActivity.screenWidth;
		screenHeight = GongZhuGameActivity.screenHeight;
		
		float textWidth = screenWidth * 0.95f;
		textLeft = (screenWidth - textWidth) * 0.5f;

		org.anddev.andengine.opengl.b.a_2 font = resources.textFont;
		int lineHeight = font.b() + font.a();
		// The extra font.a() lets N lines fit when N * lineHeight - font.a() fits in 65% of the
		// height. With a height of 800, font.a() 4 and font.b() 28: (520 + 4) / 32 = 16.4, so 16
		// lines per page.
		linesPerPage = (int)Math.floor((screenHeight * 0.65f + font.a()) / lineHeight);

        // Get all lines for all rules.
		pages = new Vector<org.anddev.andengine.entity.f.b>();
		String rules = context.getString(R.string.help_rules);
		String[] lines = rules.split("\n");
		Vector<String> wrappedLines = new Vector<String>();
		String currentLanguage = context.getResources().getConfiguration().locale.getISO3Language();
		// This compares the ISO 639-2 language code of the device locale, so only "zho" takes the
		// per-character wrap.
		if(currentLanguage.matches("zho")) {
			// Chinese lines do not separate words by whitespace, so wrap
			// character by character.
			for (String line: lines) {
				StringBuilder lineBuilder = new StringBuilder();
				int lineLength = line.length();
				int codePointLength = line.codePointCount(0, lineLength);
				for (int i = 0; i < codePointLength; i++) {
					char c = line.charAt(i);
					// The first unit of a line is always taken even if it is wider than textWidth,
					// so every wrapped line holds at least one unit.
					if (lineBuilder.length() == 0) {
						lineBuilder.append(c);
					} else if (font.b(lineBuilder.toString() + c) <= textWidth) {
						lineBuilder.append(c);
					} else {
						wrappedLines.add(lineBuilder.toString());
						lineBuilder.setLength(0);
						lineBuilder.append(c);
					}
				}
				// Add the last partial line.
				wrappedLines.add(lineBuilder.toString());
			}
		} else {
			// Word wrap other languages on whitespace.
			for (String line: lines) {
				StringBuilder lineBuilder = new StringBuilder();
				// An empty source line splits to a single empty word, so blank lines in the rules
				// survive as empty wrapped lines.
				String[] words = line.split("\\s+");
				for (String word: words) {
					if (lineBuilder.length() == 0) {
						lineBuilder.append(word);
					} else if (font.b(lineBuilder + " " + word) <= textWidth) {
						lineBuilder.append(" " + word);
					} else {
						wrappedLines.add(lineBuilder.toString());
						lineBuilder.setLength(0);
						lineBuilder.append(word);
					}
				}
				// Each source line ends its own wrapped output here, so line breaks in the rules
				// are always kept.
				wrappedLines.add(lineBuilder.toString());
			}
		}

		// Add all word-wrapped lines to the pages of text to display.
		StringBuilder pageBuilder = new StringBuilder();
		int wrappedLineCount = wrappedLines.size();
		for(int i = 0; i < wrappedLineCount; i++) {
			// Add the next line to the full page of text, and add a newline
			// character if this is not the first line of a page and if there is
			// a line to add (to avoid having a newline before the first line).
			if ((i % linesPerPage) != 0 && pageBuilder.length() > 0) {
				pageBuilder.append("\n");
			}
			pageBuilder.append(wrappedLines.get(i));

			// Create a new text item when we batch enough lines of text to
			// make a page.
			if ((i % linesPerPage) == (linesPerPage - 1)) {
				pages.add(new org.anddev.andengine.entity.f.b(0, 0, font, pageBuilder.toString()));
				pageBuilder.setLength(0);
			}
		}
		// Add the last page if it was not emitted above.
		if(pageBuilder.length() > 0) {
			pages.add(new org.anddev.andengine.entity.f.b(0, 0, font, pageBuilder.toString()));
		}
		
		// layoutPage shows pages.get(0), so the rules text must yield at least one page.
		layoutPage();
	}
	
	private void layoutPage() {
		// display a title
		org.anddev.andengine.entity.f.b title = createTitle();
		textTop = title.q() + resources.titleFont.b() * 1.2f;
		float buttonTop = screenHeight * 0.85f;
		
		// add buttons:
		// close
		// previous (initially disabled)
		// next
		closeButton = createCloseButton(
				screenWidth/2 - resources.confirmTexture.b() / 2, buttonTop);
		prevButton = createPrevButton(
				resources.confirmTexture.b() * 0.2f, buttonTop);
		// The first page is shown at the start, so there is nothing to go back to.
		prevButton.setButtonEnabled(false);
		nextButton = createNextButton(
				screenWidth - resources.nextTexture.b() * 1.2f, buttonTop);
		// With a single page there is nothing to go forward to either.
		if(pages.size() == 1) {
			nextButton.setButtonEnabled(false);
		}

		// Only show the first page of the pages 
		for(org.anddev.andengine.entity.f.b page: pages) {
			page.a(textLeft, textTop);
			page.c(false);
			r().c(page);
		}
		pages.get(0).c(true);
	}
	
	private org.anddev.andengine.entity.f.b createTitle() {
		org.anddev.andengine.entity.f.b title = new org.anddev.andengine.entity.f.b(0, 0, resources.titleFont, context.getString(R.string.rules));

		title.a(GongZhuGameActivity.screenWidth/2 - title.d() / 2f,
				 GongZhuGameActivity.screenHeight * 0.05f);
		r().c(title);
		
		return title;
	}

	public void close() {
		screenManager.showScreen(2);
	}

	private ActionButton createCloseButton(float x, float y) {
		org.anddev.andengine.opengl.texture.c.d textureRegion = resources.confirmTexture;
		ActionButton button = new ActionButton(
				x, y,
				textureRegion,
				resources.clickSound) {
			@Override
			public void onRelease() {
				RulesScene.this.close();
			}

			@Override
			public void onPress() {
			}
		};

		a((b_2.c) button);		
		r().c(button);
		button.a(x, y);
		
		return button;
	}

	private ActionButton createNextButton(float x, float y) {
		org.anddev.andengine.opengl.texture.c.d textureRegion = resources.nextTexture;
		ActionButton button = new ActionButton(
				x, y,
				textureRegion,
				resources.clickSound) {
			@Override
			public void onRelease() {
				// Hide, move, show. Disabling this button on the last page is what keeps pageIndex
				// within pages.
				pages.get(pageIndex).c(false);
				pageIndex++;
				pages.get(pageIndex).c(true);

				if(pageIndex == pages.size() - 1) {
					setButtonEnabled(false);
				}
                if(pageIndex > 0) {
                    prevButton.setButtonEnabled(true);
                }
			}

			@Override
			public void onPress() {
			}
		};
		
		a((b_2.c) button);		
		button.a(x, y);
		r().c(button);
		
		return button;
	}

	private ActionButton createPrevButton(float x, float y) {
		org.anddev.andengine.opengl.texture.c.d textureRegion = resources.prevTexture;
		ActionButton button = new ActionButton(
				x, y,
				textureRegion,
				resources.clickSound) {
			@Override
			public void onRelease() {
				// Mirrors the next button. Disabling this button on page 0 keeps pageIndex from
				// going below zero.
				pages.get(pageIndex).c(false);
				pageIndex--;
				pages.get(pageIndex).c(true);

				if(pageIndex == 0) {
					setButtonEnabled(false);
				}
                if(pageIndex < pages.size() - 1) {
                    nextButton.setButtonEnabled(true);
                }
			}

			@Override
			public void onPress() {
			}
		};
		
		a((b_2.c) button);
		button.a(x, y);
		r().c(button);
		
		return button;
	}
}
