/*
 * Pairs an integer event type with an optional Bundle payload. The one-argument constructor leaves
 * the payload null, and there are no setters.
 */
package com.melvinia.onlineshield.statemachine;

import android.os.Bundle;

public class Event {

    private int m_type;
    private Bundle m_satellite;

    public Event(int type) {
        this(type, null);
    }

    public Event(int type, Bundle satellite) {
        m_type = type;
        m_satellite = satellite;
    }

    public int getType() {
        return m_type;
    }

    public Bundle getSatellite() {
        return m_satellite;
    }
}
