import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Writes the game's data pack and placeholder assets into the given assets folder:
 * game.pak (every resource by id), atlas.bin with font0.png and sprites0.png, sprites.bin, and
 * the numbered images, sounds and music. Art is one solid shape each; glyphs are drawn from a
 * font the machine has. Run: java tools/PackGen.java src/main/assets
 */
public class PackGen
{
	static File out;
	static final TreeMap<Integer, byte[]> resources = new TreeMap<>();
	static final TreeMap<Integer, Integer> types = new TreeMap<>();

	/** Big-endian writer in the format mojo.DataReader reads. */
	static class DataWriter
	{
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream d = new DataOutputStream(bytes);

		DataWriter b(int v) { try { d.writeByte(v); } catch (IOException e) { throw new Error(e); } return this; }
		DataWriter bool(boolean v) { return b(v ? 1 : 0); }
		DataWriter s(int v) { try { d.writeShort(v); } catch (IOException e) { throw new Error(e); } return this; }
		DataWriter i(int v) { try { d.writeInt(v); } catch (IOException e) { throw new Error(e); } return this; }
		DataWriter raw(byte[] v) { try { d.write(v); } catch (IOException e) { throw new Error(e); } return this; }
		DataWriter str(String v) { byte[] u = v.getBytes(StandardCharsets.UTF_8); return s(u.length).raw(u); }
		DataWriter text(String v) { byte[] u = v.getBytes(StandardCharsets.UTF_8); return i(u.length).raw(u); }
		DataWriter block(byte[] v) { return i(v.length).raw(v); }
		byte[] done() { return bytes.toByteArray(); }
	}

	static void put(int id, int type, DataWriter w)
	{
		if (resources.containsKey(id))
			throw new Error("duplicate resource id " + id);
		resources.put(id, w.done());
		types.put(id, type);
	}

	static void write(String name, byte[] data) throws IOException
	{
		File f = new File(out, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) { o.write(data); }
	}

	static void png(String name, BufferedImage image) throws IOException
	{
		File f = new File(out, name);
		f.getParentFile().mkdirs();
		ImageIO.write(image, "png", f);
	}

	// ---- placeholder art ---------------------------------------------------------------------

	static final int RECT = 0, CIRCLE = 1, LEFT = 2, RIGHT = 3, RING = 4, BAR = 5;

	static void shape(Graphics2D g, int kind, int x, int y, int w, int h, int argb)
	{
		g.setColor(new Color(argb, true));
		switch (kind)
		{
			case CIRCLE: g.fillOval(x + 1, y + 1, w - 2, h - 2); break;
			case LEFT: g.fillPolygon(new int[] { x + w - 2, x + w - 2, x + 2 }, new int[] { y + 2, y + h - 2, y + h / 2 }, 3); break;
			case RIGHT: g.fillPolygon(new int[] { x + 2, x + 2, x + w - 2 }, new int[] { y + 2, y + h - 2, y + h / 2 }, 3); break;
			case RING: g.setStroke(new java.awt.BasicStroke(Math.max(2, w / 10))); g.drawOval(x + 3, y + 3, w - 6, h - 6); break;
			case BAR: g.fillRoundRect(x, y + h / 4, w, h / 2, h / 2, h / 2); break;
			default: g.fillRect(x, y, w, h);
		}
	}

	static BufferedImage image(int w, int h, int kind, int argb)
	{
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		shape(g, kind, 0, 0, w, h, argb);
		g.dispose();
		return image;
	}

	static void images() throws IOException
	{
		Object[][] list = {
			// id, width, height, shape, colour: what it is
			{ 0, 48, 64, LEFT, 0xFFFFD800 },     // previous group arrow
			{ 1, 48, 64, RIGHT, 0xFFFFD800 },    // next group arrow
			{ 3, 64, 64, CIRCLE, 0xFF3A7BD5 },   // menu / share icon
			{ 4, 96, 96, CIRCLE, 0xFF2E9E5B },   // level icons, five colours
			{ 5, 96, 96, CIRCLE, 0xFF2F80ED },
			{ 6, 96, 96, CIRCLE, 0xFFE2A03F },
			{ 7, 96, 96, CIRCLE, 0xFF9B51E0 },
			{ 8, 96, 96, CIRCLE, 0xFFEB5757 },
			{ 9, 112, 112, RING, 0xFFFFFFFF },  // turning overlay on the next level
			{ 10, 96, 96, RECT, 0xFF1E6B3E },    // completed level icons
			{ 11, 96, 96, RECT, 0xFF1F548F },
			{ 12, 16, 16, RECT, 0xFF14213D },    // menu backdrop overlay (also completed icon)
			{ 13, 16, 16, RECT, 0xFF3D1452 },    // menu tint overlay (also completed icon)
			{ 14, 96, 96, RECT, 0xFF8F2F2F },
			{ 15, 64, 64, RECT, 0xC0202020 },    // close button / pause backdrop
			{ 16, 64, 64, CIRCLE, 0xFF27AE60 },  // more games icon
			{ 17, 64, 64, RIGHT, 0xFF27AE60 },   // open link
			{ 18, 32, 32, RIGHT, 0xFFFFFFFF },   // link arrow
			{ 19, 64, 64, CIRCLE, 0xFFF2994A },  // news icon
			{ 20, 64, 64, CIRCLE, 0xFF828282 },  // no news icon
			{ 21, 96, 48, RECT, 0xFF828282 },    // toggle off
			{ 22, 96, 48, RECT, 0xFF27AE60 },    // toggle on
			{ 24, 64, 32, BAR, 0xFFFFFFFF },     // slider step: Slider draws one per step
			{ 25, 48, 48, RECT, 0xFFEB5757 },    // minus
			{ 26, 48, 48, RECT, 0xFF27AE60 },    // plus
			{ 30, 128, 128, RECT, 0xFF0F3D3E },  // board backgrounds
			{ 31, 128, 128, RECT, 0xFF3E2A0F },
			{ 40, 256, 192, RECT, 0xFF2F80ED },  // more games carousel items
			{ 41, 256, 192, RECT, 0xFFE2A03F },
			{ 42, 256, 192, RECT, 0xFF9B51E0 },
		};
		for (Object[] e : list)
			png("images/" + e[0] + ".png", image((Integer)e[1], (Integer)e[2], (Integer)e[3], (Integer)e[4]));
		png("ui/close.png", image(48, 48, CIRCLE, 0xFFEB5757));
	}

	// ---- sounds: short tones, each id its own pitch --------------------------------------------

	static byte[] wav(double hz, int ms)
	{
		int rate = 8000, n = rate * ms / 1000;
		DataWriter w = new DataWriter();
		ByteArrayOutputStream samples = new ByteArrayOutputStream();
		for (int k = 0; k < n; k++)
			samples.write((int)(128 + 40 * Math.sin(2 * Math.PI * hz * k / rate)));
		byte[] pcm = samples.toByteArray();
		w.raw("RIFF".getBytes()).raw(le32(36 + pcm.length)).raw("WAVEfmt ".getBytes()).raw(le32(16));
		w.raw(le16(1)).raw(le16(1)).raw(le32(rate)).raw(le32(rate)).raw(le16(1)).raw(le16(8));
		w.raw("data".getBytes()).raw(le32(pcm.length)).raw(pcm);
		return w.done();
	}

	static byte[] le32(int v) { return new byte[] { (byte)v, (byte)(v >> 8), (byte)(v >> 16), (byte)(v >> 24) }; }
	static byte[] le16(int v) { return new byte[] { (byte)v, (byte)(v >> 8) }; }

	static void sounds() throws IOException
	{
		for (int id = 128; id <= 151; id++)
		{
			write("sounds/" + id + ".wav", wav(300 + (id - 128) * 40, 120));
			// kind 1: a one-shot sound; the track is the sound's number
			put(id, 22, new DataWriter().b(1).i(id));
		}
		write("music/0.wav", wav(220, 1000));
	}

	// ---- atlases: glyphs and sprite shapes -----------------------------------------------------

	static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ", LOWER = "abcdefghijklmnopqrstuvwxyz", DIGITS = "0123456789";
	static final String EXTRA = ".,:;!?'\"-+/()%&#@*=_<>[]$";
	static final List<short[]> fontQuads = new ArrayList<>();
	static final List<short[]> spriteQuads = new ArrayList<>();

	/** Draws one glyph set; returns the quad index of its first glyph, the cell height and the space width. */
	static int[] glyphs(Graphics2D g, int size, int[] cursor)
	{
		Font font = new Font("DejaVu Sans", Font.PLAIN, size);
		g.setFont(font);
		FontMetrics m = g.getFontMetrics();
		int h = m.getAscent() + m.getDescent();
		String chars = UPPER + LOWER + DIGITS + EXTRA;
		int first = fontQuads.size();
		for (char c : chars.toCharArray())
		{
			int w = Math.max(1, m.charWidth(c));
			if (cursor[0] + w + 1 > 512) { cursor[0] = 0; cursor[1] += cursor[2] + 1; cursor[2] = 0; }
			g.drawString(String.valueOf(c), cursor[0], cursor[1] + m.getAscent());
			fontQuads.add(new short[] { 0, (short)cursor[0], (short)cursor[1], (short)w, (short)h });
			cursor[0] += w + 1;
			cursor[2] = Math.max(cursor[2], h);
		}
		return new int[] { first, h, m.charWidth(' ') };
	}

	static void fonts() throws IOException
	{
		BufferedImage sheet = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = sheet.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		int[] cursor = { 0, 0, 0 };
		int[] large = glyphs(g, 40, cursor), medium = glyphs(g, 30, cursor), small = glyphs(g, 22, cursor);
		g.dispose();
		png("font0.png", sheet);
		// font index -> glyph set: 1 menu buttons and 3 headings large; 4, 6, 7 body and rows small
		int[][] table = { medium, large, medium, large, small, medium, small, small, small, medium };
		DataWriter fontTable = new DataWriter().s(table.length);
		for (int n = 0; n < table.length; n++)
		{
			int[] set = table[n];
			int count = UPPER.length() + LOWER.length() + DIGITS.length() + EXTRA.length();
			DataWriter f = new DataWriter().str("font" + n).bool(true).bool(false).bool(true).bool(true).str(EXTRA);
			// lineHeight, ascent, descent, spacing, extra space advance, accent x and y, filtered
			f.s(set[1]).s(0).s(2).s(0).s(set[2]).s(0).s(0).bool(false);
			f.s(count);
			for (int k = 0; k < count; k++)
				f.s(0).s(set[0] + k);
			put(200 + n, 7, f);
			fontTable.s(200 + n);
		}
		put(1, 9, fontTable);
	}

	/** A sprite frame: one solid shape in a 48x48 cell of sprites0.png; returns its quad index. */
	static int frame(Graphics2D g, int kind, int argb)
	{
		int q = spriteQuads.size(), x = q % 10 * 50, y = q / 10 * 50;
		shape(g, kind, x, y, 48, 48, argb);
		spriteQuads.add(new short[] { 0, (short)x, (short)y, 48, 48 });
		return q;
	}

	static void atlas() throws IOException
	{
		DataWriter a = new DataWriter().s(2);
		a.raw(new byte[2 * 2 + 2]);
		for (Object[] at : new Object[][] { { "font", fontQuads }, { "sprites", spriteQuads } })
		{
			@SuppressWarnings("unchecked") List<short[]> quads = (List<short[]>)at[1];
			a.str((String)at[0]).s(0).s(quads.size());
			for (short[] q : quads)
				a.s(q[0]).s(q[1]).s(q[2]).s(q[3]).s(q[4]);
		}
		write("atlas.bin", a.done());
	}

	// ---- sprites.bin: AnimSprite id -> layers of (first frame, last frame, loop count) ----------

	static final TreeMap<Integer, int[][]> sprites = new TreeMap<>();

	static void sprites(Graphics2D g)
	{
		// Meter (37): frames 0..2 the target 2..4, 3..6 and 7..10 the arrows; the wipe sheet (29)
		// plays frames 0..3 once; the tile sheet frames follow.
		int[] meterColours = { 0xFF2E9E5B, 0xFF2F80ED, 0xFFE2A03F };
		for (int c : meterColours) frame(g, BAR, c);
		for (int k = 0; k < 4; k++) frame(g, k < 2 ? (k == 0 ? LEFT : RIGHT) : RECT, 0xFFFFFFFF);
		for (int k = 0; k < 4; k++) frame(g, k < 2 ? (k == 0 ? LEFT : RIGHT) : RECT, 0xFFFFD800);
		sprites.put(37, new int[][] { { 0, 10, 1 } });
		sprites.put(38, new int[][] { { 0, 10, 1 } });
		sprites.put(29, new int[][] { { 0, 3, 1 } });
		// Message panel (27)
		int panel = frame(g, RECT, 0xE0101830);
		sprites.put(27, new int[][] { { panel, panel, 1 } });
		// Ring path points (36): frame 0 the dot, 1..5 the steps
		int dot = frame(g, CIRCLE, 0xFFFFFFFF);
		for (int k = 0; k < 5; k++) frame(g, CIRCLE, 0xFF80C0FF - k * 0x101000);
		sprites.put(36, new int[][] { { dot, dot, 1 }, { dot + 1, dot + 5, 1 } });
		// Tiles: layer 0 idle (four poses), layer 1 highlighted, layer 2 selected
		int[][] tileColours = { { 50, 0xFF2E9E5B }, { 51, 0xFFEB5757 }, { 53, 0xFF2F80ED } };
		for (int[] t : tileColours)
		{
			int first = frame(g, RECT, t[1]);
			frame(g, RECT, t[1]);
			frame(g, RECT, t[1]);
			frame(g, CIRCLE, t[1]);
			int hi = frame(g, RING, 0xFFFFD800);
			int sel = frame(g, RECT, 0xFFFFFFFF);
			sprites.put(t[0], new int[][] { { first, first + 3, 0 }, { hi, hi, 0 }, { sel, sel, 0 } });
		}
		int slide = frame(g, RECT, 0xFFFFFFFF);
		sprites.put(52, new int[][] { { slide, slide, 8 } });
		// Backdrop and scene shapes used as paints by ImageSprite records
		int[][] paints = { { 60, CIRCLE, 0x60FFFFFF }, { 61, RECT, 0x4080C0FF }, { 62, CIRCLE, 0xFFFFD800 },
			{ 63, LEFT, 0xFF27AE60 }, { 64, RIGHT, 0xFFEB5757 }, { 65, CIRCLE, 0xFF9B51E0 }, { 66, RECT, 0xFF2F80ED },
			{ 67, RING, 0x80FFFFFF } };
		for (int[] p : paints)
		{
			int f = frame(g, p[1], p[2]);
			sprites.put(p[0], new int[][] { { f, f, 1 } });
		}
	}

	static void spriteSheets() throws IOException
	{
		BufferedImage sheet = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = sheet.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		sprites(g);
		g.dispose();
		png("sprites0.png", sheet);
		DataWriter w = new DataWriter().s(sprites.size());
		for (java.util.Map.Entry<Integer, int[][]> e : sprites.entrySet())
		{
			w.s(e.getKey()).s(e.getValue().length);
			for (int[] layer : e.getValue())
				w.s(layer[0]).s(layer[1]).s(layer[2]);
		}
		write("sprites.bin", w.done());
	}

	// ---- resources -------------------------------------------------------------------------------

	static final int ONE = 65536;

	/** Curve (type 3): frame count, values per frame, then the 16.16 values. */
	static void curve(int id, int dims, int[] values)
	{
		DataWriter w = new DataWriter().s(values.length / dims).b(dims);
		for (int v : values) w.i(v);
		put(id, 3, w);
	}

	static int[] wave(int frames, int dims, int base, int amplitude)
	{
		int[] v = new int[frames * dims];
		for (int k = 0; k < frames; k++)
			for (int d = 0; d < dims; d++)
				v[k * dims + d] = base + (int)(amplitude * Math.sin(2 * Math.PI * k / frames + d));
		return v;
	}

	static void curves()
	{
		curve(8, 1, wave(16, 1, ONE, ONE / 16));
		curve(9, 2, wave(60, 2, ONE, ONE / 20));
		int[] fade = new int[90];
		for (int k = 0; k < 90; k++) fade[k] = (int)(ONE * Math.sin(Math.PI * k / 89));
		curve(24, 1, fade);
		curve(36, 2, wave(40, 2, 0, 6 * ONE));
		curve(37, 1, wave(30, 1, ONE, ONE / 8));
		curve(153, 1, wave(30, 1, ONE / 2, ONE / 2 - 1));
		// animator curves: positions (16.16 pixels) and degrees
		curve(70, 2, wave(120, 2, 0, 40 * ONE));
		int[] turn = new int[120];
		for (int k = 0; k < 120; k++) turn[k] = k * 3 * ONE;
		curve(71, 1, turn);
		for (int a = 0; a < 5; a++)
		{
			int[] path = new int[90 * 2];
			for (int k = 0; k < 90; k++) { path[k * 2] = (k * 8 - 360) * ONE; path[k * 2 + 1] = (int)(-120 * Math.sin(Math.PI * k / 89)) * ONE; }
			curve(72 + a, 2, path);
		}
	}

	/** ImageSprite (type 25): base x, y in 1024x768 units, 16.16 scale, ARGB tint, paint sprite, blend mask. */
	static void sprite2(int id, int x, int y, int scale, int tint, int paint)
	{
		put(id, 25, new DataWriter().s(x).s(y).i(scale).i(tint).s(paint).b(0));
	}

	/** TileAnimator (type 28): sprite ref, curve ref, loop count, 16.16 speed, mode. */
	static void animator(int id, int sprite, int curve, int loops, int speed, int mode)
	{
		put(id, 28, new DataWriter().s(sprite).s(curve).b(loops).i(speed).b(mode));
	}

	/** CompositeLayer (type 27): loops, frame delay, child sprite refs, animator refs. */
	static void layer(int id, int loops, int frameDelay, int[] children, int[] animators)
	{
		DataWriter w = new DataWriter().s(loops).i(frameDelay).s(children.length);
		for (int c : children) w.s(c);
		w.s(animators.length);
		for (int a : animators) w.s(a);
		put(id, 27, w);
	}

	static void scenes()
	{
		// menu backdrop 23: a drifting glow and a turning square
		sprite2(40, 512, 384, 4 * ONE, 0xFFFFFFFF, 60);
		sprite2(41, 200, 600, 3 * ONE, 0xFFFFFFFF, 61);
		animator(60, 40, 70, 0, ONE, 0);
		animator(61, 41, 71, 0, ONE, 1);
		layer(23, 0, 120, new int[] { 40, 41 }, new int[] { 60, 61 });
		// scene actors 25..29: one shape each crossing the screen
		for (int a = 0; a < 5; a++)
		{
			sprite2(42 + a, 512, 600, 2 * ONE, 0xFFFFFFFF, 62 + a);
			animator(62 + a, 42 + a, 72 + a, 1, ONE, 0);
			layer(25 + a, 1, 90, new int[] { 42 + a }, new int[] { 62 + a });
		}
		// board renderers 30 and 31: a faint ring behind the board
		sprite2(47, 600, 384, 8 * ONE, 0xFFFFFFFF, 67);
		sprite2(48, 600, 384, 8 * ONE, 0xFF80C0FF, 67);
		layer(30, 0, 60, new int[] { 47 }, new int[0]);
		layer(31, 0, 60, new int[] { 48 }, new int[0]);
	}

	/** TileAnimation (type 20): idle sprite, slide colour, slide sprite. */
	static void tiles()
	{
		put(3, 20, new DataWriter().s(51).i(0xFFFFFFFF).s(52));
		put(4, 20, new DataWriter().s(50).i(0xFFFFFFFF).s(52));
		put(5, 20, new DataWriter().s(53).i(0xFFFFFFFF).s(52));
	}

	static void tips(int id, String... lines)
	{
		put(id, 23, new DataWriter().text(String.join("\n", lines)));
	}

	static byte[] board(String... rows)
	{
		byte[] b = new byte[48];
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 8; x++)
				b[x + y * 8] = (byte)(rows[y].charAt(x) == '.' ? 0 : rows[y].charAt(x) - '0');
		return b;
	}

	/** BoardScreen (type 21) for the campaign: two groups of two levels each. */
	static void campaign(int id)
	{
		DataWriter w = new DataWriter().b(0);
		w.s(2);
		w.str("Forest").b(2).b(2).b(1);
		w.str("River").b(2).b(2).b(2);
		w.s(4);
		// sprite image, renderer, tile colours, target, board, intro lines
		w.s(30).s(30).s(4).b(2).block(board(
			"........",
			"........",
			"..11....",
			".....2..",
			"........",
			"........")).text("Drag along a row or column\nuntil the pieces add up to 2.");
		w.s(31).s(31).s(5).b(3).block(board(
			"........",
			".121....",
			"...2....",
			"........",
			"......2.",
			"......1.")).text("");
		w.s(30).s(31).s(4).b(3).block(board(
			"........",
			"..1.2...",
			"........",
			"..2.....",
			"..1.....",
			"........")).text("Now the pieces add up to 3.");
		w.s(31).s(30).s(5).b(4).block(board(
			"........",
			".2......",
			"........",
			".2......",
			"....1111",
			"........")).text("");
		w.s(0);
		put(id, 21, w);
	}

	/** BoardScreen (type 21) for survival: no campaign levels, two tiers of generated boards. */
	static void survival(int id)
	{
		DataWriter w = new DataWriter().b(1).s(0).s(0);
		w.s(2);
		// sprite, renderer, colours, target (the generated pieces' sum), seconds, piece count,
		// pieces with 2s, gap cells, levels
		w.s(30).s(30).s(4).b(3).b(60).b(5).b(0).b(0).b(3);
		w.s(31).s(31).s(5).b(4).b(45).b(6).b(1).b(2).b(3);
		put(id, 21, w);
	}

	static void texts()
	{
		tips(121, "I am freeing totems on the board!", "Totems everywhere!");
		tips(125, "Beginner: $1 of $2", "Explorer: $1 of $2", "Master: $1 of $2");
		tips(154, "Every totem is free!", "You completed the whole campaign.");
		tips(161, "Well done!", "Cleared!");
		tips(162, "Great!", "Excellent!");
		tips(163, "No moves left. Shake to try again.");
		tips(164, "Stuck! Shake to restart.");
		tips(165, "No moves left. Try again!");
		tips(166, "Stuck! Here it comes again.");
		tips(167, "Welcome to the totem board.", "Pieces add up along a row or a column.", "Clear them all to finish a level.");
		tips(168, "Clear boards before the time runs out.", "Time left carries over to the next board.");
		tips(169, "Clear boards before the time runs out.");
		tips(170, "Time is up! Boards cleared: $1, score $2.");
	}

	static String[] share(String headline, String message, String caption)
	{
		return new String[] { headline, "A board game of adding totems.", "http://game.example/play", message, caption, "Totem board" };
	}

	static void sharePosts()
	{
		Object[][] posts = {
			{ 122, share("Beat my score", "${actor} scored more than you!", "Can you catch up?") },
			{ 123, share("Catch up", "You are ahead of ${actor}!", "I am coming for you.") },
			{ 124, share("Join me", "${actor} asks you to come and play!", "It is free to play.") },
			{ 126, share("My progress", "", "") },
		};
		for (Object[] p : posts)
		{
			DataWriter w = new DataWriter();
			for (String s : (String[])p[1]) w.str(s);
			w.i(1).str("Play now").str("http://game.example/play");
			put((Integer)p[0], 16, w);
		}
	}

	static void pages()
	{
		// 100 About (MenuScreen), 101 Terms, 102 campaign finished (LevelMenu), 103 more games (Carousel)
		put(100, 13, new DataWriter().str("About").text("Totem board 2.0.5\n\nAdd up the totems along a row or column.\nClear the board to win.")
			.i(2).str("Website").str("http://game.example/").str("Support").str("http://game.example/support"));
		put(101, 14, new DataWriter().text("The online scores and profile are kept on the game server.\nDo you accept?")
			.i(1).str("Read the terms").str("http://game.example/terms"));
		put(102, 15, new DataWriter().str("Congratulations!\nYou freed every totem.\nRate the game?").str("http://game.example/rate"));
		// 104 settings (ServiceTable): the game server's base address and signing key
		put(104, 10, new DataWriter().i(2).b(0).str("server").str("http://game.example/totemo").bool(false)
			.b(0).str("secret").str("totemo").bool(false));
		DataWriter c = new DataWriter().bool(false).i(3);
		String[][] items = { { "http://game.example/g1", "Blocks", "40", "A falling blocks game" },
			{ "http://game.example/g2", "Marbles", "41", "A marble game" },
			{ "http://game.example/g3", "Tiles", "42", "A tile game" } };
		for (String[] it : items) c.str(it[0]).str(it[1]).i(Integer.parseInt(it[2])).str(it[3]);
		put(103, 17, c);
	}

	public static void main(String[] args) throws IOException
	{
		out = new File(args.length > 0 ? args[0] : "src/main/assets");
		images();
		sounds();
		fonts();
		spriteSheets();
		atlas();
		curves();
		scenes();
		tiles();
		texts();
		sharePosts();
		pages();
		campaign(152);
		campaign(155);
		survival(158);
		survival(159);
		DataWriter index = new DataWriter().i(resources.size());
		for (int id : resources.keySet())
			index.s(id).b(types.get(id)).i(resources.get(id).length);
		for (byte[] r : resources.values())
			index.raw(r);
		write("game.pak", index.done());
		System.out.println(resources.size() + " resources, " + fontQuads.size() + " glyphs, " + spriteQuads.size() + " sprite frames");
	}
}
