package club.zallalix.android.ui.fragment.search;

import club.zallalix.android.io.model.Nameid;

/**
 * A genre of the filter list with the user's choice for it. The state is mutable and shared by
 * everyone holding the same instance, such as GenresAdapter and FilterFragment.
 */
class Genre {

    /**
     * NEUTRAL ignores the genre, POSITIVE requires it and NEGATIVE excludes it from the search.
     */
    enum State {
        NEUTRAL, POSITIVE, NEGATIVE
    }

    private final int id;
    private final String name;
    private State state = State.NEUTRAL;

    Genre(Nameid nameid) {
        id = nameid.getId();
        name = nameid.getName();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
