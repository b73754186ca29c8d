/*
 * Keeps up to four strings in fixed positions, with the empty string marking a free slot. Removing
 * a value frees its slot without shifting the others, so their positions stay the same.
 */
package com.lanlafen.model;

import java.io.Serializable;

public class StringSlots implements Serializable {
    String[] slots = {"", "", "", ""};
    int version = 1;

    /**
     * Fills the lowest free slot, and does nothing when all four are taken. For example,
     * ["a","","c",""] plus "d" becomes ["a","d","c",""].
     */
    public void add(String o) {
        if (!isFull()) {
            int i = 0;
            while (true) {
                if (i >= 4) {
                    break;
                } else if (this.slots[i].equals("")) {
                    this.slots[i] = o;
                    break;
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * The index must be 0 to 3, or ArrayIndexOutOfBoundsException is thrown; removeAt has the same
     * rule.
     */
    public String get(int i) {
        return this.slots[i];
    }

    /**
     * Searching for "" returns the first free slot, or -1 when the slots are full.
     */
    public int indexOf(String o) {
        for (int i = 0; i < 4; i++) {
            if (this.slots[i].equals(o)) {
                return i;
            }
        }
        return -1;
    }

    public int size() {
        int c = 0;
        for (int i = 0; i < 4; i++) {
            if (!this.slots[i].equals("")) {
                c++;
            }
        }
        return c;
    }

    public boolean isFull() {
        return !this.slots[0].equals("") && !this.slots[1].equals("") && !this.slots[2].equals("") && !this.slots[3].equals("");
    }

    public void removeAt(int i) {
        this.slots[i] = "";
    }

    /**
     * Clears only the first matching slot, so a duplicate value in a later slot stays.
     */
    public void remove(String o) {
        for (int i = 0; i < 4; i++) {
            if (this.slots[i].equals(o)) {
                this.slots[i] = "";
                return;
            }
        }
    }
}
