package net.brinevio.totemo.board;

import mojo.FontTable;
import mojo.Game;
import mojo.Image;
import mojo.Scene;
import mojo.Typeface2;

public final class MenuScreen2 extends MenuScene
{
	public static MenuScreen2 instance;
	private Frame newsButton;
	public MenuScreen2()
	{
		// The static instance always points to the most recently constructed menu.
		instance = this;
		setTitle("/menu");
	}

	@Override
	protected final void initScreen()
	{
		new OptionsScreen();	
		new LevelSelect();
		setScreen(createScreen(0));
		// Registers for the events handled in the NewsScreen branch of onEvent.
		NewsScreen.instance.addListener(this);
		AnalyticsTracker tracker = AnalyticsTracker.instance;
		AnalyticsTracker.startSession("paid");
		TotemoGame.instance.ensureMusic();
	}
	
	@Override
	protected final void addButtons(Screen screen, Group group)
	{
		Typeface2 tface = FontTable.get(1);
		
		// Button ids, not display order, select the case in onEvent; the order shown is 1, 2, 5,
		// 3, 4.
		addTextFrame(group, this, 1, translate("START"), tface, -1, 0);
		addTextFrame(group, this, 2, translate("SURVIVAL"), tface, -1, 0);
		addTextFrame(group, this, 5, translate("LEADERBOARD"), tface, -1, 0);
		addTextFrame(group, this, 3, translate("OPTIONS"), tface, -1, 0);
		addTextFrame(group, this, 4, translate("ABOUT"), tface, -1, 0);
		
		layoutRow(group);
	}

	@Override
	protected final void addFooterButtons(Group group)
	{
		Button btn = addButton(group, null, AssetLoader.getImage(3), -1);
		// Footer ids 7 and 6 are handled in onEvent alongside the menu buttons.
		btn.setId(7);
		btn.setListener(this);
		btn = addAltButton(group, null, AssetLoader.getImage(16), Color.scale(176));
		btn.setId(6);
		btn.setListener(this);
	}

	@Override
	public final void onEvent(int eventType, Object source, Object arg)
	{
		if (source == NewsScreen.instance)
		{
			if (eventType == 1)
			{
				// Event type 1 carries the news array; it must hold at least one record.
				NewsItem[] news = (NewsItem[])arg;
				Image img = AssetLoader.getImage(news[0].hidden ? 20 : 19);
				// The button is built on the first event only; later events just swap the image of
				// its first child.
				if (newsButton == null)
				{
					Frame frame = createButton(null, img, -1, 2, 3);
					frame.setId(8);
					frame.setListener(this);
					newsButton = frame;
					currentScreen.add(frame);
					frame.setBounds(0, 0, Game.viewWidth, Game.viewHeight);
				}
				else
				{
					((Icon)newsButton.getChild(0)).setImage(img);
				}
			}
		}
		
		else if (source instanceof Button)
		{
			
			int type = ((Button)source).getId();
			// Id 0 goes back without the click sound; every other id plays it first, even ids
			// with no case.
			if (type == 0)
			{
				close();
				return;
			}
			Renderer.playClick();
			switch (type)
			{
				case 1:
				{
					BoardScreen board = BoardScreen.instance;
					// Start with saved progress opens level select; otherwise it restarts on the
					// main board.
					if (board.hasProgress)
						TotemoGame.instance.pushScreen(LevelSelect.instance);
					else
					{
						board.startNewGame();
						TotemoGame.instance.pushScreen(board);
					}
					break;
				}
				case 3:
					TotemoGame.instance.pushScreen(OptionsScreen.instance);
					break;
				case 4:
					TotemoGame.instance.pushScreen(MenuScreen.instance);
					break;
				case 5:
					openOnline(ScoreSubmitScreen.instance);
					break;
				case 2:
				{
					// Survival uses the shared board and keeps its progress if any.
					BoardScreen board = BoardScreen.sharedInstance;
					if (!board.hasProgress)
						board.startNewGame();
					TotemoGame.instance.pushScreen(board);
					break;
				}
				
				case 6:
					TotemoGame.instance.pushScreen(CarouselScreen.instance);
					break;
				case 7:
					openOnline(FacebookMenuScreen.instance);
					break;
					
				case 8:
				{
					// Image 20 is the one shown when the first news item is hidden.
					Image img = AssetLoader.getImage(20);
					((Icon)newsButton.getChild(0)).setImage(img);
					TotemoGame.instance.pushScreen(NewsScreen.instance);
					break;
				}
				default:
					break;		
			}
		}
	}

	/**
	 * Online screens are opened through the Terms of Service while flag 8 is set; accepting them
	 * goes on to the screen.
	 */
	private static void openOnline(Scene screen)
	{
		if (TotemoGame.hasFlag(8))
		{
			TermsScreen.instance.next = screen;
			screen = TermsScreen.instance;
		}
		TotemoGame.instance.pushScreen(screen);
	}

	@Override
	public final void onShow()
	{
		super.onShow();
		NewsScreen.instance.refreshIfStale();
	}
}
