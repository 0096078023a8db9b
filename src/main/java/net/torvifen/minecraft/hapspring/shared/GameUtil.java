/*
 * Converts seconds to game ticks at 20 per second, and formats a seconds count as optional days,
 * optional hours, then zero-padded minutes and seconds.
 */
package net.torvifen.minecraft.hapspring.shared;

public class GameUtil {
    public static int secondsToTicks(double seconds) {
        // For example, 0.76 seconds gives 15.2, which rounds to 15 ticks.
        return (int) Math.round(seconds * 20);
    }

    public static String getTimeFormatted(long time) {
        StringBuilder sb = new StringBuilder();
        if (time >= 86400) {
            sb.append(time / 86400).append(" days ");
        }
        if (time >= 3600) {
            // Hours are not zero-padded, so 90061 becomes "1 days 1:01:01".
            long hours = ((time % 86400) / 3600);
            sb.append(hours).append(":");
        }
        long minutes = ((time % 3600) / 60);
        long seconds = (time % 60);
        if (minutes < 10) sb.append("0");
        sb.append(minutes).append(":");
        if (seconds < 10) sb.append("0");
        sb.append(seconds);
        return sb.toString();
    }
}
