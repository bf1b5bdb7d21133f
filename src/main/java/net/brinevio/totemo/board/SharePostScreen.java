package net.brinevio.totemo.board;

import mojo.CharSet;
import mojo.DataReader;
import mojo.FontTable;
import mojo.Typeface2;

/**
 * A dialog that prompts the user before sharing results.
 */
public final class SharePostScreen extends BaseForm {
	private static MenuStyle sharedStyle;

	private String headline;
	private String description;
	private String linkText;
	public String messageText;
	public String captionText;
	private String caption;
	public String actor;
	private String attachmentJson;
	/** The message and caption as shown, with the actor's name in place of ${actor}. */
	private String shownMessage;
	private String shownCaption;
	
	/** Reads a string, mapping an empty one to null. */
	private static String readOptionalString(DataReader in) {
		String val = in.readString();
		if(val.length() == 0) val = null;
		return val;
	}

	@Override
	public final void read(DataReader reader) {
		// Read nullable values.
		headline = readOptionalString(reader);
		description = readOptionalString(reader);
		linkText = readOptionalString(reader);	
		messageText = readOptionalString(reader);	
		captionText = readOptionalString(reader);
		caption = readOptionalString(reader);
		
		// Read optional stream attachment.
		final int n = reader.readInt();
		if(n > 0) {
			CharSet buffer = new CharSet();				
			final String name = reader.readString();
			final String link = reader.readString();

			// Format as json & save parts.
			buffer.append("{\"name\":\"")
				.append(name)
				.append("\",\"link\":\"")
				.append(link)
				.append("\"}")
			;
			attachmentJson = buffer.toString();
		}
	}
	
	/** Creates the style shared by all instances. */
	@Override
	protected final void initScreen() {
		// The style is static and is built only once, on the first instance's init.
		if(sharedStyle == null) {
			sharedStyle = new MenuStyle();
			sharedStyle.alignX = 5;
			sharedStyle.setMargins(8, 0);
		}
	}

	@Override
	public final void onShow() {
		super.onShow();
		// A new screen is built on every show, so the text picks up the current user and actor
		// names.
		setScreen(createScreen(0));
		Analytics.instance.addListener(this);
	}

	@Override
	public final void onHide() {
		Analytics.instance.removeListener(this);
		super.onHide();
	}
	
	@Override
	protected final void addButtons(Screen sc, Group root) {
		// Add main group.
		setupPanel(root, 40, themeColor(10));
		root.setLayout(new BoxLayout(16, 2));

		Typeface2 font = FontTable.get(4);
		final String thisUser = Analytics.instance.getUsername();
		final String actor = Analytics.instance.getActorName();
		if(headline != null) {
			addText(root, thisUser + " " + headline, font, -44544, sharedStyle);
		}
		shownMessage = messageText;
		shownCaption = captionText;
		if(messageText != null) {
			// The fields keep ${actor}, so every show puts in the current name.
			shownMessage = Color.replace(messageText, "${actor}", actor);
			addText(root, shownMessage, font, -1, sharedStyle);
		}
		if(captionText != null) {
			shownCaption = Color.replace(captionText, "${actor}", actor);
			addText(root, shownCaption, font, -1, sharedStyle);
		}
	}
	
	@Override
	protected final void addFooterButtons(Group root) {
		// Add cancel/share buttons.
		Button no = addButton(root, translate("Cancel"), null, -1);
		no.setId(2);
		no.setListener(this);

		Button yes = addAltButton(root, translate("Share"), AssetLoader.getImage(3), -1);
		yes.setId(1);
		yes.setListener(this);
	}
	
	/** Handles network notifications and button clicks. */
	@Override
	public final void onEvent(int type, Object src, Object result) {
		if(src == transitionScreen) {
			pushTransition();
		} else if(src == Analytics.instance) {
			switch(type) {
			// Network errors.
			case 15:
				startTransition(translate("Connection Failed"), false);
				break;
				
			// Request complete.
			case 16:
				pushTransition();
				mojo.Screen parent = this.previous;
				// A finished post returns to the scene this dialog was entered from.
				TotemoGame.instance.setScreen(parent);
				break;
			}
		} else if(src instanceof Button) {
			// Handle button clicks.			
			switch(((Button) src).getId()) {
			case 1:
				Renderer.playClick();
				startTransition(translate("Sending Post..."), true);
				// The status stays up until Analytics reports event 15 or 16.
				Analytics.instance.postStory(actor, headline, description, linkText, shownMessage, shownCaption, caption, attachmentJson);
				break;
			case 2:
				close();
				break;
			}
		}
	}
}
