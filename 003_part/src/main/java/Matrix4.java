/**
 * A 4 by 4 scratch matrix; RaceState keeps one shared instance.
 */
public class Matrix4 {
}
