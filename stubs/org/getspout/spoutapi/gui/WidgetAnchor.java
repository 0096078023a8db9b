// Stand-in for the Spout server plug-in's API: the corner of the screen that a widget is placed from.
package org.getspout.spoutapi.gui;

public enum WidgetAnchor {
	BOTTOM_RIGHT
}
