// Stand-in for the Spout server plug-in's API: something drawn on a player's screen.
package org.getspout.spoutapi.gui;

public class Widget {
	private boolean visible = true;
	private WidgetAnchor anchor;
	private int x, y, width, height;

	public boolean isVisible() {
		return visible;
	}

	public Widget setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public Widget setAnchor(WidgetAnchor anchor) {
		this.anchor = anchor;
		return this;
	}

	public Widget setX(int x) {
		this.x = x;
		return this;
	}

	public Widget setY(int y) {
		this.y = y;
		return this;
	}

	public Widget setWidth(int width) {
		this.width = width;
		return this;
	}

	public Widget setHeight(int height) {
		this.height = height;
		return this;
	}
}
