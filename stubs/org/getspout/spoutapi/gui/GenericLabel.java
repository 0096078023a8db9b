// Stand-in for the Spout server plug-in's API: a line of text on a player's screen.
package org.getspout.spoutapi.gui;

public class GenericLabel extends Widget {
	private String text = "";
	private Color textColor;

	public String getText() {
		return text;
	}

	public GenericLabel setText(String text) {
		this.text = text;
		return this;
	}

	public GenericLabel setTextColor(Color textColor) {
		this.textColor = textColor;
		return this;
	}
}
