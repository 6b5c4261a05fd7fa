/*
 * Maps a points total to a combat title by scanning BANDS from the highest minimum down and
 * returning the first one met. For example, 60 gives Combat Specialist and 9 gives Rookie, while
 * null, zero or negative totals give null. BANDS must stay in descending order.
 */
package tortera.es.client.object;

public final class CombatTitle {

    private CombatTitle() {
    }

    private record Band(int minPoints, String title) {
    }

    private static final Band[] BANDS = {
            new Band(250, "Combat Master"),
            new Band(100, "Combat Ace"),
            new Band(50, "Combat Specialist"),
            new Band(25, "Combat Cadet"),
            new Band(10, "Combat Novice"),
            new Band(1, "Rookie")
    };

    public static String forPoints(Integer points) {
        if (points == null || points <= 0) return null;
        for (Band band : BANDS) {
            if (points >= band.minPoints()) return band.title();
        }
        return null;
    }
}
