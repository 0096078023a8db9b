// Stand-in for the Spout server plug-in's API: a colour of the HUD.
package org.getspout.spoutapi.gui;

public record Color(int red, int green, int blue) {
}
