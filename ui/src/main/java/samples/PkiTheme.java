package samples;

import java.awt.Color;

/**
 * Fixed set of three named colour themes. The constructor swaps in a background and foreground
 * pair for BlueSky or SoftOrange, matching the name ignoring case, and any other name keeps the
 * default Standard colours.
 */
public class PkiTheme {
	public static PkiTheme Standard = new PkiTheme("Standard");
	public static PkiTheme BlueSky = new PkiTheme("BlueSky");
	public static PkiTheme SoftOrange = new PkiTheme("SoftOrange");
	/**
	 * Must stay after the three theme fields: static initialisers run in order, so if it came
	 * earlier it would copy null entries.
	 */
	public static PkiTheme[] all = Standard.getThemes();
	private Color bgColor = new Color(131, 147, 202);
	private Color fgColor = new Color(255, 255, 255);
	private String name = "Standard";

	protected PkiTheme(String name) {
		this.name = name;
		if (name.equalsIgnoreCase("BlueSky")) {
			this.bgColor = new Color(38, 93, 184);
			this.fgColor = new Color(191, 202, 220);
		} else if (name.equalsIgnoreCase("SoftOrange")) {
			this.bgColor = new Color(251, 197, 94);
			this.fgColor = new Color(216, 209, 202);
		}
	}

	public String getName() {
		return this.name;
	}

	public Color getBackgroundColor() {
		return this.bgColor;
	}

	public Color getForegroundColor() {
		return this.fgColor;
	}

	protected PkiTheme[] getThemes() {
		PkiTheme[] themes = new PkiTheme[3];
		themes[0] = Standard;
		themes[1] = BlueSky;
		themes[2] = SoftOrange;
		return themes;
	}
}
