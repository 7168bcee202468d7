package com.melvinia.onlineshield.statemachine;

/**
 * Told by the StateMachine of each transition it takes and of each event it ignores.
 */
public interface Logger {
    void onTransition(Event event, State from, State to);

    void onIgnoredEvent(Event event, State current);
}
