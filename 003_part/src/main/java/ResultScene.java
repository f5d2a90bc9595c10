/**
 * A race of RaceScene's laps against the one time that the race info shows: within it the race is
 * won, and a won race is the track's gold cup.
 */
public class ResultScene extends RaceScene {

    public int award() {
        // elapsed is the whole race time, compared with the track's one time in ms; 3 is the gold
        // cup.
        return elapsed <= TIMES[GameState.trackNumber][0] * 1000 ? 3 : 0;
    }

    public String resultName() {
        return cup == 0 ? "/7s_Lost.png" : "/7s_Won.png";
    }
}
