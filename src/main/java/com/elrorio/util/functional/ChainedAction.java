package com.elrorio.util.functional;

/**
 * Runs one action, then another.
 */
class ChainedAction extends Action {

    private final Action first;
    private final Action second;

    /**
     * Used by Action.then. The marker is ignored and callers pass null.
     */
    ChainedAction(Action first, Action second, ConstructorMarker2 marker) {
        this.first = first;
        this.second = second;
    }

    /**
     * If the first action throws, the second is skipped.
     */
    @Override
    public void run() {
        first.run();
        second.run();
    }
}
