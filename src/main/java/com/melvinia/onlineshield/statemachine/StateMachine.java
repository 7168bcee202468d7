package com.melvinia.onlineshield.statemachine;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Moves between states on posted events. setInitialState() and start() must run before
 * postEvent().
 */
public class StateMachine {
    private boolean mStarted;
    private State mInitialState, mCurrentState = null;
    private ArrayList<State> mStates = new ArrayList<>();

    private Logger mLogger = null;

    public StateMachine() {
    }

    public StateMachine(Logger logger) {
        this();

        this.mLogger = logger;
    }

    public void setInitialState(State state) {
        mInitialState = state;
    }

    public void addState(State state) {
        this.mStates.add(state);
    }

    public void postEvent(int type) {
        Event event = new Event(type);
        postEvent(event);
    }

    public void postEvent(int type, Bundle satellite) {
        Event event = new Event(type, satellite);
        postEvent(event);
    }

    /**
     * Throws IllegalStateException before start() or after stop(). mCurrentState is switched
     * before the old state's onExit, so onExit and the transition actions already see the target
     * as current. An event with no transition changes nothing and is only logged.
     */
    public void postEvent(Event event) {

        if (!mStarted) {
            throw new IllegalStateException("State machine is stopped. You forgot to run start()?");
        }

        // 1 get the transition for the current state based on the event
        Transition transition = mCurrentState.getTransitionForEvent(event.getType());

        // 2 if the transition is valid (is != null) then let's proceed
        if (transition != null) {

            // 3 notify logger
            if (mLogger != null) {
                mLogger.onTransition(event, mCurrentState, transition.getTargetState());
            }

            // 4 keep a ref to the old state
            State oldState = mCurrentState;

            // 5 change the state now
            mCurrentState = transition.getTargetState();

            // 6 exit the old state
            oldState.onExit(event);

            // 7 execute transition's actions
            transition.onTransition(event);

            // 8 enter the new state
            mCurrentState.onEnter(event);

            // 9 notify callback
            onTransition(oldState, mCurrentState);
        } else {
            // 3' notify logger about ignored event
            if (mLogger != null) {
                mLogger.onIgnoredEvent(event, mCurrentState);
            }
        }
    }

    /**
     * Requires setInitialState() first, or onEnter is called on null. Type -1 marks the synthetic
     * start event, and the callback gets the same state as old and new.
     */
    public void start() {
        // 1 set the initial state
        mCurrentState = mInitialState;

        // set the Started flag
        mStarted = true;

        // 2 dispatch the onEnter on this state with some make up event :)
        mCurrentState.onEnter(new Event(-1));

        // 3 notify callback
        onTransition(mCurrentState, mCurrentState);
    }

    /**
     * Type -2 marks the synthetic stop event. The current state is only set by start(), so start()
     * must have run first.
     */
    public void stop() {
        // 1 reset the Started flag
        mStarted = false;

        // 2 dispatch the onExit on this state with some make up event :)
        mCurrentState.onExit(new Event(-2));
    }

    /**
     * Needs start() to have set a current state.
     */
    public String getCurrentState() {
        return mCurrentState.toString();
    }

    // get notified about the transition
    public void onTransition(State oldState, State newState) {

    }
}
