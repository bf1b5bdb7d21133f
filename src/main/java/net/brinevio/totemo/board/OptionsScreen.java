/*
 * Builds the options menu: music and sound sliders, each between minus and plus icons, an optional
 * shake-to-restart toggle, and footer buttons for leaving and for the profile screen. Every widget
 * registers this screen as its listener, and `onEvent` dispatches on the widget id. Slider
 * positions run 0 to 10 and map to platform volumes times 10. `close` refreshes the game's volume
 * levels so menu music follows the new setting.
 */
package net.brinevio.totemo.board;

import mojo.FontTable;
import mojo.Image;
import mojo.Platform;
import mojo.Typeface2;

public final class OptionsScreen extends MenuScene
{
	public OptionsScreen()
	{
		// Static handle set on construction; a later construction replaces it.
		instance = this;
	}

	@Override
	protected final void addButtons(Screen screen, Group frame)
	{
		addBox(frame, 20, scaledWidth(5));
		frame.setLayout(new BoxLayout(12, 2));
		// Volumes are shown in steps of 10: a stored level of 75 shows as slider position 7, and
		// moving the slider writes back 70.
		int musicLevel = Platform.getVolume(0);
		int soundLevel = Platform.getVolume(1);
		Typeface2 font = FontTable.get(5);

		Image slider = AssetLoader.getImage(24);
		Image sliderBg = slider.copy();
		sliderBg.setColor(-2139062144);

		Image iconOn = AssetLoader.getImage(22);
		Image iconOff = AssetLoader.getImage(21);

		BoxLayout column = new BoxLayout(0, 2);
		MenuStyle style = new MenuStyle();
		style.marginLeft = 8;
		style.marginRight = 8;
		style.alignX = 5;
		MenuStyle filter2 = new MenuStyle();
		filter2.marginLeft = 0;
		filter2.marginRight = 0;
		EvenLayout halves = new EvenLayout(16, 1);
		MenuStyle filter = new MenuStyle();
		filter.marginLeft = 8;
		filter.marginRight = 8;
		filter.alignX = 5;
		MenuStyle ignoreFilter = new MenuStyle();
		ignoreFilter.alignX = 2;
		MenuStyle toggleFilter = new MenuStyle();
		toggleFilter.alignX = 1;
		Group frame1 = addSubGroup(frame, column, style);
		addLabel(frame1, filter2, translate("Music"), font, -1);
		// Ids here tie into `onEvent`: 4 writes the music volume, 7 jumps the slider to 10 and 8
		// to 0.
		musicSlider = addSlider(frame1, 4, 16, musicLevel / 10, sliderBg,
								slider, 7, 8);
		frame1 = addSubGroup(frame, column, style);
		addLabel(frame1, filter2, translate("Sounds"), font, -1);
		// Same scheme for sound: 3 writes the volume, 5 goes to full and 6 to zero.
		soundSlider = addSlider(frame1, 3, 16, soundLevel / 10, sliderBg, slider, 5, 6);
		// The toggle row exists only when the platform reports capability 2.
		if(Platform.hasCapability(2))
		{
			frame1 = addSubGroup(frame, halves, filter);
			addLabel(frame1, ignoreFilter, translate("Shake to restart"), font, -1);
			int i = 0;
			// Bit 1 of the game flags holds the shake setting, and its current value seeds the
			// toggle.
			if(TotemoGame.hasFlag(1))
				i = 1;
			Toggle toggle = new Toggle();
			toggle.setId(9);
			toggle.setChecked(i != 0);
			toggle.setImages(iconOn, iconOff);
			toggle.setListener(this);
			toggle.setStyle(toggleFilter);
			frame1.add(toggle);
		}
	}

	/**
	 * Builds a horizontal row of minus icon, slider and plus icon, and returns the slider so
	 * `onEvent` can move it later. The slider's range is fixed at 0 to 10.
	 */
	private Slider addSlider(Group group, int id, int gap, int value, Image icon, Image icon1, int plusId,
							 int minusId)
	{
		Image iconPlus = AssetLoader.getImage(26);
		Image iconMinus = AssetLoader.getImage(25);
		Slider slider = new Slider();
		slider.setId(id);
		slider.setGap(16);
		slider.setMaxValue(10);
		slider.setValue(value);
		slider.setImages(icon, icon1);
		slider.setListener(this);
		Group frame = new Group();
		frame.setLayout(new BoxLayout(16, 1));
		Icon image = new Icon();
		image.setId(plusId);
		image.setImage(iconPlus);
		image.setClickable(true);
		image.setListener(this);
		Icon image1 = new Icon();
		image1.setId(minusId);
		image1.setImage(iconMinus);
		image1.setClickable(true);
		image1.setListener(this);
		// The order of adding sets the order in the row: minus, slider, plus.
		frame.add(image1);
		frame.add(slider);
		frame.add(image);
		group.add(frame);
		return slider;
	}

	@Override
	protected final void addFooterButtons(Group group)
	{
		Button button = addMenuButton(group);
		button.setId(1);
		button.setListener(this);
		button = addAltButton(group, translate("Profile"), null, -1);
		button.setId(2);
		button.setListener(this);
	}

	@Override
	public final void close()
	{
		// Re-reads the platform volumes before leaving, so menu music starts or stops to match the
		// music level.
		TotemoGame.instance.refreshLevels();
		super.close();
	}

	@Override
	public final void onEvent(int value, Object source, Object param)
	{
		// Dispatch goes by widget id; for the volume ids, value is the slider position.
		if(source instanceof Button)
			switch(((Button)source).getId())
			{
			case 1:
				close();
				break;
			case 2:
				playClick();
				ProfileScreen profile = ProfileScreen.instance;
				TotemoGame.instance.pushScreen(profile);
				break;
			case 3:
				// Sound volume is position times 10, so position 6 becomes 60.
				Platform.setVolume(1, value * 10);
				break;
			case 4:
				Platform.setVolume(0, value * 10);
				break;
			case 5:
				soundSlider.setValue(10);
				break;
			case 6:
				soundSlider.setValue(0);
				break;
			case 7:
				musicSlider.setValue(10);
				break;
			case 8:
				musicSlider.setValue(0);
				break;
			case 9:
				// The flag is set from whether value is nonzero.
				TotemoGame.setFlag(1, value != 0);
				// Click plays after the flag changes.
				Renderer.playClick();
				break;
			case 10:
				TotemoGame.setFlag(4, value != 0);
				Renderer.playClick();
				break;
			}
	}

	private Slider soundSlider;
	private Slider musicSlider;
	static OptionsScreen instance;
}
