/*
 * Pairs a riff's title with its notes in playing order; the list is kept as given, not copied.
 */
package com.soldador.learntomaster.gsajf.models;

import java.util.List;

/**
 * A riff read from res/xml: its title and its notes in playing order.
 */
public class Tune {

    private final String title;
    private final List<Note> notes;

    public Tune(String title, List<Note> notes) {
        this.title = title;
        this.notes = notes;
    }

    public String getTitle() {
        return title;
    }

    public List<Note> getNotes() {
        return notes;
    }
}
