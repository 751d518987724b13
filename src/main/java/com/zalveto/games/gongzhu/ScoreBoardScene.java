/*
 * Shows an end-of-round panel built on three layers from super(3): root holds the background and
 * the toggle and end buttons, the info layer a summary of the last round with each player's cards,
 * and the history layer a paged table of round scores with totals. showRoundResult is the entry
 * point. It calls hideLayer on all three layers and hands a rebuild to a() that runs resetHistory,
 * drawScoreSummary and drawHistoryPage, ending on the history layer. Both toggles call toggleLayer
 * to swap info and history. The page buttons rerun turnHistoryPage on a fixed cell grid, using
 * geometry that drawHistoryPage saves in fields. winner decides whether the next round or the new
 * game button is offered, and their clicks end in the overridable onNextRound and onNewGame.
 */
package com.zalveto.games.gongzhu;

import android.content.Context;

import java.util.ArrayList;
import java.util.Set;

import org.anddev.andengine.entity.c.b_2;

public class ScoreBoardScene extends b_2 {
    /**
     * Indexes passed to d(); the three values 0 to 2 match the 3 given to super in the
     * constructor.
     */
    private static int LAYER_INFO = 1;
	private static int LAYER_HISTORY = 2;
	private static int LAYER_ROOT = 0;
	
	/**
	 * Codes for turnHistoryPage. RESET redraws the current pageIndex without moving, while PREV
	 * and NEXT move one page if one exists.
	 */
	private static int DIRECTION_PREV = 0;
	private static int DIRECTION_NEXT = 1;
	private static int DIRECTION_RESET = 2;
	
	private GameResources resources;
	private Context context;
	
	private int screenWidth;
	private int screenHeight;
	private int panelWidth;
	private int panelHeight;
	private float panelX;
	private float panelY;
	
	/**
	 * Zero-based, with page 0 holding the five newest rounds. resetHistory puts it back to 0 for
	 * every new result.
	 */
	private int pageIndex = 0;
	/**
	 * Geometry of the history grid saved by drawHistoryPage, so the page button callbacks can call
	 * turnHistoryPage with the same layout. These stay 0 until the first drawHistoryPage.
	 */
	private float gridX = 0.0F;
	private float gridY = 0.0F;
	private float columnWidth = 0.0F;
	private float cellWidth = 0.0F;
	private float rowHeight = 0.0F;
	/**
	 * Oldest round first. Each int[] holds four scores in the order of the you, right, top and
	 * left labels, indexes 0 to 3.
	 */
	private ArrayList<int[]> roundScores;
	
	private org.anddev.andengine.entity.e.b background;
	private org.anddev.andengine.entity.e.b loserMarker;
	private org.anddev.andengine.entity.e.b winnerMarker;
	/**
	 * Five rows of five cells (round number, then four scores), rebuilt for every result.
	 * newestRoundCells are four numberFont cells placed over the top row's score slots.
	 */
	private ArrayList<ArrayList<org.anddev.andengine.entity.f.a_2>> historyCells = new ArrayList<ArrayList<org.anddev.andengine.entity.f.a_2>>();
	ArrayList<org.anddev.andengine.entity.f.a_2> newestRoundCells = new ArrayList<org.anddev.andengine.entity.f.a_2>();
	
	/**
	 * Created once, by the first drawHistoryPage, then kept and repositioned for every later
	 * result. turnHistoryPage needs both to be non-null.
	 */
	private ActionButton prevButton = null;
	private ActionButton nextButton = null;
	private ActionButton historyToggle;
	private ActionButton scoreToggle;
	private ActionButton newGameButton;
	private ActionButton nextRoundButton;
	
	public ScoreBoardScene(Context context, GameResources resources)
	{
		super(3);
		this.a(false);
		this.k();
		this.b(true);
		
		this.context = context;
		this.resources = resources;
		
		this.screenWidth = GongZhuGameActivity.screenWidth;
		this.screenHeight = GongZhuGameActivity.screenHeight;
		// The panel takes 95% of the width and 80% of the height, centred across, with 0.75 of the
		// spare height above it. On an 800x480 screen this gives 760x384 at 20,72, leaving 24
		// below.
		this.panelWidth = (int)(this.screenWidth * 0.95);
		this.panelHeight = (int)(this.screenHeight * 0.80);
		this.panelX = (this.screenWidth-this.panelWidth) * 0.5F;
		this.panelY = (this.screenHeight-this.panelHeight) * 0.75F;
		
		this.background = new org.anddev.andengine.entity.e.b(this.panelX, this.panelY, this.resources.backgroundRegion);
		this.background.d(this.panelWidth, this.panelHeight);
		this.loserMarker = new org.anddev.andengine.entity.e.b(0.0F, 0.0F, resources.loserMarkerRegion);
		this.winnerMarker = new org.anddev.andengine.entity.e.b(0.0F, 0.0F, resources.winnerMarkerRegion);
		
		this.historyToggle = createHistoryToggle();
		this.scoreToggle = createScoreToggle();
		this.newGameButton = createNewGameButton();
		this.nextRoundButton  = createNextRoundButton();
		
		// The width left after two button widths is split into three equal gaps. With panelWidth
		// 760 and a d() of 100, sx = 560/3 = 186.67, then 206.67 once panelX is added. sy sits one
		// button height plus a 2% gap above the panel's bottom.
		float sx = (this.panelWidth - this.scoreToggle.d()*2) / 3.0F;
		float sy = this.panelY + this.panelHeight - this.scoreToggle.m_() - this.panelHeight * 0.02F;
		sx += this.panelX;
		this.scoreToggle.a(sx, sy);
		// Both toggles share one spot and only one is given c(true) at a time, by showLayer.
		this.historyToggle.a(sx, sy);
		this.historyToggle.c(false);
		
		// The new game button sits one gap to the right of scoreToggle.p() + d().
		sx = this.scoreToggle.p() + this.scoreToggle.d() + sx-this.panelX;
		// With the numbers above, 206.67 + 100 + 186.67 = 493.33. If the new game button is as
		// wide as scoreToggle, its right edge at 593.33 is 186.67 short of the panel's right edge
		// at 780, the same gap as the other two.
		this.newGameButton.a(sx, sy);
		this.nextRoundButton.b(this.newGameButton);
		
		// Both end buttons go on root in the same spot; showRoundResult picks which one gets
		// c(true).
		this.d(ScoreBoardScene.LAYER_ROOT).c(this.background);
		this.d(ScoreBoardScene.LAYER_ROOT).c(this.scoreToggle);
		this.d(ScoreBoardScene.LAYER_ROOT).c(this.historyToggle);
		this.d(ScoreBoardScene.LAYER_ROOT).c(this.newGameButton);				
		this.d(ScoreBoardScene.LAYER_ROOT).c(this.nextRoundButton);	
	}	
		
	/**
	 * Shows page pageIndex of five rounds each, counted from the newest. It expects historyCells
	 * to hold exactly 5 rows of 5 cells and newestRoundCells 4, as drawHistoryPage builds them,
	 * and prevButton and nextButton to exist.
	 */
	private void turnHistoryPage(float roundWidth, float scoreWidth, float rowHeight, float fx, float fy, int direction)
	{
		int index;
		// PREV stops at page 0. NEXT advances only if the next page's first index falls inside
		// roundScores: with 12 rounds, pages start at 0, 5 and 10, so NEXT on page 2 tests 15 >=
		// 12 and returns with nothing changed.
		if (direction == ScoreBoardScene.DIRECTION_RESET)
		{
			index = this.pageIndex*5;			
		}
		else if (direction == ScoreBoardScene.DIRECTION_PREV)
		{
			if (this.pageIndex <= 0)
				return;						
			this.pageIndex--;
			index = this.pageIndex*5;
		}
		else 
		{
			index = (this.pageIndex+1)*5;			
			if (index >= this.roundScores.size())
				return;			
			this.pageIndex++;
		}
	    
		// Every cell is blanked and put back at its slot with a(x, y) before it is filled. The
		// alignment pass at the end passes each cell's p() back in as the slot start, so the slot
		// must come from this reset and not from the last page's alignment.
		float y = fy;
		for(int i = 0 ; i < 5 ; ++i)
		{
		    float x = fx;
		    ArrayList<org.anddev.andengine.entity.f.a_2> row = this.historyCells.get(i);
		    for(int j = 0 ; j < 5 ; ++j)
		    {
		    	row.get(j).a("");
				row.get(j).a(x, y);				
		    	if(j == 0)
				{
					x += roundWidth;
				}
				else
				{
					x += scoreWidth;
				}			
		    }
			y += rowHeight;
		}

	    float x = fx + roundWidth;
		for(int j = 0 ; j < 4 ; ++j)
		{
			this.newestRoundCells.get(j).a("");
			this.newestRoundCells.get(j).a(x, fy);
			x += scoreWidth;
		}
		
		// newest rounds first
		if(this.roundScores.size() > index)			
		{
			// k is the roundScores index shown in the top row, and the label is k+1. With 12
			// rounds, page 1 has index 5 and k = 6, showing rounds 7 down to 3. Page 2 has k = 1,
			// showing rounds 2 and 1 and leaving three rows blank.
			int k = this.roundScores.size()-1-index;
			int i = 0;
			for( ; k >= 0 && i < 5 ; k--)
			{
				ArrayList<org.anddev.andengine.entity.f.a_2> row = this.historyCells.get(i++);
				int[] score = this.roundScores.get(k);
				row.get(0).a(Integer.toString(k+1));
				row.get(1).a(Integer.toString(score[0]));
				row.get(2).a(Integer.toString(score[1]));
				row.get(3).a(Integer.toString(score[2]));
				row.get(4).a(Integer.toString(score[3]));				
			}	
		}
		// On the first page the newestRoundCells, which sit at fy beside the top row, take the
		// latest roundScores entry and get c(true). The top row's score cells get c(false). These
		// are the same numbers the top row holds, shown in numberFont. Later pages swap this, and
		// the top row keeps its round number either way.
		if (this.pageIndex == 0)
		{
			// roundScores must hold at least one entry here, since get(size-1) on an empty list
			// throws.
			int[] score = this.roundScores.get(this.roundScores.size()-1);
			this.newestRoundCells.get(0).a(Integer.toString(score[0]));
			this.newestRoundCells.get(1).a(Integer.toString(score[1]));
			this.newestRoundCells.get(2).a(Integer.toString(score[2]));
			this.newestRoundCells.get(3).a(Integer.toString(score[3]));		
			
			ArrayList<org.anddev.andengine.entity.f.a_2> row = this.historyCells.get(0);
			this.newestRoundCells.get(0).c(true);
			this.newestRoundCells.get(1).c(true);
			this.newestRoundCells.get(2).c(true);
			this.newestRoundCells.get(3).c(true);
			row.get(1).c(false);
			row.get(2).c(false);
			row.get(3).c(false);
			row.get(4).c(false);
		}
		else 
		{
			ArrayList<org.anddev.andengine.entity.f.a_2> row = this.historyCells.get(0);
			this.newestRoundCells.get(0).c(false);
			this.newestRoundCells.get(1).c(false);
			this.newestRoundCells.get(2).c(false);
			this.newestRoundCells.get(3).c(false);
			row.get(1).c(true);
			row.get(2).c(true);
			row.get(3).c(true);
			row.get(4).c(true);			
		}
		
		for(int j = 0 ; j < 4 ; ++j)
			EntityLayout.alignHorizontally(this.newestRoundCells.get(j), this.newestRoundCells.get(j).p(), scoreWidth, org.anddev.andengine.util.c.RIGHT);
		for(int i = 0 ; i < 5 ; ++i)
		{
			ArrayList<org.anddev.andengine.entity.f.a_2> row = this.historyCells.get(i);
		    for(int j = 0 ; j < 5 ; ++j)
		    {
		    	if(j == 0)
				{
					EntityLayout.alignHorizontally(row.get(j), row.get(j).p(), roundWidth, org.anddev.andengine.util.c.CENTER);
				}
				else
				{
					EntityLayout.alignHorizontally(row.get(j), row.get(j).p(), scoreWidth, org.anddev.andengine.util.c.RIGHT);
				}			
			}
		}		
		
		if (this.pageIndex == 0)
			this.prevButton.setButtonEnabled(false);
		else
			this.prevButton.setButtonEnabled(true);
		
		// Next is enabled only while rounds exist beyond the current page. With 10 rounds on page
		// 1 the test is 2.0 > 2, false; with 11 it is 2.2 > 2, true.
		if (this.roundScores.size()/5.0F > this.pageIndex+1)
			this.nextButton.setButtonEnabled(true);
		else
			this.nextButton.setButtonEnabled(false);
	}
	
	/**
	 * Fills the info layer with a title holding the round count, four player labels, the last
	 * round's four scores right-aligned in the far column, and one row of card sprites per player
	 * in the middle column. scores must be non-empty.
	 */
	private void drawScoreSummary(ArrayList<int[]> scores, int[] totalScores, ArrayList<ArrayList<Integer>> cards, Set<Integer> exposedCards)
	{
		// The bottom 18% of the panel is left for the root layer's buttons, which sit in the
		// bottom 2% gap plus one button height.
		float gap = this.panelHeight * 0.02F;
		float bot = this.panelHeight * 0.18F;
		float pad = this.panelWidth * 0.05F;		
		float c0x = this.panelX + pad; 
		float c1x = this.panelX + this.panelWidth*0.0F + pad; 
		float c2x = this.panelX + this.panelWidth*0.125F + pad; 
		float c3x = this.panelX + this.panelWidth*0.75F + pad; 
		
		// One title row plus four player rows. With panelHeight 384 this gives 7.68 gap, 69.12
		// reserved at the bottom and h = 307.2 / 5 = 61.44.
		float h = (this.panelHeight-gap-bot)/5.0F;
		float r0y = this.panelY + gap;
		float r1y = this.panelY + h*1.0F + gap;
		float r2y = this.panelY + h*2.0F + gap;
		float r3y = this.panelY + h*3.0F + gap;
		float r4y = gap + (this.panelY + h*4.0F);
		
		org.anddev.andengine.opengl.b.a_2 labelFont = this.resources.labelFont;
		org.anddev.andengine.opengl.b.a_2 numberFont = this.resources.numberFont;
		float c0w = c1x - c0x;
		float c2w = c3x - c2x;
		// With panelWidth 760 this is 760 - 0 - 95 - 475 - 76 = 114, so c3x + c3w = 20 + 608 + 114
		// = 742, one pad in from the panel's right edge.
		float c3w = this.panelWidth - c0w - (c2x - c1x) - c2w - pad*2.0F;
		String text = String.format(this.context.getString(R.string.score), this.roundScores.size());
		EntityLayout.addAlignedTextToEntity(text, this.resources.titleFont, 
				this.panelX, r0y, h, this.panelWidth, org.anddev.andengine.util.c.CENTER, this.d(ScoreBoardScene.LAYER_INFO));
		EntityLayout.addAlignedTextToEntity(this.context.getString(R.string.you), labelFont, 
				c0x, r1y, h, c0w, org.anddev.andengine.util.c.LEFT, this.d(ScoreBoardScene.LAYER_INFO));
		EntityLayout.addAlignedTextToEntity(this.context.getString(R.string.right), labelFont, 
				c0x, r2y, h, c0w, org.anddev.andengine.util.c.LEFT, this.d(ScoreBoardScene.LAYER_INFO));
		EntityLayout.addAlignedTextToEntity(this.context.getString(R.string.top), labelFont, 
				c0x, r3y, h, c0w, org.anddev.andengine.util.c.LEFT, this.d(ScoreBoardScene.LAYER_INFO));
		EntityLayout.addAlignedTextToEntity(this.context.getString(R.string.left), labelFont, 
				c0x, r4y, h, c0w, org.anddev.andengine.util.c.LEFT, this.d(ScoreBoardScene.LAYER_INFO));
		
		int[] lastRound = scores.get(scores.size()-1);
		EntityLayout.addAlignedTextToEntity(Integer.toString(lastRound[0]), numberFont, 
				c3x, r1y, h, c3w, org.anddev.andengine.util.c.RIGHT, this.d(ScoreBoardScene.LAYER_INFO));	
		EntityLayout.addAlignedTextToEntity(Integer.toString(lastRound[1]), numberFont, 
				c3x, r2y, h, c3w, org.anddev.andengine.util.c.RIGHT, this.d(ScoreBoardScene.LAYER_INFO));	
		EntityLayout.addAlignedTextToEntity(Integer.toString(lastRound[2]), numberFont, 
				c3x, r3y, h, c3w, org.anddev.andengine.util.c.RIGHT, this.d(ScoreBoardScene.LAYER_INFO));	
		EntityLayout.addAlignedTextToEntity(Integer.toString(lastRound[3]), numberFont, 
				c3x, r4y, h, c3w, org.anddev.andengine.util.c.RIGHT, this.d(ScoreBoardScene.LAYER_INFO));			
		
		// card sprites are 46x62 and placed 50 apart when the row fits, else squeezed into the column
		for( ArrayList<Integer> playerCards : cards)
		{
			// An empty list gives cardWidthNeeded = -4, which takes the first branch and draws
			// nothing, so the division in the second branch never sees a count of 0.
			int count = playerCards.size();
			float cardWidthNeeded = 46.0F+(count-1)*50.0F;
			if (cardWidthNeeded < c2w)
			{
				// With c2w 475, eight cards need 396, so they are centred with (475 - 396) / 2 =
				// 39.5 spare on the left.
				float x = (c2w - cardWidthNeeded)/2.0F+c2x;
				int i = 0;
				org.anddev.andengine.entity.e.b sprite;
				for(int cardId : playerCards)
				{
					sprite = EntityLayout.addSprite(this.resources.cardRegions.get(cardId), 
							x+i*50.0F, r1y, 46.0F, 62.0F, h, this.d(ScoreBoardScene.LAYER_INFO));
					// Exposed card ids get a cardHighlightRegion sprite of the same 46x62
					// size at 0,0, passed to the card sprite's c().
					if (exposedCards.contains(cardId))
					{
						org.anddev.andengine.entity.e.b highlight = new org.anddev.andengine.entity.e.b(0.0F, 0.0F, 
								46.0F, 62.0F, this.resources.cardHighlightRegion);
						sprite.c(highlight);
					}
					++i;
				}
			}
			else
			{
				float x = c2x;
				// Thirteen cards need 646 > 475, so the step becomes 475 / 13 = 36.54 and the
				// 46-wide cards overlap.
				float w = c2w / count;
				int i = 0;
				org.anddev.andengine.entity.e.b sprite;
				for(int cardId : playerCards)
				{
					sprite = EntityLayout.addSprite(this.resources.cardRegions.get(cardId), 
							x+i*w, r1y, 46.0F, 62.0F, h, this.d(ScoreBoardScene.LAYER_INFO));
					if (exposedCards.contains(cardId))
					{						
						org.anddev.andengine.entity.e.b highlight = new org.anddev.andengine.entity.e.b(0.0F, 0.0F, 
								46.0F, 62.0F, this.resources.cardHighlightRegion);
						sprite.c(highlight);
					}
					++i;
				}				
			}
			// Each list moves down one row from r1y, so the list order must follow the you, right,
			// top, left labels.
			r1y += h;
		}						
	}
	
	/**
	 * Both toggles end here, so the swap follows the current state as m() on the history layer
	 * reports it, not which button was pressed.
	 */
	private void toggleLayer()
	{
		if (this.d(ScoreBoardScene.LAYER_HISTORY).m())
		{
			this.hideLayer(ScoreBoardScene.LAYER_HISTORY);
			this.showLayer(ScoreBoardScene.LAYER_INFO);
		}
		else
		{
			this.hideLayer(ScoreBoardScene.LAYER_INFO);
			this.showLayer(ScoreBoardScene.LAYER_HISTORY);	
		}
	}
	
	/**
	 * Each content layer is paired with the toggle that sits on it: history carries scoreToggle
	 * and info carries historyToggle. For LAYER_ROOT only the layer itself is given c(false).
	 */
	private void hideLayer(int layer)
	{
		if (layer == ScoreBoardScene.LAYER_HISTORY)
		{			
			this.scoreToggle.c(false);	
			this.b((b_2.c) this.scoreToggle);
		}
		else if (layer == ScoreBoardScene.LAYER_INFO)
		{
			this.historyToggle.c(false);
			this.b((b_2.c) this.historyToggle);
		}												
		
		this.d(layer).c(false);		
	}
	
	/**
	 * This mirrors hideLayer: the same toggle is given c(true) and passed to a() instead of b().
	 */
	private void showLayer(int layer)
	{
		if (layer == ScoreBoardScene.LAYER_HISTORY)
		{			
			this.scoreToggle.c(true);	
			this.a((b_2.c) this.scoreToggle);
		}
		else if (layer == ScoreBoardScene.LAYER_INFO)
		{
			this.historyToggle.c(true);
			this.a((b_2.c) this.historyToggle);
		}							
		
		this.d(layer).c(true);
	}
	
	/**
	 * roundScores is kept by reference, not copied, so later page turns read whatever the caller's
	 * list holds then. winner and loser are player indexes 0 to 3, or -1 for none. A winner of -1
	 * keeps the plain history title and offers next round instead of new game.
	 */
	public void showRoundResult(final ArrayList<int[]> roundScores, final int[] totalScores, final ArrayList<ArrayList<Integer>> cards, final Set<Integer> exposedCards, final int winner, final int loser)
	{
		// All three layers and their buttons are hidden and dropped here at once, and the rebuild
		// is handed to a() as a Runnable, which registers only the buttons it shows.
		this.hideLayer(ScoreBoardScene.LAYER_ROOT);
		this.hideLayer(ScoreBoardScene.LAYER_INFO);
		this.hideLayer(ScoreBoardScene.LAYER_HISTORY);
		this.b((b_2.c) this.nextRoundButton);
		this.b((b_2.c) this.newGameButton);
		this.roundScores = roundScores;			
		this.a(new Runnable(){
			@Override
			public void run() {
				// resetHistory must run first. The draw methods append to historyCells and
				// newestRoundCells, and turnHistoryPage reads only the first 5 rows and 4 cells, so
				// without it stale cells would be paged.
				resetHistory();
				
				if (winner == -1)
				{
					nextRoundButton.c(true);
					newGameButton.c(false);					
					a((b_2.c) nextRoundButton);
				}
				else
				{
					nextRoundButton.c(false);
					newGameButton.c(true);
					a((b_2.c) newGameButton);
				}
				showLayer(ScoreBoardScene.LAYER_ROOT);
				drawScoreSummary(roundScores, totalScores, cards, exposedCards);
				drawHistoryPage(roundScores, totalScores, winner, loser);
				// The rebuild ends with info hidden and history shown, so each new result opens on
				// the history page, with scoreToggle as the way to the summary.
				historyToggle.c(false);
				scoreToggle.c(true);	
				hideLayer(ScoreBoardScene.LAYER_INFO);
				showLayer(ScoreBoardScene.LAYER_HISTORY);					
			}});		
	}
	
	/**
	 * Calls s() on both content layers, but not on root, which keeps the background and the fixed
	 * buttons. The cell lists are emptied and pageIndex goes back to 0 before drawHistoryPage
	 * builds new ones.
	 */
	private void resetHistory()
	{
		this.d(ScoreBoardScene.LAYER_INFO).s();
		this.d(ScoreBoardScene.LAYER_HISTORY).s();
		this.pageIndex = 0;
		this.historyCells.clear();
		this.newestRoundCells.clear();
	}
	
	/**
	 * Builds the history layer: a title row, a header row at y1, the 5x5 grid from y2, four
	 * overlay cells for the newest round, a total row at y7, page buttons in a right-hand column
	 * and the optional markers. It then shows page 0 through turnHistoryPage.
	 */
	private void drawHistoryPage(ArrayList<int[]> roundScores, int[] totalScores, int winner, int loser) 
	{	
		float gap = this.panelHeight * 0.02F;
		float bot = this.panelHeight * 0.18F;
		float pad = this.panelWidth * 0.025F;
		// The inner width is split into 12.5% for the round column, 15% for the button column and
		// four equal score columns. With panelWidth 760: pad 19, inner 722, roundWidth 90.25,
		// buttonWidth 108.3, and w = 523.45 / 4 = 130.86. x5 is where the button column starts.
		float roundWidth = (this.panelWidth - pad*2.0F) * 0.125F;
		float buttonWidth = (this.panelWidth - pad*2.0F) * 0.15F;
		float w = (this.panelWidth - pad*2.0F - roundWidth - buttonWidth) / 4.0F;
		
		float x0 = pad + this.panelX;
		float x1 = x0 + roundWidth;
		float x2 = x1 + w;
		float x3 = x2 + w;
		float x4 = x3 + w;
		float x5 = x4 + w;
		
		// There are eight rows: title, header, five grid rows from y2 to y6, and totals at y7.
		// With panelHeight 384, h = 307.2 / 8 = 38.4. A buttonHeight of 3h puts prev in the y1 to
		// y4 band and next in the y5 to y8 band, which ends where the reserved bottom starts.
		float h = (this.panelHeight-gap-bot)/8.0F;
		float y0 = this.panelY + gap;
		float y1 = this.panelY + h*1.0F + gap;
		float y2 = this.panelY + h*2.0F + gap;
		float buttonHeight = h*3.0F;
		float y5 = this.panelY + h*5.0F + gap;
		float y7 = gap + (this.panelY + h*7.0F);

		String title = this.context.getString(R.string.score_history);
		// winner 0 is "you", the first player column, matching totalScores[0].
		if (winner > -1)
		{
			String result = winner == 0 ? this.context.getString(R.string.you_won) 
					: this.context.getString(R.string.you_lost);
			title = this.context.getString(R.string.game_over) + " - " + result;
		}
		EntityLayout.addAlignedTextToEntity(title, this.resources.titleFont, 
				this.panelX, y0, h, this.panelWidth, org.anddev.andengine.util.c.CENTER, this.d(ScoreBoardScene.LAYER_HISTORY));

		org.anddev.andengine.opengl.b.a_2 labelFont = this.resources.labelFont;
		EntityLayout.addAlignedTextToEntity(this.context.getString(R.string.round), labelFont, 
				x0, y1, h, roundWidth, org.anddev.andengine.util.c.CENTER, this.d(ScoreBoardScene.LAYER_HISTORY));
		EntityLayout.addAlignedTextToEntity(this.context.getString(R.string.you), labelFont, 
				x1, y1, h, w, org.anddev.andengine.util.c.RIGHT, this.d(ScoreBoardScene.LAYER_HISTORY));
		EntityLayout.addAlignedTextToEntity(this.context.getString(R.string.right), labelFont, 
				x2, y1, h, w, org.anddev.andengine.util.c.RIGHT, this.d(ScoreBoardScene.LAYER_HISTORY));
		EntityLayout.addAlignedTextToEntity(this.context.getString(R.string.top), labelFont, 
				x3, y1, h, w, org.anddev.andengine.util.c.RIGHT, this.d(ScoreBoardScene.LAYER_HISTORY));
		EntityLayout.addAlignedTextToEntity(this.context.getString(R.string.left), labelFont, 
				x4, y1, h, w, org.anddev.andengine.util.c.RIGHT, this.d(ScoreBoardScene.LAYER_HISTORY));

		org.anddev.andengine.opengl.b.a_2 numberFont = this.resources.numberFont;
		EntityLayout.addAlignedTextToEntity(this.context.getString(R.string.total), labelFont, 
				x0, y7, h, roundWidth, org.anddev.andengine.util.c.CENTER, this.d(ScoreBoardScene.LAYER_HISTORY));
		EntityLayout.addAlignedTextToEntity(Integer.toString(totalScores[0]), numberFont, 
				x1, y7, h, w, org.anddev.andengine.util.c.RIGHT, this.d(ScoreBoardScene.LAYER_HISTORY));
		EntityLayout.addAlignedTextToEntity(Integer.toString(totalScores[1]), numberFont, 
				x2, y7, h, w, org.anddev.andengine.util.c.RIGHT, this.d(ScoreBoardScene.LAYER_HISTORY));
		EntityLayout.addAlignedTextToEntity(Integer.toString(totalScores[2]), numberFont, 
				x3, y7, h, w, org.anddev.andengine.util.c.RIGHT, this.d(ScoreBoardScene.LAYER_HISTORY));
		EntityLayout.addAlignedTextToEntity(Integer.toString(totalScores[3]), numberFont, 
				x4, y7, h, w, org.anddev.andengine.util.c.RIGHT, this.d(ScoreBoardScene.LAYER_HISTORY));
		
		// five rows of round, you, right, top, left; filled in per page
		for(int i = 0 ; i < 5 ; ++i)
		{
			this.historyCells.add(new ArrayList<org.anddev.andengine.entity.f.a_2>());
		}
		float y = y2;
		for(ArrayList<org.anddev.andengine.entity.f.a_2> row : this.historyCells)
		{
			float x = x0;
			for(int j = 0 ; j < 5 ; ++j)
			{
				// "0000" is only placeholder text; turnHistoryPage blanks and refills every cell
				// before the page is shown.
				org.anddev.andengine.entity.f.a_2 cell = new org.anddev.andengine.entity.f.a_2(x, y, labelFont, "0000", 10);
				row.add(cell);
				float width;
				if(j == 0)
				{
					EntityLayout.alignHorizontally(cell, x, roundWidth, org.anddev.andengine.util.c.CENTER);
					width = roundWidth;
				}
				else
				{
					EntityLayout.alignHorizontally(cell, x, w, org.anddev.andengine.util.c.RIGHT);
					width = w;
				}
				EntityLayout.centerVertically(cell, y, h);
				this.d(ScoreBoardScene.LAYER_HISTORY).c(cell);
				x += width;
			}
			y += h;
		}
		
		float tx = x1;
		for(int j = 0 ; j < 4 ; ++j)
		{
			// These sit on y2 in the same slots as the top row's score cells, so turnHistoryPage
			// can switch between the two sets with c().
			org.anddev.andengine.entity.f.a_2 cell = new org.anddev.andengine.entity.f.a_2(tx, y2, numberFont, "0000", 10);
			this.newestRoundCells.add(cell);
			EntityLayout.alignHorizontally(cell, tx, w, org.anddev.andengine.util.c.RIGHT);
			EntityLayout.centerVertically(cell, y2, h);
			tx += w;
			this.d(ScoreBoardScene.LAYER_HISTORY).c(cell);
		}
		
		this.columnWidth = roundWidth;
		this.cellWidth = w;
		this.rowHeight = h;
		this.gridX = x0;
		this.gridY = y2;
		
		// Because the buttons outlive each rebuild, their enabled state here is only a start
		// value. turnHistoryPage at the end of this method sets it from the current round count.
		if (this.prevButton == null)
		{
			this.prevButton = createPrevButton();
			this.prevButton.setButtonEnabled(false);
		}
		if (this.nextButton == null)
		{
			this.nextButton = createNextButton();
			this.nextButton.setButtonEnabled(false);
		}
		
		this.prevButton.a(x5, y1);
		EntityLayout.centerVertically(this.prevButton, this.prevButton.q(), buttonHeight);
		EntityLayout.alignHorizontally(this.prevButton, this.prevButton.p(), buttonWidth, org.anddev.andengine.util.c.RIGHT);
		this.nextButton.a(x5, y5);
		EntityLayout.centerVertically(this.nextButton, this.nextButton.q(), buttonHeight);
		EntityLayout.alignHorizontally(this.nextButton, this.nextButton.p(), buttonWidth, org.anddev.andengine.util.c.RIGHT);
		// The buttons are added to the history layer again on every call, after resetHistory has
		// called s() on it.
		this.d(ScoreBoardScene.LAYER_HISTORY).c(this.prevButton);
		this.d(ScoreBoardScene.LAYER_HISTORY).c(this.nextButton);

		// pageIndex is 0 here from resetHistory, so this shows the newest five rounds.
		this.turnHistoryPage(roundWidth, w, h, x0, y2, ScoreBoardScene.DIRECTION_RESET);	
		
		if (winner > -1)
		{
			// A marker is placed at the start of the column after the player's own column, which
			// is where that player's right-aligned total ends. For example, winner 0 (you) goes at
			// x2, and winner 3 (left) goes at x5, the start of the button column.
			if (winner == 0)
				this.winnerMarker.a(x2, y7);
			else if (winner == 1)
				this.winnerMarker.a(x3, y7);
			else if (winner == 2)
				this.winnerMarker.a(x4, y7);
			else if (winner == 3)
				this.winnerMarker.a(x5, y7);
			this.d(ScoreBoardScene.LAYER_HISTORY).c(this.winnerMarker);
		}
		if (loser > -1)
		{
			if (loser == 0)
				this.loserMarker.a(x2, y7);
			else if (loser == 1)
				this.loserMarker.a(x3, y7);
			else if (loser == 2)
				this.loserMarker.a(x4, y7);
			else if (loser == 3)
				this.loserMarker.a(x5, y7);
			this.d(ScoreBoardScene.LAYER_HISTORY).c(this.loserMarker);
		}
	}
	
	private ActionButton createPrevButton()
	{
		// Unlike the toggles, the page buttons are passed to a() as soon as they are made, once
		// for the life of the scene.
		ActionButton button = new ActionButton(0.0F, 0.0F, this.resources.prevButtonRegion, this.resources.buttonSound)
		{
			@Override
			public void onRelease() {
				// The page turn is handed to a() as a Runnable, the same way showRoundResult hands
				// off its rebuild, and it reads the grid fields saved by drawHistoryPage.
				ScoreBoardScene.this.a(new Runnable(){
						@Override
						public void run() {
							turnHistoryPage(columnWidth, cellWidth, rowHeight, gridX, gridY, ScoreBoardScene.DIRECTION_PREV);
						}});
			}

			@Override
			public void onPress() {
			}
		};
		
		this.a((b_2.c) button);
		return button;
	}
	
	private ActionButton createNextButton()
	{
		ActionButton button = new ActionButton(0.0F, 0.0F, this.resources.nextButtonRegion, this.resources.buttonSound)
		{
			@Override
			public void onRelease() {
				ScoreBoardScene.this.a(new Runnable(){
					@Override
					public void run() {
						turnHistoryPage(columnWidth, cellWidth, rowHeight, gridX, gridY, ScoreBoardScene.DIRECTION_NEXT);
					}});
			}

			@Override
			public void onPress() {
			}
		};
		this.a((b_2.c) button);
		return button;		
	}
	
	private ActionButton createScoreToggle()
	{
		ActionButton button = new ActionButton(0.0F, 0.0F, this.resources.scoreButtonRegion, this.resources.buttonSound)
		{
			@Override
			public void onRelease() {
				toggleLayer();								
			}

			@Override
			public void onPress() {
			}
		};
		return button;	
	}
	
	private ActionButton createHistoryToggle()
	{
		ActionButton button = new ActionButton(0.0F, 0.0F, this.resources.historyButtonRegion, this.resources.buttonSound)
		{
			@Override
			public void onRelease() {							
				toggleLayer();
			}

			@Override
			public void onPress() {
			}
		};
		return button;	
	}
	
	private ActionButton createNewGameButton()
	{
		ActionButton button = new ActionButton(0.0F, 0.0F, this.resources.newGameButtonRegion, this.resources.buttonSound)
		{
			@Override
			public void onRelease() {							
				// Clicks end in the public hook below, which does nothing unless it is overridden.
				onNewGame();
			}

			@Override
			public void onPress() {
			}
		};
		return button;	
	}
	
	/**
	 * Empty here. The new game button's click ends here, so any action comes from an override.
	 */
	public void onNewGame()
	{		
	}
	
	private ActionButton createNextRoundButton()
	{
		ActionButton button = new ActionButton(0.0F, 0.0F, this.resources.nextRoundButtonRegion, this.resources.buttonSound)
		{
			@Override
			public void onRelease() {							
				// Clicks end in the public hook below, which does nothing unless it is overridden.
				onNextRound();	
			}

			@Override
			public void onPress() {
			}
		};
		return button;	
	}
	
	/**
	 * Empty here. The next round button's click ends here, so any action comes from an override.
	 */
	public void onNextRound()
	{
	}
}
