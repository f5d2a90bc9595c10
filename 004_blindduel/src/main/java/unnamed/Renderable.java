package unnamed;

/** What a group holds and a scene draws. */
public interface Renderable {
}
