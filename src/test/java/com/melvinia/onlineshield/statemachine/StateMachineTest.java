/*
 * Checks the order in which StateMachine runs its callbacks. Traced states and the Logger all
 * append to the shared list mCalls, which the test compares with the expected sequence. State off
 * has a single transition, to on, on event type 1. Events are posted as 2, 1, 1.
 */
package com.melvinia.onlineshield.statemachine;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StateMachineTest {
    private final List<String> mCalls = new ArrayList<>();

    private class Traced extends State {
        Traced(String name) {
            super(name);
        }

        @Override
        public void onEnter(Event event) {
            // this prints the name given to the constructor, as the expected strings show.
            mCalls.add("enter " + this + " " + event.getType());
        }

        @Override
        public void onExit(Event event) {
            mCalls.add("exit " + this + " " + event.getType());
        }
    }

    @Test
    public void transitionsRunInOrderAndUnknownEventsAreIgnored() {
        State off = new Traced("off");
        State on = new Traced("on");
        off.addTransition(1, new Transition(on) {
            @Override
            public void onTransition(Event event) {
                mCalls.add("action " + event.getType());
            }
        });
        StateMachine machine = new StateMachine(new Logger() {
            @Override
            public void onTransition(Event event, State from, State to) {
                mCalls.add("log " + from + ">" + to);
            }

            @Override
            public void onIgnoredEvent(Event event, State current) {
                mCalls.add("ignored " + event.getType() + " in " + current);
            }
        });
        machine.addState(off);
        machine.addState(on);
        machine.setInitialState(off);
        // start enters the initial state with event type -1, the first entry expected.
        machine.start();

        // off has no transition for type 2, so onIgnoredEvent fires and the state stays off.
        machine.postEvent(2);
        machine.postEvent(1);
        // on has no transitions at all, so this second 1 is ignored.
        machine.postEvent(1);

        assertEquals("on", machine.getCurrentState());
        // One transition runs log, then exit of the old state, then the action, then enter of the
        // new state.
        assertEquals(Arrays.asList("enter off -1", "ignored 2 in off", "log off>on", "exit off 1",
                "action 1", "enter on 1", "ignored 1 in on"), mCalls);
    }
}
