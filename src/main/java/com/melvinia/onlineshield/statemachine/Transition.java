package com.melvinia.onlineshield.statemachine;

/**
 * Leads to a target state. onTransition is its action, run between the old state's onExit and the
 * target's onEnter; it does nothing unless a subclass overrides it.
 */
public class Transition {

    private final State mTargetState;

    public Transition(State targetState) {
        mTargetState = targetState;
    }

    public State getTargetState() {
        return mTargetState;
    }

    public void onTransition(Event event) {
    }
}
