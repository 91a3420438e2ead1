package app.model;

public class GameAction {

    // Every concrete action overrides this.
    public void apply(Game game) {
        // Throwing null raises a NullPointerException, so every call here fails.
        throw null;
    }

    public GameAction clone() { return this; }
}
