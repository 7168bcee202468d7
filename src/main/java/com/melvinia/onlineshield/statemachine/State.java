package com.melvinia.onlineshield.statemachine;

import java.util.HashMap;

/**
 * One state of a StateMachine. It maps event types to the transitions that leave it; onEnter and
 * onExit do nothing unless a subclass overrides them.
 */
public class State {

    private final String mName;
    private final HashMap<Integer, Transition> mTransitions = new HashMap<>();

    public State(String name) {
        mName = name;
    }

    /**
     * A later transition for the same event type replaces the earlier one.
     */
    public void addTransition(int eventType, Transition transition) {
        mTransitions.put(eventType, transition);
    }

    /**
     * Returns null when this state has no transition for the event type.
     */
    public Transition getTransitionForEvent(int eventType) {
        return mTransitions.get(eventType);
    }

    public void onEnter(Event event) {
    }

    public void onExit(Event event) {
    }

    @Override
    public String toString() {
        return mName;
    }
}
