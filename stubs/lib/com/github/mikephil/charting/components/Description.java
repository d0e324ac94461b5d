// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): no registry serves it; only the members the app calls.
package com.github.mikephil.charting.components;

/** Text drawn in a chart corner; only its enabled flag is used. */
public class Description extends ComponentBase {
}
