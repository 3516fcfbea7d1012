/*
 * A stand-in for the outside SDK of this name, written from its callers only.
 */
package com.transsion.athenacust;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An analytics event. submit() keeps it in SUBMITTED so a run can read it back.
 */
public class AthenaCust {

    public static final List<AthenaCust> SUBMITTED = Collections.synchronizedList(new ArrayList<>());

    public final String name;
    public final int id;
    public Bundle bundle;

    public AthenaCust(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public AthenaCust trackCommon(Bundle bundle, Bundle extra) {
        this.bundle = bundle;
        return this;
    }

    public void submit() {
        SUBMITTED.add(this);
    }
}
