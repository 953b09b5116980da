/*
 * Pairs a scale's title with its notes; the list is kept as given, not copied, so the caller and
 * this object share it.
 */
package com.soldador.learntomaster.gsajf.models;

import java.util.List;

/**
 * A scale read from res/xml: its title and every note of it on the fretboard range, lowest first.
 */
public class Scale {

    private final String title;
    private final List<Note> notes;

    public Scale(String title, List<Note> notes) {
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
